/*
 * Gives a remote file system over one SSH 2 session. connect sets up the socket, the session,
 * authentication and the SFTP channel. Stat, listing, rename, mkdir and delete then go over SFTP.
 * Owner names, chown, chgrp, chmod with special bits and directory sizes instead go through shell
 * commands framed by two echoed marker lines, and the text between the markers is the answer.
 * Transfers size the job first and hand it to FileTransfer, and the move variants delete the
 * source once the transfer returns. currentDirectory is shared state that changeDirectory sets and
 * relative names join. SSH-layer failures pass through handleError, which always throws
 * IOException.
 */
package com.evveno.kex;

import com.evveno.security.core.RandomBytesStream;
import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.remote.DialogPrompter;
import com.evveno.redbird.remote.RemoteFileEntry;
import com.evveno.redbird.remote.RemoteFileSystem;
import com.evveno.redbird.remote.TransferJob;
import com.evveno.redbird.remote.TransferOperation;
import com.evveno.shell.HostSettings;
import com.evveno.shell.TransferProgress;
import com.evveno.shell.TransferProtocol;
import com.evveno.shell.TransferWatcher;
import com.evveno.util.ArcFourRandom;
import com.evveno.util.DateUtil;
import com.evveno.util.Diagnostics;
import com.evveno.util.SeedingRandom;
import com.evveno.util.ShellUtil;
import util.FileCreator;
import util.StringSplitter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Holds one session at a time: connect sets the connection, socket, host configuration and SFTP
 * channel together, and disconnect clears them.
 */
public class SftpFileSystem implements RemoteFileSystem {
  /**
   * Used by the two confirm methods for overwrite prompts, and passed to HostConfig during
   * authentication.
   */
  private DialogPrompter prompter;
  private ConnectionSession sessionConfig = null;
  private HostConfig hostConfig = null;
  private SftpChannel sftpChannel = null;
  /**
   * The SSH session; null means not connected, a state that isConnected, getLastError,
   * getServerIdentification and getSessionProperties each check.
   */
  private Session connection = null;
  private Socket socket = null;
  /**
   * Stays empty until changeDirectory succeeds; until then getCurrentDirectory asks the server for
   * the real path of "." and does not store it. Relative names are joined to this value with a
   * slash.
   */
  private String currentDirectory = "";
  /**
   * Set by handleError when the connection closes, and returned by getLastError when the session
   * gives no better message.
   */
  private String disconnectReason = null; //The reason for disconnecting
  /**
   * Each shell command is wrapped in echoes of these two lines so its output can be cut out of
   * anything else the shell prints; readers use lastIndexOf, so the last pair in the output
   * counts.
   */
  public static final String BEGIN_MARKER =
      "RedBird: this is begin-of-file";

  public static final String END_MARKER =
      "RedBird: this is end-of-file";
  private static final String BEGIN_ECHO =
      "echo \"" + BEGIN_MARKER + "\"";

  private static final String END_ECHO =
      "echo \"" + END_MARKER + "\"";
  private static final String CHMOD_CMD =
      "chmod";
  private static final String LS_LONG_CMD = "ls -lad";
  private static final String CHGRP_CMD =
      "chgrp";

  private static final String CHOWN_CMD =
      "chown";
  /**
   * du -sb prints a byte total, a tab and the path; parseSizeOutput reads the number before the
   * tab.
   */
  private static final String DU_CMD =
      "du -sb";
  /**
   * Second size method: walks each argument with File::Find, adds every size to one running sum
   * and prints that sum, a tab and the argument, matching the du output shape.
   */
  private static final String PERL_SIZE_CMD =
      "perl -e 'use File::Find;if(!@ARGV){print \"The file you wish to size is a required argument!\n\";exit 1;}" +
      "my $sum = 0;foreach(@ARGV){if(-e $_){find sub { $sum += -s }, $_;print \"$sum\t$_\n\";}}'";

  /**
   * -1 means no size method has been tried yet. 0, 1 and 2 are the methods chosen by sumDirectorySize.
   */
  private int sizeMethod = -1;

  public SftpFileSystem(DialogPrompter prompter) {
    this.prompter = prompter;
  }

  /**
   * Builds the session's random source. When /dev/random is absent and SeedingRandom reports no
   * seed source, the seed comes from generateSeed; otherwise 20 bytes are read through a
   * SeedingRandom given both device paths. The seed feeds the byte stream that ArcFourRandom draws
   * from.
   */
  private static ArcFourRandom createRandom() {
    byte[] seed;
    if (! new File("/dev/random").exists() && !SeedingRandom.isSeedSourceAvailable()) {
        seed = SeedingRandom.generateSeed();
    }
    else {
        SeedingRandom seeder = new SeedingRandom( "/dev/random",
                                                  "/dev/urandom" );
        seed = seeder.readBytes(20);
    }
    return new ArcFourRandom(new RandomBytesStream(seed));
  }

  /**
   * Prefers the session's own disconnect message. An empty message, or the text "disconnect: null"
   * in any letter case, falls back to disconnectReason, which is also the answer once disconnect
   * has cleared the connection.
   */
  public String getLastError() {
    if(connection == null)
      return disconnectReason;
    if (connection.getDisconnectMessage() != null && connection.getDisconnectMessage().length() > 0) {
      if(connection.getDisconnectMessage().equalsIgnoreCase("disconnect: null"))
        return disconnectReason;
      else
        return connection.getDisconnectMessage();
    }
    else {
      return disconnectReason;
    }
  }

  /**
   * Returns an empty string, not null, when there is no session or the server name is null.
   */
  public String getServerIdentification() {
    String s = "";
    if (this.connection != null)
      s = this.connection.getServerName();
    if (s == null)
      s = "";
    return s;
  }

  /**
   * Describes both directions of the negotiated session on one line: cipher, MAC and compression
   * for the transmitter, then the same for the receiver, then the key exchange and host key
   * algorithms. With no session the result is empty.
   */
  public String getSessionProperties() {
    StringBuffer description = new StringBuffer();
    if (connection != null) {
      description.append(" Transmitter ");
      description.append(connection.getTransmitterCipher());
      description.append(" with MAC ");
      description.append(connection.getTransmitterMac());
      description.append(" with compression ");
      description.append(connection.getTransmitterCompression());
      description.append(" Receiver ");
      description.append(connection.getReceiverCipher());
      description.append(" with MAC ");
      description.append(connection.getReceiverMac());
      description.append(" with compression ");
      description.append(connection.getReceiverCompression());
      description.append(" with Key Exchange Algorithm ");
      description.append(connection.getKeyExchangeAlgorithm());
      description.append(" with Host Key Algorithm ");
      description.append(connection.getHostKeyAlgorithm());
    }
    return description.toString();
  }


  /**
   * Each step needs the object made by the one before: socket, then session, then HostConfig for
   * authentication, then the SFTP channel. Cipher and MAC choices arrive as indexes into the
   * SessionProperties tables and are turned into name lists first.
   */
  public void connect(ConnectionSession sessionConfig) throws IOException {
    try {
      SessionProperties config = new SessionProperties();
      // Algorithm configuration
      Double[] index = sessionConfig.getCiphers();
      String ciphers = "";
      int length = index.length;
      // Builds a comma-separated preference list from column 0 of the table. For example, indexes
      // 2.0 and 0.0 give the row 2 name, a comma, then the row 0 name, with no trailing comma. An
      // index outside the table throws ArrayIndexOutOfBoundsException.
      for (int i = 0; i < length; i++) {
        ciphers = ciphers + SessionProperties.ENCRYPTION_ALGORITHMS[
            index[i].intValue()][0];
        if (i < length - 1) {
          ciphers = ciphers + ",";
        }
      }
      index = sessionConfig.getMacs();
      String macs = "";
      length = index.length;
      for (int i = 0; i < length; i++) {
        macs = macs + SessionProperties.MAC_ALGORITHMS[index[i].intValue()][0];
        if (i < length - 1) {
          macs = macs + ",";
        }
      }
      // The same cipher and MAC lists are offered for both directions.
      config.set("enc-algorithms-cli2srv", ciphers);
      config.set("enc-algorithms-srv2cli", ciphers);
      config.set("mac-algorithms-cli2srv", macs);
      config.set("mac-algorithms-srv2cli", macs);
      config.set("alive", "15");

      // A nonzero compression value offers both zlib names and passes the value on as the
      // compression setting; zero offers only "none".
      if (sessionConfig.getCompression().intValue() != 0) {
        config.set("comp-algorithms-cli2srv", "zlib@openssh.com,zlib");
        config.set("comp-algorithms-srv2cli", "zlib@openssh.com,zlib");
        config.set("compression", "" + sessionConfig.getCompression().intValue());
      }
      else {
        config.set("comp-algorithms-cli2srv", "none");
        config.set("comp-algorithms-srv2cli", "none");
      }
      socket = new Socket(sessionConfig.getHostOrIp(), sessionConfig.getPort().intValue());
      socket.setTcpNoDelay(true); // each SFTP write waits for its status; Nagle held them ~40 ms
      this.connection = new Session(socket, config, null, createRandom(),
                                    new Diagnostics(7));
      // Auth type 1 selects the constructor that also takes the identity file; every other value
      // uses the one that receives the whole ConnectionSession.
      if (sessionConfig.getAuthType().intValue() == 1) {
        hostConfig = new HostConfig(connection,
                                       sessionConfig.getUser(),
                                       sessionConfig.getIdentityFile(),
                                       sessionConfig.getPassword(),
                                       sessionConfig.getHostOrIp(), prompter);
      }
      else {
        hostConfig = new HostConfig(connection,
                                       sessionConfig.getUser(),
                                       sessionConfig.getPassword(),
                                       sessionConfig.getHostOrIp(), prompter,
                                       sessionConfig);
      }
      // Shell commands later are built on hostConfig.getChannel() as well, so hostConfig must be
      // set for any of them to run.
      sftpChannel = new SftpChannel(hostConfig.getChannel(), false);
    }
    catch (CodedException e) {
      // handleError always throws, so a coded failure leaves connect as an IOException; fields
      // assigned before the failure keep their values.
      handleError("", e);
    }
    catch (BaseSshException e) {
      // Other SSH failures are printed, and only their message is carried into the IOException.
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }
  }

  public void setListener(TransferProtocol protocol,
                          HostSettings hostSettings, boolean useTransferListener) {
    // Always fails. sneakyThrow throws the checked IOException unchecked, so callers get it even
    // though the signature declares none.
    throw sneakyThrow(new IOException("Not implemented in SFTP (SSH 2)"));
  }

  /**
   * Closes the session first, then the SFTP channel, then the socket, nulling each one so a second
   * call does nothing and isConnected reports false. Any failure is rethrown unchanged through
   * sneakyThrow, and the fields after the failing step keep their values.
   */
  public void disconnect() {
    try {
      if (connection != null) {
        connection.disconnect("User disconnected");
        connection = null;
      }
      if (sftpChannel != null) {
        sftpChannel.close();
        sftpChannel = null;
      }
      if (socket != null) {
        socket.close();
        socket = null;
      }
      hostConfig = null;
    }
    catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Replaces an entry's numeric ids with owner and group names by running ls -lad on the host and
   * reading its third and fourth columns. The entry stays as it was when the command does not run,
   * the markers are missing or parsing fails. Output on standard error throws IOException.
   */
  private RemoteFileEntry lookupOwner(final RemoteFileEntry entry, String filename) throws IOException {
    // The quoted path is placed inside the double quotes added below.
    String path = ShellUtil.quote(filename);

    final RemoteCommand cmd = new RemoteCommand(hostConfig.getChannel());
    String command = "";

    // The full command is: echo begin marker; ls -lad "path"; echo end marker; plus a newline that
    // submits it.
    command += BEGIN_ECHO;

    command += ";" + LS_LONG_CMD;
    command += " \"" + path + "\";";

    command += END_ECHO;
    command += ";\n";

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream errout = new ByteArrayOutputStream();

    if (cmd.execute(command, out, errout)) {
      // The command channel is closed before the buffers are read; the captured bytes are already
      // in them.
      cmd.close();
      String response = out.toString();
      String error = errout.toString();
      errout.close();
      out.close();
      checkResponse(response);
      if (error != null && error.length() > 0) {
        throw new IOException(error);
      }

      // start skips the marker and the newline echo prints after it, and end backs off the newline
      // before the end marker. For output "<begin>\nLINE\n<end>\n", start lands on L and end on
      // the newline after LINE, so the substring is LINE.
      int start = response.lastIndexOf(BEGIN_MARKER) +
          BEGIN_MARKER.length()+1;
      int end = response.lastIndexOf(END_MARKER)-1;

      if (start > end) { // no markers: the shell ran nothing, so the entry comes back unchanged
        return entry;
      }

      // Get this response.
      String entryData = response.substring(start, end);
      String owner = null, group = null;
      if (entryData != null && entryData.length() > 0) {
        try {
          entryData.substring(0, 10);
          // Uses the ls -l layout: a 10-character mode, then, from index 11 on, the link count,
          // owner and group, separated by runs of spaces. For example, "-rw-r--r--  1 root wheel
          // 12 ..." gives owner "root" and group "wheel".
          int fieldStart = skipSpaces(entryData, 11);
          int fieldEnd = skipNonSpace(entryData, fieldStart); //Skip number links
          entryData.substring(fieldStart, fieldEnd);
          fieldStart = skipSpaces(entryData, fieldEnd);
          fieldEnd = skipNonSpace(entryData, fieldStart);
          owner = entryData.substring(fieldStart, fieldEnd);
          fieldStart = skipSpaces(entryData, fieldEnd);
          fieldEnd = skipNonSpace(entryData, fieldStart);
          group = entryData.substring(fieldStart, fieldEnd);
        }
        catch (Throwable e) {
          e.printStackTrace();
          owner = null;
          group = null;
        }
      }
      if (owner != null && owner.length() > 0) {
        entry.setOwner(owner);
      }
      if (group != null && group.length() > 0) {
        entry.setGroup(group);
      }

    }
    else {
      // A command that did not run is only logged, and the entry is returned unchanged.
      System.err.println("User and Group Lookup Failed");
    }
    return entry;
  }

  /**
   * Runs chgrp and then chown through the shell, which setAttributes relies on when owner or group
   * are names rather than numeric ids. Each part is added only when its update flag is set and its
   * value is non-empty. If neither part qualifies, the shell only echoes the markers. Output on
   * standard error becomes an IOException.
   */
  private void applyOwnership(String filename, RemoteFileEntry entry) throws IOException {
    if (entry.isUpdateGroup() || entry.isUpdateOwner()) {
      String path = ShellUtil.quote(filename);

      final RemoteCommand cmd = new RemoteCommand(hostConfig.getChannel());
      String command = "";

      command += BEGIN_ECHO;

      String chgrp = "";
      if (entry.isUpdateGroup() && entry.getGroup() != null && entry.getGroup().length() > 0) {
        chgrp = CHGRP_CMD + " \"" + ShellUtil.quote(entry.getGroup()) + "\" " + " \"" + path + "\";";
      }

      String chown = "";
      if (entry.isUpdateOwner() && entry.getOwner() != null && entry.getOwner().length() > 0) {
        chown = CHOWN_CMD + " \"" + ShellUtil.quote(entry.getOwner()) + "\" " + " \"" + path + "\";"
            ;
      }
      // With group staff and owner root the command reads: echo begin;chgrp "staff"  "path";chown
      // "root"  "path";echo end; and a newline.
      command += ";" + chgrp + chown;

      command += END_ECHO;
      command += ";\n";

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ByteArrayOutputStream errout = new ByteArrayOutputStream();

      if (cmd.execute(command, out, errout)) {
        cmd.close();
        String response = out.toString();
        String error = errout.toString();
        errout.close();
        out.close();
        checkResponse(response);
        if (error != null && error.length() > 0) {
          throw new IOException(error);
        }

      }
      else {
        System.err.println("Change user/group Failed");
      }
    }
  }

  /**
   * Sets the mode with a shell chmod; setAttributes calls it only when setuid, setgid or the
   * sticky bit is wanted.
   */
  private void applyPermissions(String filename, RemoteFileEntry entry) throws IOException {
    if (entry.isUpdatePerms()) {
      String path = ShellUtil.quote(filename);

      final RemoteCommand cmd = new RemoteCommand(hostConfig.getChannel());
      String command = "";
      // pcode is summed in decimal so that its digits spell the octal mode chmod reads. Owner read
      // and write, group read and other read give 400+200+40+4 = 644, and adding setuid gives
      // 4644. Each flag feeds one digit, and no digit can exceed 7.
      int pcode = 0;
      if (entry.isOwnerRead()) {
        pcode += 400;
      }
      if (entry.isOwnerWrite()) {
        pcode += 200;
      }
      if (entry.isOwnerExecute()) {
        pcode += 100;
      }
      if (entry.isSetUID()) {
        pcode += 4000;
      }
      if (entry.isGroupRead()) {
        pcode += 40;
      }
      if (entry.isGroupWrite()) {
        pcode += 20;
      }
      if (entry.isGroupExecute()) {
        pcode += 10;
      }
      if (entry.isSetGID()) {
        pcode += 2000;
      }
      if (entry.isOtherRead()) {
        pcode += 4;
      }
      if (entry.isOtherWrite()) {
        pcode += 2;
      }
      if (entry.isOtherExecute()) {
        pcode += 1;
      }
      if (entry.isStickyBit()) {
        pcode += 1000;
      }

      // path now carries its quotes and the closing semicolon, so the command reads, for example,
      // chmod 644  "path";.
      path = " \"" + path + "\";";
      String chmod = CHMOD_CMD + " " + pcode + " " + path;

      command += BEGIN_ECHO;

      command += ";" + chmod;

      command += END_ECHO;
      command += ";\n";

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ByteArrayOutputStream errout = new ByteArrayOutputStream();

      if (cmd.execute(command, out, errout)) {
        cmd.close();
        String response = out.toString();
        String error = errout.toString();
        errout.close();
        out.close();
        checkResponse(response);
        if (error != null && error.length() > 0) {
          throw new IOException(error);
        }

      }
      else {
        System.err.println("Change permission Failed");
      }
    }
  }

  /**
   * Only a null response counts as busy; an empty response passes.
   */
  private void checkResponse(String response) throws IOException {
    if (response == null) {
      throw new IOException("Server busy, please wait a second an retry!");
    }
  }

  public boolean isConnected() {
    return connection != null ? connection.isConnected() : false;
  }

  /**
   * Asks the server for the canonical form of dirname. A missing path gets its own message naming
   * the path. Other coded errors go through handleError, which throws, so attributes is set
   * whenever the return line runs.
   */
  public String resolvePath(String dirname) throws IOException {
    FileAttributes attributes = null;
    try {
      attributes = sftpChannel.realpath(dirname);
    }
    catch (NoSuchFileException e) {
      throw new IOException("No Such File or Directory :\n '" + dirname + "'");
    }
    catch (CodedException e) {
      handleError("", e);
    }
    return attributes.name;
  }

  public String getCurrentDirectory() throws IOException {
    try {
      if (currentDirectory == null || currentDirectory.length() == 0) {
        // The server's real path is returned without being stored, so currentDirectory stays empty
        // until changeDirectory sets it.
        return sftpChannel.realpath(".").name;
      }
      return currentDirectory;
    }
    catch (CodedException e) {
      handleError("", e);
    }
    // Not reached at run time, since handleError always throws; the compiler still needs a return.
    return null;
  }

  /**
   * Opens a directory for reading; currentDirectory stays where changeDirectory put it, so listings
   * and size or delete walks of other directories do not move it.
   */
  private FileHandle openDirectory(String dirname) throws IOException {
    FileHandle directory = null;
    try {
      // An empty name or "." opens the server's default directory, and an absolute name is used as
      // is. Anything else is joined to currentDirectory, so "/srv" and "logs" give "/srv/logs".
      String name = ".";
      if (dirname != null && dirname.length() != 0 &&
          !dirname.equalsIgnoreCase(".")) {
        if (!dirname.startsWith("/")) {
          name = currentDirectory + "/" + dirname;
        }
        else {
          name = dirname;
        }
      }

      // A non-directory is refused before openDir, so the message can name the resolved path.
      FileAttributes attributes = sftpChannel.stat(name);
      if (attributes.isDirectory()) {
        directory = sftpChannel.openDir(name);
      }
      else {
        throw new IOException("Change Directory Failed: '" + name +
                              "' is not a directory");
      }
    }
    catch (CodedException e) {
      handleError("Change Directory Failed: '" + dirname + "'", e);
    }
    return directory;
  }

  /**
   * Resolves the name the same way openDirectory does and stores it only after stat shows a
   * directory, so a failure leaves currentDirectory unchanged. The stored name is kept as joined,
   * so "/srv" followed by ".." becomes "/srv/..".
   */
  public void changeDirectory(String dirname) throws IOException {
    try {
      String name = ".";
      if (dirname != null && dirname.length() != 0 &&
          !dirname.equalsIgnoreCase(".")) {
        if (!dirname.startsWith("/")) {
          name = currentDirectory + "/" + dirname;
        }
        else {
          name = dirname;
        }
      }
      FileAttributes attributes = sftpChannel.stat(name);
      if (attributes.isDirectory()) {
      }
      else {
        throw new IOException("Change Directory Failed: '" + name +
                              "' is not a directory");
      }
      currentDirectory = name;
    }
    catch (CodedException e) {
      handleError("Change Directory Failed: '" + dirname + "'", e);
    }
  }

  /**
   * Sends owner, group and mode in one SFTP setStat. Afterwards it uses shell commands for special
   * mode bits and for owner or group values that are names rather than numbers.
   */
  public void setAttributes(String name, RemoteFileEntry entry) throws IOException {
    name = absolute(name);
    try {
      FileAttributes attributes = new FileAttributes();
      // Stays true unless the owner or group text fails to parse as a number.
      boolean hasIds = true;
      if (entry.isUpdateOwner() || entry.isUpdateGroup()) {
        try {
          attributes.ownerSet = true;
          // Both uid and gid must parse. If either is a name, the id pair is left out of setStat
          // and hasIds turns false, so applyOwnership changes them by name instead. A null owner
          // or group also throws NumberFormatException from parseInt and takes the same path.
          attributes.uid = Integer.parseInt(entry.getOwner());
          attributes.ownerSet = true;
          attributes.gid = Integer.parseInt(entry.getGroup());
        }
        catch (NumberFormatException e) {
          attributes.ownerSet = false;
          hasIds = false;
          attributes.ownerSet = false;
        }
      }
      if (entry.isUpdatePerms()) {
        // Each flag maps to its standard mode bit.
        attributes.permissions = 0xf000 |
            (entry.isOwnerRead() ? RemoteFileEntry.OWNER_READ : 0) |
            (entry.isOwnerWrite() ? RemoteFileEntry.OWNER_WRITE : 0) |
            (entry.isOwnerExecute() ? RemoteFileEntry.OWNER_EXECUTE : 0) |
            (entry.isGroupRead() ? RemoteFileEntry.GROUP_READ : 0) |
            (entry.isGroupWrite() ? RemoteFileEntry.GROUP_WRITE : 0) |
            (entry.isGroupExecute() ? RemoteFileEntry.GROUP_EXECUTE : 0) |
            (entry.isOtherRead() ? RemoteFileEntry.OTHER_READ : 0) |
            (entry.isOtherWrite() ? RemoteFileEntry.OTHER_WRITE : 0) |
            (entry.isOtherExecute() ? RemoteFileEntry.OTHER_EXECUTE : 0) |
            (entry.isSetUID() ? RemoteFileEntry.SETUID_BIT : 0) |
            (entry.isSetGID() ? RemoteFileEntry.SETGID_BIT : 0) |
            (entry.isStickyBit() ? RemoteFileEntry.STICKY_BIT : 0);
        attributes.permissionsSet = true;
      }
      // Relative names were made absolute above, so the shell commands below receive the same path
      // as setStat.
      sftpChannel.setStat(name, attributes);
      if (entry.isUpdatePerms()) {
        // When setuid, setgid or the sticky bit is wanted, chmod then runs through the shell with
        // the same flags after setStat.
        if (entry.isSetUID() || entry.isSetGID() || entry.isStickyBit()) {
          applyPermissions(name, entry);
        }
      }
      if (!hasIds) {
        //try changing ownership with remote execute command
        applyOwnership(name, entry);
      }
    }
    catch (CodedException e) {
      handleError("Properties Change: ", e);
    }
  }

  /**
   * Always throws. Every CodedException becomes an IOException whose prefix names its kind. A
   * closed connection also records the reason for getLastError and tears the session down first.
   */
  private void handleError(String context, CodedException e) throws IOException {
    // A null message becomes empty. For example, context "Change Directory Failed: '/x'" with a
    // NoSuchFileException whose message is m reads "Change Directory Failed: '/x' No Such File:m".
    String message = e.getMessage() == null ? "" : e.getMessage();
    if (e instanceof EndOfFileException) {
      throw new IOException(context + " End of File:" + message);
    }
    if (e instanceof NoSuchFileException) {
      throw new IOException(context + " No Such File:" + message);
    }
    if (e instanceof PermissionDeniedException) {
      throw new IOException(context + " Permission Denied:" + message);
    }
    if (e instanceof ConnectionClosedException) {
      // This branch ignores context. It disconnects before throwing, so isConnected reports false
      // and getLastError returns this text.
      disconnectReason = "Disconnect SFTP Subsystem: unknown connection closed reason:" + message;
      disconnect();
      throw new IOException(
          "Disconnect SFTP Subsystem: unknown connection closed reason:" + message);
    }
    if (e instanceof FileClosedException) {
      throw new IOException(context + " Async Abort:" + message);
    }
    // Any other coded exception keeps only the context and its message.
    throw new IOException(context + " " + message);
  }

  /**
   * Sizes the job, then transfers it. For a group, each child is sized through getFileInfo, with
   * directories summed by sumDirectorySize and marked as folders in the group, and the sizes add
   * into the group's size. A child whose sizing fails is marked failed, and sizing continues.
   * Transfers then run one child at a time; the first failing transfer marks its child failed and
   * ends the download by rethrowing.
   */
  public void download(TransferJob task, TransferOperation operation) throws IOException {
    File downloadDirectory = new File(task.localDirectory);
    // The local target directory must exist before anything is sized or fetched.
    if (!downloadDirectory.exists()) {
      throw new FileNotFoundException(
          "The current working directory does not exist: " +
          task.localDirectory);
    }
    if (TransferJob.TYPE_GROUP_EXPANDED
        == task.type ||
        TransferJob.TYPE_GROUP_COLLAPSED
        == task.type) {
      TransferJob[] children = (TransferJob[])task.children.toArray(new
          TransferJob[0]);
      task.startTime = System.currentTimeMillis();
      for (int i = 0; i < children.length; i++) {
        try {
          RemoteFileEntry entry = getFileInfo(task.remoteDirectory + "/" +
                                           children[i].fileName);
          if (!entry.isDirectory()) {
            try {
              // The entry's size arrives as text; text that is not a number gives a size of 0.
              children[i].size = Long.parseLong(entry.getSize());
              task.size += children[i].size;
            }
            catch (NumberFormatException e) {
              children[i].size = 0;
            }
          }
          else {
            children[i].type = TransferJob.TYPE_FOLDER_IN_GROUP;
            children[i].size = sumDirectorySize(task.remoteDirectory + "/" +
                                           children[i].fileName);
            task.size += children[i].size;
          }
        }
        catch (IOException e) {
          e.printStackTrace();
          children[i].status = TransferJob.STATUS_FAILED;
        }
      }

      TransferProgress progress = null;
      // Each child's progress starts from the offset the previous child reached, so the group
      // shows one running total. The value -1 marks the first child, which keeps the offset
      // TransferProgress starts with.
      for (int i = 0; i < children.length; i++) {
        FileTransfer transfer = null;
        try {
          int offset = -1;
          if (progress != null) {
            offset = progress.getOffset();
          }
          progress = new TransferProgress(children[i]);
          if (offset != -1) {
            progress.setOffset(offset);
          }
          // Each child gets a new FileTransfer built on hostConfig's channel, and a
          // TransferWatcher is attached before start.
          transfer = new FileTransfer(downloadDirectory, task.remoteDirectory,
                                         hostConfig.getChannel(),
                                         progress, this);
          new TransferWatcher(transfer);
          transfer.start(children[i].fileName, task.remoteDirectory + "/" +
                         children[i].fileName,
                         children[i].options.getTransferModes(), children[i].permissions,
                         children[i].options.getFileNameModification(),
                         children[i].options.isPreserveTimestamp(),
                         children[i].options.illegalChars);
        }
        catch (IOException e) {
          children[i].status = TransferJob.STATUS_FAILED;
          throw e;
        }
        finally {
          // finish runs after success and failure alike, once for each transfer that was created.
          if (transfer != null) {
            transfer.finish();
          }
        }
      }
    }
    else {
      try {
        RemoteFileEntry entry = getFileInfo(task.remoteDirectory + "/" +
                                         task.fileName);
        if (!entry.isDirectory()) {
          try {
            task.size = Long.parseLong(entry.getSize());
          }
          catch (NumberFormatException e) {
            task.size = 0;
          }
        }
        else {
          // A directory job becomes TYPE_FOLDER and is sized as a whole before its transfer
          // starts.
          task.type = TransferJob.TYPE_FOLDER;
          task.size = sumDirectorySize(task.remoteDirectory + "/" +
                                  task.fileName);
        }
      }
      catch (IOException e) {
        e.printStackTrace();
        // A sizing failure marks the job failed, but the transfer below is still attempted.
        task.status = TransferJob.STATUS_FAILED;
      }

      FileTransfer transfer = null;
      try {
        TransferProgress progress = new TransferProgress(task);
        transfer = new FileTransfer(downloadDirectory, task.remoteDirectory,
                                       hostConfig.getChannel(),
                                       progress, this);
        new TransferWatcher(transfer);
        transfer.start(task.fileName, task.remoteDirectory + "/" +
                       task.fileName,
                       task.options.getTransferModes(), task.permissions,
                       task.options.getFileNameModification(),
                       task.options.isPreserveTimestamp(),
                       task.options.illegalChars);
      }
      catch (IOException e) {
        task.status = TransferJob.STATUS_FAILED;
        throw e;
      }
      finally {
        if (transfer != null) {
          transfer.finish();
        }
      }
    }
  }

  /**
   * Downloads, then deletes the remote sources with deleteFiles. download rethrows the first
   * failed transfer, so deletion runs only after every transfer returned normally.
   */
  public void moveToLocal(TransferJob task, TransferOperation operation) throws IOException {
    download(task, operation);
    if (TransferJob.TYPE_GROUP_EXPANDED
        == task.type ||
        TransferJob.TYPE_GROUP_COLLAPSED
        == task.type) {
      TransferJob[] children = (TransferJob[])task.children.toArray(new
          TransferJob[0]);
      ArrayList paths = new ArrayList(children.length);
      for (int i = 0; i < children.length; i++) {
        paths.add(task.remoteDirectory + "/" + children[i].fileName);
      }
      deleteFiles( (String[])paths.toArray(new String[0]), true);
    }
    else {
      ArrayList paths = new ArrayList(1);
      paths.add(task.remoteDirectory + "/" + task.fileName);
      deleteFiles( (String[])paths.toArray(new String[0]), true);
    }
  }

  /**
   * Mirrors download, but sizes local files with getLocalSize and sends them up. A missing local
   * child throws FileNotFoundException during the sizing loop, before any transfer in the group
   * starts.
   */
  public void upload(TransferJob task, TransferOperation operation) throws IOException {
    File uploadDirectory = new File(task.localDirectory);
    if (!uploadDirectory.exists()) {
      throw new FileNotFoundException(
          "The current working directory does not exist: " +
          task.localDirectory);
    }
    if (TransferJob.TYPE_GROUP_EXPANDED
        == task.type ||
        TransferJob.TYPE_GROUP_COLLAPSED
        == task.type) {
      TransferJob[] children = (TransferJob[])task.children.toArray(new
          TransferJob[0]);
      task.startTime = System.currentTimeMillis();
      for (int i = 0; i < children.length; i++) {
        File f = new File(task.localDirectory, children[i].fileName);
        if (!f.exists()) {
          throw new FileNotFoundException(f.getAbsolutePath());
        }
        if (f.isFile()) {
          try {
            children[i].size = getLocalSize(f);
            task.size += children[i].size;
          }
          catch (NumberFormatException e) {
            children[i].size = 0;
          }
        }
        else {
          children[i].type = TransferJob.TYPE_FOLDER_IN_GROUP;
          children[i].size = getLocalSize(f);
          task.size += children[i].size;
        }
      }
      TransferProgress progress = null;
      for (int i = 0; i < children.length; i++) {
        FileTransfer transfer = null;
        try {
          int offset = -1;
          if (progress != null) {
            offset = progress.getOffset();
          }
          progress = new TransferProgress(children[i]);
          if (offset != -1) {
            progress.setOffset(offset);
          }
          transfer = new FileTransfer(uploadDirectory, task.remoteDirectory,
                                         hostConfig.getChannel(),
                                         progress, this);
          new TransferWatcher(transfer);
          // Uploads pass the remote directory rather than a full remote path, together with the
          // whole options object.
          transfer.start(children[i].fileName, task.remoteDirectory,
                         children[i].permissions,
                         children[i].options);
        }
        catch (IOException e) {
          children[i].status = TransferJob.STATUS_FAILED;
          throw e;
        }
        finally {
          if (transfer != null) {
            transfer.finish();
          }
        }
      }
    }
    else {
      FileTransfer transfer = null;
      try {
        File localFile = new File(task.localDirectory,
                                  task.fileName);
        if (!localFile.exists()) {
          throw new FileNotFoundException(localFile.getAbsolutePath());
        }
        if (localFile.isFile()) {
          try {
            task.size = getLocalSize(localFile);
          }
          catch (NumberFormatException e) {
            task.size = 0;
          }
        }
        else {
          task.type = TransferJob.TYPE_FOLDER;
          task.size = getLocalSize(localFile);
        }
        TransferProgress progress = new TransferProgress(task);
        transfer = new FileTransfer(uploadDirectory, task.remoteDirectory,
                                       hostConfig.getChannel(),
                                       progress, this);
        new TransferWatcher(transfer);
        transfer.start(task.fileName, task.remoteDirectory,
                       task.permissions,
                       task.options);
      }
      catch (IOException e) {
        task.status = TransferJob.STATUS_FAILED;
        throw e;
      }
      finally {
        if (transfer != null) {
          transfer.finish();
        }
      }
    }
  }

  /**
   * Builds a prompt that compares the local file (New) with the existing remote file (Existing) by
   * size and date, and returns the prompter's choice, passing 0 as the second argument. If the
   * remote entry cannot be read, it returns 0 without prompting.
   */
  protected int confirmOverwriteRemote(File f, String remoteDirectory) {
    try {
      RemoteFileEntry remote = getFileInfo(remoteDirectory +
          "/" + f.getName());
      StringBuffer sb = new StringBuffer();
      sb.append("Remote file '");
      sb.append(f.getName());
      sb.append("' already exists. Overwrite?\n");
      sb.append("New: ");
      sb.append(f.length());
      sb.append(" bytes, ");
      sb.append(DateUtil.formatLocalized(new Date(f.lastModified()), true));
      sb.append("\n");
      sb.append("Existing: ");
      sb.append(remote.getSize());
      sb.append(" bytes, ");
      // formatNewest receives both the remote modified date and the remote access date.
      sb.append(DateUtil.formatNewest(remote.getModifiedDate(),
                                          remote.getAccessDate()));
      sb.append("\n");
      return prompter.
          askChoice(sb.
                    toString(),
                    0);
    }
    catch (IOException ex) {
      return 0;
    }
  }

  /**
   * The reverse prompt, with the remote file as New and the local one as Existing. A local file
   * that does not exist returns 0 at once; failing to read the remote entry is printed and also
   * returns 0.
   */
  protected int confirmOverwriteLocal(File f, String remoteDirectory) {
    try {
      if (!f.exists()) {
        return 0;
      }
      RemoteFileEntry remote = getFileInfo(remoteDirectory +
          "/" + f.getName());
      StringBuffer sb = new StringBuffer();
      sb.append("Local file '");
      sb.append(f.getName());
      sb.append("' already exists. Overwrite?\n");
      sb.append("New: ");
      sb.append(remote.getSize());
      sb.append(" bytes, ");
      sb.append(DateUtil.formatNewest(remote.getModifiedDate(),
                                          remote.getAccessDate()));
      sb.append("\n");
      sb.append("Existing: ");
      sb.append(f.length());
      sb.append(" bytes, ");
      sb.append(DateUtil.formatLocalized(new Date(f.lastModified()), true));
      sb.append("\n");
      return prompter.
          askChoice(sb.
                    toString(),
                    0);
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return 0;
    }
  }

  /**
   * Uploads, then deletes the local sources with deleteRecursive. A failed upload rethrows before
   * any local file is removed.
   */
  public void moveToRemote(TransferJob task, TransferOperation operation) throws IOException {
    upload(task, operation);
    if (TransferJob.TYPE_GROUP_EXPANDED
        == task.type ||
        TransferJob.TYPE_GROUP_COLLAPSED
        == task.type) {
      TransferJob[] children = (TransferJob[])task.children.toArray(new
          TransferJob[0]);
      for (int i = 0; i < children.length; i++) {
        deleteRecursive(new File(task.localDirectory, children[i].fileName));
      }
    }
    else {
      deleteRecursive(new File(task.localDirectory, task.fileName));
    }
  }

  /**
   * Depth-first local delete; a symbolic link is removed itself, never followed. Failures on
   * children are ignored, and only the top-level delete result is returned.
   */
  private static boolean deleteRecursive(File file) {
    if (file.exists() && !file.isFile() && !java.nio.file.Files.isSymbolicLink(file.toPath())) {
      File[] children = FileCreator.listFiles(file);
      for (int i = 0; i < children.length; i++) {
        if (!children[i].isFile()) {
          deleteRecursive(children[i]);
        }
        else {
          children[i].delete();
        }
      }
    }
    // Directories are emptied first because File.delete removes only empty directories.
    return file.delete();
  }

  /**
   * Sums file lengths recursively; anything that is not a regular file is listed and descended
   * into. A folder holding files of 10 and 20 bytes plus a subfolder with one 5-byte file gives
   * 35.
   */
  public long getLocalSize(File file) {
    long size = 0;
    if (!file.isFile()) {
      File[] children = FileCreator.listFiles(file);
      for (int i = 0; i < children.length; i++) {
        size += getLocalSize(children[i]);
      }
    }
    else {
      size += file.length();
    }
    return size;
  }

  /**
   * Calls mkdir only when stat of the resolved name fails. An existing directory is left alone
   * with no error, and an existing non-directory raises IOException. The mode comes from the
   * entry's octal mode code: "40755" parses as octal and, masked with 07777, gives 0755.
   */
  public void createDirectory(String dirname, RemoteFileEntry entry) throws IOException {
    try {
      String name = ".";
      FileAttributes attr = new FileAttributes();
      try {
        if (dirname != null && dirname.length() != 0 &&
            !dirname.equalsIgnoreCase(".")) {
          if (!dirname.startsWith("/")) {
            name = currentDirectory + "/" + dirname;
          }
          else {
            name = dirname;
          }
        }
        FileAttributes attributes = sftpChannel.stat(name);
        if (!attributes.isDirectory()) {
          throw new IOException(
              "Create Directory Failed: File already exists named: \n'" + name +
              "'");
        }
      }
      catch (CodedException e) {
        // The entry's permission bits become the new directory's mode.
        attr.permissions = Integer.parseInt(entry.getModeCode(), 8) & 07777;
        attr.permissionsSet = true;
        // Errors from mkdir escape this inner catch and reach the outer one, which reports them
        // through handleError.
        sftpChannel.mkdir(name, attr);
      }
    }
    catch (CodedException e) {
      handleError("Create Directory Failed: ", e);
    }
  }

  public void copyFile(String sourceFile, String destFile, boolean isDirectory) {
  }

  /**
   * Makes each target absolute and then deletes it. Directories are emptied depth-first by
   * deleteDirectoryContents, which calls back into this method for each child, and are then
   * removed with rmdir; other entries are unlinked. The first failure stops the loop, and
   * deletions already done stay done.
   */
  public void deleteFiles(String[] targets, boolean forceDelete) throws IOException {
    try {
      for (int i = 0; i < targets.length; i++) {
        String file = absolute(targets[i]);
        FileAttributes stats = sftpChannel.stat(file);
        if (stats.isDirectory()) {
          deleteDirectoryContents(file);
          sftpChannel.rmdir(file);
        }
        else {
          sftpChannel.unlink(file);
        }
      }
    }
    catch (CodedException e) {
      handleError("Delete Failed: may not have permission", e);
    }
  }

  private void deleteDirectoryContents(String source) throws IOException {
    RemoteFileEntry[] children = listDirectory(source);
    for (int j = 0; j < children.length; j++) {
      // listDirectory keeps "." and ".."; skipping them here is what keeps the recursion from
      // reaching the parent or looping on the same directory.
      if (!children[j].getFileName().equals(".") && !children[j].getFileName().equals("..")) {
        String file = children[j].getFileName();
        deleteFiles(new String[] {source + "/" + file}, true);
      }
    }
  }

  /**
   * The server's real path for "." is its starting directory for the session, independent of
   * currentDirectory.
   */
  public String getHomeDirectory() throws IOException {
    FileAttributes attributes = null;
    try {
      attributes = sftpChannel.realpath(".");
    }
    catch (CodedException e) {
      handleError("", e);
    }
    return attributes.name;
  }

  public String[] listNames(String dirname) {
    return null;
  }

  /**
   * Returns the index of the first space at or after i. Only the space character ends a field, so
   * a field at the end of the text runs past it and charAt throws StringIndexOutOfBoundsException,
   * which both callers catch.
   */
  private static int skipNonSpace(String text, int i) {
    char c = text.charAt(i);
    while (c != ' ') {
      i++;
      c = text.charAt(i);
    }
    return i;
  }

  /**
   * Returns the index of the first non-space at or after i; text that ends in spaces makes charAt
   * throw in the same way.
   */
  private static int skipSpaces(String text, int i) {
    char c = text.charAt(i);
    while (c == ' ') {
      i++;
      c = text.charAt(i);
    }
    return i;
  }

  /**
   * Lists currentDirectory, leaving out ".", ".." and nameless entries. Owner and group names are
   * read from each entry's long name in ls -l layout; when that is absent or does not parse, the
   * numeric gid and uid are shown. The handle is closed in finally. A null attribute array gives
   * an empty result.
   */
  public RemoteFileEntry[] listFiles() throws IOException {
    RemoteFileEntry[] entries = null;
    FileHandle file = null;
    try {
      file = openDirectory(currentDirectory);
      FileAttributes[] attributes = sftpChannel.readDir(file);
      if (attributes != null) {
        Vector v = new Vector(attributes.length, 10);
        for (int i = 0; i < attributes.length; i++) {
          FileAttributes a = attributes[i];
          if (a.name == null || a.name.length() == 0 ||
              a.name.equals(".") || a.name.equals("..")) {
            continue;
          }
          else {
            String owner = null, group = null;
            if (a.longName != null) {
              try {
                a.longName.substring(0, 10);
                int begin = skipSpaces(a.longName, 11);
                int end = skipNonSpace(a.longName, begin); //Skip number links
                a.longName.substring(begin, end);
                begin = skipSpaces(a.longName, end);
                end = skipNonSpace(a.longName, begin);
                owner = a.longName.substring(begin, end);
                begin = skipSpaces(a.longName, end);
                end = skipNonSpace(a.longName, begin);
                group = a.longName.substring(begin, end);
              }
              catch (Throwable e) {
                e.printStackTrace();
                owner = null;
                group = null;
              }
            }
            // The mode is shown in octal, so 0100644 becomes "100644". SFTP times are in seconds
            // and Date takes milliseconds, hence the long factor of 1000.
            RemoteFileEntry entry = new RemoteFileEntry(
                Integer.toOctalString(a.permissions), a.name, a.size + "",
                group == null ? a.gid + "" : group,
                owner == null ? a.uid + "" : owner,
                new Date(a.atime * 1000l), new Date(a.mtime * 1000l), true);
            v.addElement(entry);
          }
        }
        entries = new RemoteFileEntry[v.size()];
        for (int i = 0; i < v.size(); i++) {
          entries[i] = (RemoteFileEntry)v.elementAt(i);
        }
      }
    }
    catch (CodedException e) {
      handleError("", e);
    }
    finally {
      if (file != null) {
        try {
          sftpChannel.closeHandle(file);
        }
        catch (CodedException e) {
          handleError("", e);
        }
      }
    }
    return entries != null ? entries : new RemoteFileEntry[0];
  }

  /**
   * Unlike listFiles, this keeps "." and ".." and shows numeric ids. deleteDirectoryContents
   * relies on filtering those names itself.
   */
  public RemoteFileEntry[] listDirectory(String dirname) throws IOException {
    RemoteFileEntry[] entries = null;
    FileHandle file = null;
    try {
      file = openDirectory(dirname);
      FileAttributes[] attributes = sftpChannel.readDir(file);
      if (attributes != null) {
        Vector v = new Vector(attributes.length, 10);
        for (int i = 0; i < attributes.length; i++) {
          FileAttributes a = attributes[i];
          // Group and owner are the numeric ids as text; no name lookup happens here.
          RemoteFileEntry entry = new RemoteFileEntry(
              Integer.toOctalString(a.permissions), a.name, a.size + "",
              a.gid + "", a.uid + "",
              new Date(a.atime * 1000l), new Date(a.mtime * 1000l), true);
          v.addElement(entry);
        }
        entries = new RemoteFileEntry[v.size()];
        for (int i = 0; i < v.size(); i++) {
          entries[i] = (RemoteFileEntry)v.elementAt(i);
        }
      }
    }
    catch (CodedException e) {
      handleError("", e);
    }
    finally {
      if (file != null) {
        try {
          sftpChannel.closeHandle(file);
        }
        catch (CodedException e) {
          handleError("", e);
        }
      }
    }
    return entries != null ? entries : new RemoteFileEntry[0];
  }

  /**
   * Stats the path, following links, and then runs lookupOwner, so each call makes one SFTP
   * request and runs one shell command. Output on standard error from the lookup raises
   * IOException even when stat succeeded.
   */
  public RemoteFileEntry getFileInfo(String filename) throws IOException {
    RemoteFileEntry entry = null;
    try {
      FileAttributes a = sftpChannel.stat(filename);
      entry = new RemoteFileEntry(Integer.toOctalString(a.permissions),
                                  (a.name == null ? filename : a.name), a.size + "",
                                  a.gid + "", a.uid + "",
                                  new Date(a.atime * 1000l),
                                  new Date(a.mtime * 1000l), true);
      entry = lookupOwner(entry, filename);
    }
    catch (CodedException e) {
      handleError("", e);
    }
    return entry;
  }

  public RemoteFileEntry getFileInfoByName(String filename) throws IOException {
    filename = absolute(filename);
    RemoteFileEntry entry = null;
    try {
      // lstat describes a link itself rather than its target, and the ids stay numeric because
      // there is no shell lookup here.
      FileAttributes a = sftpChannel.lstat(filename);
      entry = new RemoteFileEntry(Integer.toOctalString(a.permissions),
                                  a.name, a.size + "",
                                  a.gid + "", a.uid + "",
                                  new Date(a.atime * 1000l),
                                  new Date(a.mtime * 1000l), true);
    }
    catch (CodedException e) {
      handleError("", e);
    }
    return entry;

  }

  /**
   * Refuses to replace an existing destination: getFileInfo succeeding on the target means it
   * exists. Any IOException from that probe counts as the name being free.
   */
  public void rename(String fromFile, String toFile) throws IOException {
    fromFile = absolute(fromFile);
    toFile = absolute(toFile);
    try {
      boolean exists = false;
      try {
        getFileInfo(toFile);
        exists = true;
      }
      catch (IOException ex) {
      }
      if (exists) {
        StringBuffer message = new StringBuffer();
        message.append("Cannot rename \n'");
        message.append(toFile);
        message.
            append("':\n A file with the name specified already exists. Specify a different file name.");
        // This IOException is not a CodedException, so it passes the catch below unchanged.
        throw new IOException(message.toString());
      }
      sftpChannel.rename(fromFile, toFile);
    }
    catch (CodedException e) {
      handleError("", e);
    }
  }

  public void createLink(String target, String link) {
  }

  /** A relative name is taken in currentDirectory, as openDirectory does. */
  private String absolute(String name) {
    return name.startsWith("/") ? name : currentDirectory + "/" + name;
  }
  /**
   *  Compute the entire size of a starting directory
   */
  private long computeDirectorySize(String source) throws IOException {
    long size = 0;
    FileHandle file = null;
    try {
      file = openDirectory(source);
      FileAttributes[] attributes = sftpChannel.readDir(file);
      if (attributes != null) {
        for (int i = 0; i < attributes.length; i++) {
          FileAttributes a = attributes[i];
          // Skipping the dot entries keeps the recursion inside the tree.
          if (a.name.equals(".") || a.name.equals("..")) {
            continue;
          }
          // A subdirectory adds only the sizes found inside it; its own entry size is not counted.
          if (a.isDirectory()) {
            //check if it is a directory
            size += computeDirectorySize(source + "/" + a.name);
          }
          else {
            size += a.size;
          }
        }
      }
    }
    catch (CodedException e) {
      handleError("", e);
    }
    finally {
      try {
        // The sftpChannel check covers handleError having torn the session down during the walk,
        // since a closed connection nulls the channel.
        if (file != null && sftpChannel != null) {
          sftpChannel.closeHandle(file);
        }
      }
      catch (CodedException e) {
        handleError("", e);
      }
    }
    return size;
  }

  /**
   * Picks a size method on first use and remembers it in sizeMethod: du first, then the perl
   * script, then a walk over SFTP. Later calls use the remembered method with no fallback, so a
   * later failure of du or perl surfaces as IOException.
   */
  public long sumDirectorySize(String filename) throws IOException {
    long size = 0;

    if (sizeMethod == -1) {
      boolean failure = false;
      try {
        // For example, if du writes to standard error, measureSize throws and the perl script is
        // tried; if that succeeds, every later call uses mode 1.
        sizeMethod = 0;
        size = measureSize(sizeMethod, filename);
      }
      catch (IOException e) {
        failure = true;
        size = 0;
      }
      if (failure) {
        failure = false;
        try {
          sizeMethod = 1;
          size = measureSize(sizeMethod, filename);
        }
        catch (IOException e) {
          failure = true;
          size = 0;
        }
      }
      if (failure) {
        sizeMethod = 2; //this one is by traveling the file system.
        // The walk is tried last, and its errors propagate to the caller.
        size = sizeOfPath(filename);
      }
    }
    else {
      if (sizeMethod <= 1) {
        size = measureSize(sizeMethod, filename);
      }
      else {
        size = sizeOfPath(filename);
      }
    }
    return size;
  }

  /**
   * Splits on tabs and adds the first column of each line that has more than one column, so
   * "4096\t/srv/a" gives 4096. A first column that is not a number is printed and skipped.
   */
  private static long parseSizeOutput(String s) {
    long size = 0;
    String[] lines = StringSplitter.split(s,
                                                    "\n", - 1);
    for (int i = 0; i < lines.length; i++) {
      String columns[] = StringSplitter.split(lines[i],
                                                     "\t", - 1);
      if (columns.length <= 0) {
        columns = StringSplitter.split(lines[i], " ", - 1);
      }
      if (columns.length > 1) {
        try {
          size += Long.parseLong(columns[0]);
        }
        catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
    return size;
  }

  /**
   * Runs du (mode 0) or the perl script (mode 1) between the echo markers and sums their output;
   * any other mode returns 0 without running a command. Output on standard error, a missing marker
   * pair or a command that did not run each throw IOException, which is what lets sumDirectorySize
   * fall back.
   */
  public long measureSize(int mode, String filename) throws IOException {
    final RemoteCommand cmd = new RemoteCommand(hostConfig.getChannel());
    String path = ShellUtil.quote(filename);
    String command = "";
    String sizeCommand = "";
    switch (mode) {
      case 0:
        sizeCommand = DU_CMD + " \"" + path + "\";";
        break;
      case 1:
        sizeCommand = PERL_SIZE_CMD + " \"" + path + "\";";
        break;
      default:
        return 0;
    }
    command += BEGIN_ECHO;

    command += ";" + sizeCommand;

    command += END_ECHO;
    command += ";\n";

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream errout = new ByteArrayOutputStream();

    if (cmd.execute(command, out, errout)) {
      cmd.close();
      String response = out.toString();
      String error = errout.toString();
      errout.close();
      out.close();
      checkResponse(response);
      if (error != null && error.length() > 0) {
        throw new IOException(error);
      }
      // The output is cut out as in lookupOwner: from just after the begin marker and its newline
      // to the newline before the end marker.
      int start = response.lastIndexOf(BEGIN_MARKER) +
          BEGIN_MARKER.length() + 1;
      int end = response.lastIndexOf(END_MARKER) - 1;
      if (start > end) {
        throw new IOException("Bad Command not sure why not error though");
      }
      String sizeTxt = response.substring(start, end);
      switch (mode) {
        case 0:
          return parseSizeOutput(sizeTxt);
        case 1:
          return parseSizeOutput(sizeTxt);
        default:
          break;
      }
      return 0;
    }
    else {
      throw new IOException("Unable to calculate file size");
    }

  }

  /**
   * Returns a file's size from stat, or the recursive SFTP total for a directory.
   */
  public long sizeOfPath(String filename) throws IOException {
    long size = 0;
    try {
      FileAttributes attributes = sftpChannel.stat(filename);
      if (attributes.isDirectory()) {
        size = computeDirectorySize(filename);
      }
      else {
        size = attributes.size;
      }
    }
    catch (CodedException e) {
      handleError("Unable to calculate file size", e);
    }
    return size;
  }

  // Rethrows a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Generics are erased, so the cast has no effect at run time and the original exception is
    // thrown. At call sites T is inferred as RuntimeException, and the declared return type lets
    // callers write throw sneakyThrow(...).
    throw (T) thrown;
  }

}
