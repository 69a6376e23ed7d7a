/*
 * Runs file operations on a remote host through a single ssh shell session. Each method puts a
 * shell command between two echoed markers and sends it on the shared SshSession. It reads the
 * collected reply from the shared CommandOutputBuffer, checks or parses only the text between the
 * markers, and clears the buffer in a finally block. setListener or connect must run first: they
 * create the session and buffer, remove aliases and locale variables, and probe which listing and
 * sizing commands the server accepts, storing the choice in listMode and sizeMode for later list,
 * stat and size calls. Transfers rebuild protocol and config from the saved ConnectionSession for
 * each job, size every item first, then run one FileTransfer per item. The shell keeps its own
 * working directory, which changeDirectory and getHomeDirectory move and which relative listings
 * use.
 */
package com.evveno.shell;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.remote.DialogPrompter;
import com.evveno.redbird.remote.DirListParser;
import com.evveno.redbird.remote.RemoteFileEntry;
import com.evveno.redbird.remote.RemoteFileSystem;
import com.evveno.redbird.remote.TransferJob;
import com.evveno.redbird.remote.TransferOperation;
import com.evveno.util.DateUtil;
import com.evveno.util.ShellUtil;
import util.FileCreator;
import util.StringSplitter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Performs file operations on the server by sending shell commands
 * over an ssh session. The output of every command is read from
 * between a begin and an end marker that are echoed around it.
 */

public class RemoteFileOperations implements RemoteFileSystem
{
 // 0 = perl stat script, 1 = ls with ISO time style, other = plain ls -la
 private int listMode = 0;

 // 0 = du -sb, 1 = perl File::Find, other = not supported
 private int sizeMode = 0;

 /**
  * Handed to every protocol and TransferConfig that connect, download and upload build;
  * runSelfTest passes null here.
  */
 DialogPrompter prompter;

 /**
  * Echoed before and after each command. The text between the last occurrence of each marker is
  * taken as the command's output, so any earlier copy of a marker in the buffer is skipped.
  */
 public static final String BEGIN_MARKER = "RedBird: this is begin-of-file";
 public static final String END_MARKER = "RedBird: this is end-of-file";

 private static final String ECHO_VAR_PREFIX = "echo $";
 /**
  * Both echo commands are sent unchanged in front of and behind every command string, joined with
  * semicolons, so the markers print even when the command between them fails.
  */
 private static final String ECHO_BEGIN_COMMAND = ("echo \""+(BEGIN_MARKER)+"\"");
 private static final String ECHO_END_COMMAND = ("echo \""+(END_MARKER)+"\"");

 private static final String PWD_COMMAND = "pwd";
 private static final String PWD_PHYSICAL_COMMAND = "pwd -P";

 private static final String CD_COMMAND = "cd";

 private static final String LIST_LONG_COMMAND = "ls -la";
 private static final String LIST_DIR_COMMAND = "ls -lad";
 private static final String LIST_ISO_TIME_COMMAND = "ls -la --time-style=+\"%F %H:%M:%S\"";
 /**
  * For each argument, a link whose target exists, and any other existing name, is reported with
  * stat, which follows links. A dangling link is reported with lstat. A missing name ending in "*"
  * (an unmatched shell glob) is skipped silently; any other missing name prints a perl_ls message
  * and dies. Each reported name gives one tab-separated line: mode as seven octal digits, size,
  * user, group, local time as "YYYY-MM-DD hh:mm:ss", and name. An unknown user or group is printed
  * as its number. The Java \n escapes put real newlines into the script, which places the die on
  * the script's second line.
  */
 private static final String PERL_LIST_SCRIPT = "perl -e 'foreach(@ARGV){if(-l $_){if(-e $_) {fileStat($_);} else {linkStat($_);}} elsif(-e $_) {fileStat($_);} else {$te = substr($_, length($_)-1);if($te ne \"*\"){printf \"perl_ls: %s: No such file or directory\n\", $_;die;}}}sub fileStat(){foreach (@_) {($dev,$ino,$mode,$nlink,$uid,$gid,$rdev,$size,$atime,$mtime,$ctime,$blksize,$blocks) = stat($_);($sec,$min,$hour,$mday,$mon,$year,$wday,$yday,$isdst) = localtime($mtime);$year += 1900;$mon++;if(!defined ($usrname  = getpwuid($uid))){$usrname=\"\"+$uid;}if(!defined ($grpname  = getgrgid($gid))){$grpname=\"\"+$gid;}printf \"%07o\t%s\t%s\t%s\t%04d-%02d-%02d %02d:%02d:%02d\t%s\n\", $mode,$size,$usrname,$grpname,$year,$mon,$mday,$hour,$min,$sec,$_;}}sub linkStat(){foreach (@_) {($dev,$ino,$mode,$nlink,$uid,$gid,$rdev,$size,$atime,$mtime,$ctime,$blksize,$blocks) = lstat($_);($sec,$min,$hour,$mday,$mon,$year,$wday,$yday,$isdst) = localtime($mtime);$year += 1900;$mon++;if(!defined ($usrname  = getpwuid($uid))){$usrname=\"\"+$uid;}if(!defined ($grpname  = getgrgid($gid))){$grpname=\"\"+$gid;}printf \"%07o\t%s\t%s\t%s\t%04d-%02d-%02d %02d:%02d:%02d\t%s\n\", $mode,$size,$usrname,$grpname,$year,$mon,$mday,$hour,$min,$sec,$_;}}'";
 /**
  * -H makes ls follow a symbolic link named on the command line, so a link to a folder is listed
  * as that folder; -d lists a folder itself rather than its contents.
  */
 private static final String LIST_DIR_DEREF_COMMAND = "ls -ladH --time-style=+\"%F %H:%M:%S\"";
 private static final String LIST_DIR_ISO_TIME_COMMAND = "ls -lad --time-style=+\"%F %H:%M:%S\"";
private static final String GROUPS_COMMAND = "groups";

 private static final String RM_COMMAND = "rm -f";
 private static final String MV_COMMAND = "mv -f";
 private static final String TOUCH_ATIME_COMMAND = "touch --time=atime -t";
 private static final String TOUCH_MTIME_COMMAND = "touch --time=mtime -t";

 private static final String MKDIR_COMMAND = "mkdir";
 private static final String CHMOD_COMMAND = "chmod";
 private static final String CHGRP_COMMAND = "chgrp";
 private static final String CHOWN_COMMAND = "chown";

 private static final String CHDIR_COMMAND = "cd";
 private static final String UNSET_COMMAND = "unset";
 private static final String UNALIAS_COMMAND = "unalias";
 private static final String ALIAS_LS_COMMAND = "alias ls=\"ls -g\"";

 private static final String LN_COMMAND = "ln";
 private static final String CP_COMMAND = "cp -p -r -f";

 /**
  * du -s prints one total per argument and -b makes it the apparent size in bytes, as
  * "12345<TAB>.", which parseSizeOutput sums.
  */
 private static final String DU_COMMAND = "du -sb";
 /**
  * Uses File::Find to add the -s size of every entry under each existing argument, then prints the
  * running sum, a tab and the argument. $sum is not reset between arguments; this class passes
  * one. A missing argument prints nothing, and no argument at all prints a message and exits with
  * status 1.
  */
 private static final String PERL_SIZE_SCRIPT = "perl -e 'use File::Find;if(!@ARGV){print \"The file you wish to size is a required argument!\n\";exit 1;}my $sum = 0;foreach(@ARGV){if(-e $_){find sub { $sum += -s }, $_;print \"$sum\t$_\n\";}}'";

 /**
  * Set together with output by setListener or connect and cleared by disconnect. Every command
  * method sends through it and then reads the reply from output.
  */
 private SshSession connection = null;
 private CommandOutputBuffer output = null;

 public RemoteFileOperations(DialogPrompter prompter) {
   this.prompter = prompter;
 }

 /**
  * Returns an empty string when no session exists; otherwise cipher, compression and host key
  * algorithm are joined in one line.
  */
 public String getSessionProperties() {
   StringBuffer s = new StringBuffer();
   if(connection != null) {
     s.append(" Transmitter and Receiver ");
     s.append(connection.getCipherName());
     s.append(" with compression ");
     s.append(connection.getCompression());
     s.append(" with Host Key Algorithm ");
     s.append(connection.getHostKeyAlgorithm());
   }
   return s.toString();
 }

 public String getLastError()
 {
   // output is created by setListener or connect; before either has run there is no reason.
   return output == null ? null : output.getCloseReason();
 }

 /**
  * False before setListener or connect and after disconnect; otherwise the session reports its own
  * state.
  */
 public boolean isConnected()
 {
   if (connection == null)
   {
     return false;
   } else
   {
     return connection.isConnected();
   }
 }

 public String getServerIdentification() {
   String server = "";
   // Both a missing session and a null server name yield an empty string, so callers never receive
   // null.
   if(connection != null) {server = connection.getServerName();}
   if(server == null) {server = "";}
   return server;
 }

 /**
  * Maps a protocol's listMode to the value stored in ConnectionSession: 1, 2, 3, 5 and 6 become 3,
  * 2, 1, 4 and 0, and fromStoredListMode maps them back. Any other value is stored as 0 and
  * therefore reads back as 6.
  */
 private static int toStoredListMode(int listMode)
 {
   switch (listMode)
   {
     case 1:
       return 3;
     case 2:
       return 2;
     case 3:
       return 1;
     case 5:
       return 4;
     case 6:
       return 0;
     default:
       return 0;
   }
 }

 /**
  * Inverse of toStoredListMode. Unknown stored values read as 6.
  */
 private static int fromStoredListMode(int storedMode)
 {
   switch (storedMode)
   {
     case 0:
       return 6;
     case 1:
       return 3;
     case 2:
       return 2;
     case 3:
       return 1;
     case 4:
       return 5;
     default:
       return 6;
   }
 }

 /**
  * Protocol version 1 selects ScpV1Protocol and any other value selects ScpV2Protocol. Both get
  * their listMode back from the stored form, for example a stored 3 becomes 1.
  */
 private static TransferProtocol createProtocol(ConnectionSession currentSettings)
 {
   TransferProtocol protocol;
   if (currentSettings.getProtocolVersion().intValue() == 1)
   {
     protocol = new ScpV1Protocol(currentSettings.getUser(), currentSettings.getPassword(), currentSettings.getCipherName(), currentSettings.getHostOrIp());
     protocol.listMode = fromStoredListMode(currentSettings.getListMode().intValue());
   } else
   {
     protocol = new ScpV2Protocol(currentSettings.getUser(), currentSettings.getPassword(), currentSettings.getHostOrIp());
     protocol.listMode = fromStoredListMode(currentSettings.getListMode().intValue());
   }
   return protocol;
 }

 private static TransferConfig createTransferConfig(ConnectionSession currentSettings, DialogPrompter prompter)
 {
   // The buffer size is stored as a Double and truncated by intValue, so 4.0 becomes 4.
   TransferConfig config = new TransferConfig(currentSettings.getHostOrIp(), currentSettings.getPort().intValue(), prompter);
   config.bufferSize = currentSettings.getBufferSize().intValue();
   return config;
 }

 /**
  * Builds the session from a protocol and HostSettings that were already made. It records protocol
  * version, stored list mode, host, port and buffer size in a new ConnectionSession, from which
  * download and upload rebuild protocol and config. User, password and cipher are not written to
  * that record.
  */
 public void setListener(TransferProtocol protocol, HostSettings conf, boolean reconnect) throws IOException {
   this.currentSettings = new ConnectionSession();
   if (protocol instanceof ScpV1Protocol)
   {
     this.currentSettings.setProtocolVersion(new Double(1.0d));
     this.currentSettings.setListMode(new Double(toStoredListMode(protocol.listMode)));
   } else
   {
     this.currentSettings.setProtocolVersion(new Double(2.0d));
     this.currentSettings.setListMode(new Double(toStoredListMode(protocol.listMode)));
   }


   this.currentSettings.setHostOrIp(conf.getHost());
   this.currentSettings.setPort(new Double(conf.getPort()));
   this.currentSettings.setBufferSize(new Double(conf.getBufferSize()));
   // The buffer becomes the session's output listener before any command is sent, so every later
   // takeBytes reads this session's replies. A pty is enabled for the shell.
   connection = new SshSession(protocol, conf);

   output = new CommandOutputBuffer();
   connection.setOutputListener(output);
   connection.setPtyEnabled(true);

   // With reconnect true, the shell setup and the probes are skipped, and listMode and sizeMode
   // keep the values they already had.
   if(!reconnect) {

       clearAliases();
       clearLocaleVars();

       //Sets list mode
       for (int i = 0; i < 3; i++)
       {
         // Tries listing modes 0, 1 and 2 in the shell's current directory and stops at the first
         // that returns. listFiles(mode) stores each mode before trying it, so listMode ends at
         // the working mode, or at 2 when all three throw. Any Throwable counts as a failed probe
         // here.
         try
         {
           listFiles(i);
         } catch (Throwable t)
         {
           t.printStackTrace();
           continue;
         }
         break;
       }

       //Sets size mode
       for (int i = 0; i < 3; i++)
       {
         try
         {
           // Sizing probe with the same pattern: du -sb, then the perl script, then mode 2. Mode 2
           // sends nothing and returns 0, so the loop ends at mode 2 at the latest. Each attempt
           // is reported on standard output.
           computeTotalSize(i);
           System.out.print("Using pick sum file size version ");
           if (i == 0)
           {
             System.out.print("du -sb");
           } else if (i == 1)
           {
             System.out.print("perl_size");
           } else
           {
             System.out.print("ls -la norm recursive todo");
           }
           System.out.println("' (" + i + ")");
         } catch (Throwable t)
         {
           System.out.print("Warning: picked sum file size version '");
           if (i == 0)
           {
             System.out.print("du -sb");
           } else if (i == 1)
           {
             System.out.print("perl_size");
           } else
           {
             System.out.print("ls -la norm recursive todo");
           }
           System.out.println("' (" + i + ") failed!");
           continue;
         }
         break;
       }
       // Mode 2 only ever yields 0, so it is not kept; sumDirectorySize and computeTotalSize then use
       // du.
       if (sizeMode == 2)
       {
         sizeMode = 0;
       }

     }

 }

 /**
  * Kept so that download and upload can build a fresh protocol and TransferConfig for each job.
  * setListener or connect must set it first.
  */
 private ConnectionSession currentSettings = null;

 /**
  * Stores the given settings, builds protocol and config from them, opens the shell session and
  * runs the same setup and probes as setListener does without reconnect. Here only IOException
  * counts as a failed probe; any other exception from a probe leaves connect.
  */
 public void connect(ConnectionSession currentSettings) throws IOException {
   this.currentSettings = currentSettings;

   TransferProtocol protocol = createProtocol(this.currentSettings);
   protocol.setPrompter(prompter);
   TransferConfig conf = createTransferConfig(this.currentSettings, prompter);

   connection = new SshSession(protocol, conf);
   output = new CommandOutputBuffer();
   connection.setOutputListener(output);
   connection.setPtyEnabled(true);

   clearAliases();
   clearLocaleVars();

   //Sets list mode
   for (int i = 0; i < 3; i++) {
     try {
       listFiles(i);
     } catch (java.io.IOException ioe) {
       continue;
     }
     break;
   }

   //Sets size mode
   for (int i = 0; i < 3; i++) {
     try {
         computeTotalSize(i);
     } catch(java.io.IOException ioe) {
         continue;
     }
     break;
   }
   if (sizeMode == 2) {
     sizeMode = 0;
   }
 }

 /**
  * Frees local and system resources used by the connection.
  */
 public void disconnect() {
   // After this call connection is null, so every method that sends a command throws
   // NullPointerException until setListener or connect runs again. A second call does nothing.
   if (connection == null) {
     return;
   }
   connection.setTimeout(1L);
   connection.setRunning(false);
   connection = null;
 }

 /**
  * cd moves the shell to the path and pwd -P prints its physical form with symbolic links
  * resolved. The shell stays in that folder afterwards, and a cd that fails leaves an error that
  * is thrown.
  */
 public String resolvePath(String path) throws java.io.IOException {
   try {
     String oldPath  = path;

     //enabled handling of " in directory names
     path = ShellUtil.quote(path);

     String cmd = ECHO_BEGIN_COMMAND + ";" + CD_COMMAND + " \"" + path + "\";" + PWD_PHYSICAL_COMMAND + ";" + ECHO_END_COMMAND + ";\n";
     connection.sendCommand(cmd);

     // A null result means no reply was collected and becomes a busy IOException. An error flag
     // turns the whole raw reply, markers included, into the exception message.
     byte[] out = output.takeBytes();
     checkNotBusy(out);
     if (output.hasError()) { //If the output was an error
       throw new java.io.IOException(new String(out));
     }
     //Get the path from the output
     String pathStr = new String(out);
     // Skips the marker and the newline after it, and stops before the newline ahead of the end
     // marker. For example, with the 30-character marker at index 0 and "/home/u" on the next
     // line, pathStart is 31 and pathEnd is 38, giving "/home/u".
     int pathStart = pathStr.lastIndexOf(BEGIN_MARKER)+BEGIN_MARKER.length()+1;
     int pathEnd = pathStr.lastIndexOf(END_MARKER)-1;
     // When nothing was printed between the markers, pathEnd is one less than pathStart; the
     // buffer is cleared and the same command is sent again by recursion.
     if (pathStart > pathEnd)
     {
       output.clear();
       return resolvePath(oldPath);
     }
     return  pathStr.substring(pathStart, pathEnd);
 }finally {
     output.clear();
   }
 }
 /**
  * Prints the shell's current directory without resolving links, using the same marker slicing and
  * resend-on-empty rule as resolvePath.
  */
 public String getCurrentDirectory() throws java.io.IOException {
   try {
     String cmd = ECHO_BEGIN_COMMAND + ";" + PWD_COMMAND + ";" + ECHO_END_COMMAND + ";\n";
     connection.sendCommand(cmd);

     byte[] out = output.takeBytes();
     checkNotBusy(out);
     if (output.hasError()) { //If the output was an error
       throw new java.io.IOException(new String(out));
     }
     //Get the path from the output
     String curDirStr = new String(out);
     int curDirStart = curDirStr.lastIndexOf(BEGIN_MARKER)+BEGIN_MARKER.length()+1;
     int curDirEnd = curDirStr.lastIndexOf(END_MARKER)-1;
     if (curDirStart> curDirEnd) {
       output.clear();
       return getCurrentDirectory();
     }
     return curDirStr.substring(curDirStart, curDirEnd);
 } finally {
   output.clear();
 }
 }

 /**
  * Moves the remote shell's working directory, which later listings, sizes and pwd calls use.
  * Nothing is parsed; only the error flag decides success.
  */
 public void changeDirectory(String path) throws java.io.IOException {
   try {
     //enabled handling of " in directory names
     path = ShellUtil.quote(path);
     String cmd = ECHO_BEGIN_COMMAND + ";" + CHDIR_COMMAND + " \"" + path + "\";" + ECHO_END_COMMAND + ";\n";
     connection.sendCommand(cmd);

     byte[] out = output.takeBytes();
     checkNotBusy(out);

     if (output.hasError()) { //If the output was an error
       throw new java.io.IOException(new String(out));
     }
 }finally {
     output.clear();
   }
 }

 /**
  * Collects touch, chgrp, chown and chmod commands for the entry's flagged fields into one
  * semicolon-joined line. Each command runs even if an earlier one fails, and an error in any of
  * them fails the call.
  */
 public void setAttributes(String path, RemoteFileEntry e) throws java.io.IOException {
   try {

     StringBuffer buf = new StringBuffer("");
     path = ShellUtil.quote(path);

     // A date is applied only when its update flag is set and a date is present; the compact form
     // from DateUtil is what touch -t receives.
     if (e.isUpdateAccessDate() && e.getAccessDate() != null)
     {  //If the control has the information to set last access time
       String tm = DateUtil.formatCompact(e.getAccessDate());
       buf.append(TOUCH_ATIME_COMMAND + " " + tm + " \"" + path + "\";");
     }
     if (e.isUpdateModifiedDate() && e.getModifiedDate() != null)
     {  //If the control has the information to set last modification time
       String tm = DateUtil.formatCompact(e.getModifiedDate());
       buf.append(TOUCH_MTIME_COMMAND + " " + tm + " \"" + path + "\";");
     }
     if (e.isUpdateGroup() && e.getGroup() != null && e.getGroup().length() > 0)
     {     //If the control has an associated group
       buf.append(CHGRP_COMMAND + " " + "\"" + ShellUtil.quote(e.getGroup()) + "\" " + " \"" + path + "\";");
     }
     if (e.isUpdateOwner() && e.getOwner() != null && e.getOwner().length() > 0)
     {     //If the control has an associated owner
       buf.append(CHOWN_COMMAND + " " + "\"" + ShellUtil.quote(e.getOwner()) + "\" " + " \"" + path + "\";");
     }
     if (e.isUpdatePerms())
     {     //If the control has modified permissions; the decimal sum reads as the octal mode
       // Each flag adds its octal digit as a decimal value, and every digit stays at 7 or below,
       // so the sum spells the octal mode with no carries. For example, owner read and write,
       // group read and other read give 400+200+40+4 = 644; adding set-UID gives 4644; all flags
       // give 7777.
       int decPermissions = 0;
       if (e.isOwnerRead())
       {
         decPermissions = decPermissions + 400;
       }
       if (e.isOwnerWrite())
       {
         decPermissions = decPermissions + 200;
       }
       if (e.isOwnerExecute())
       {
         decPermissions = decPermissions + 100;
       }
       if (e.isSetUID())
       { //Set UID
         decPermissions = decPermissions + 4000;
       }
       if (e.isGroupRead())
       {
         decPermissions = decPermissions + 40;
       }
       if (e.isGroupWrite())
       {
         decPermissions = decPermissions + 20;
       }
       if (e.isGroupExecute())
       {
         decPermissions = decPermissions + 10;
       }
       if (e.isSetGID())
       { //Set GID
         decPermissions = decPermissions + 2000;
       }
       if (e.isOtherRead())
       {
         decPermissions = decPermissions + 4;
       }
       if (e.isOtherWrite())
       {
         decPermissions = decPermissions + 2;
       }
       if (e.isOtherExecute())
       {
         decPermissions = decPermissions + 1;
       }
       if (e.isStickyBit())
       { //sticky bit
         decPermissions = decPermissions + 1000;
       }
       buf.append(CHMOD_COMMAND + " " + decPermissions + " " + " \"" + path + "\";");
     }


     // With no flagged field nothing is sent, though the finally block still clears the buffer.
     if (buf.length() > 0)
     { //If this file needs additional meta data to be set
       String cmd = ECHO_BEGIN_COMMAND + ";" + buf.toString() + ECHO_END_COMMAND + ";\n";

       connection.sendCommand(cmd);

       byte[] out = output.takeBytes();
       checkNotBusy(out);

       if (output.hasError()) //If the output was an error
       {
         throw new java.io.IOException(new String(out));
       }
     }
 }finally {
     output.clear();
   }
 }

 /**
  * Sizes the job on the server, then transfers it with FileTransfer. The local target folder must
  * exist. A group job is sized child by child before any child is transferred.
  */
 public void download(TransferJob job, TransferOperation ops) throws java.io.IOException {

   // A fresh protocol and config are built from the saved ConnectionSession, so setListener or
   // connect must have run; one protocol object serves every child of a group.
   TransferProtocol protocol = createProtocol(currentSettings);
   protocol.setPrompter(prompter);
   TransferConfig conf = createTransferConfig(currentSettings, prompter);
   File localFile = new File(job.localDirectory);


   if (!localFile.exists()) {//If the folder where we need to keep our files is not found throw exception
     throw new FileNotFoundException("The current working directory does not exist: " + job.localDirectory);
   }

   // Both group types are handled alike: the children are copied into an array and the job's start
   // time is set before sizing.
   if (TransferJob.TYPE_GROUP_EXPANDED == job.type || TransferJob.TYPE_GROUP_COLLAPSED ==  job.type) {
     TransferJob[] files = ((TransferJob[])job.children.toArray(new TransferJob[0]));
     job.startTime = System.currentTimeMillis();
     for (int i = 0; i < files.length; i++) {
       // The session is checked before each child, so a dropped connection stops the loop with an
       // IOException.
       if(!isConnected()) {
         throw new IOException("disconnected");
       }

       try {
         // getFileInfo follows the listing mode chosen at connect time. A child whose lookup fails
         // is printed and marked failed, leaves job.size unchanged, and is still handed to the
         // transfer loop below.
         RemoteFileEntry control = getFileInfo(job.remoteDirectory + "/" + files[i].fileName);
         if(!control.isDirectory()) {
           try {
             // The size column arrives as text; a value that is not a number counts as 0 and is
             // not added to the job total.
             files[i].size = Long.parseLong(control.getSize());
             job.size += files[i].size;
           } catch(NumberFormatException nfe) {
             files[i].size = 0;
           }
         } else {
           // Directory children are retyped to 5 and sized with sumDirectorySize, which runs du or the
           // perl script on the whole tree.
           files[i].type = TransferJob.TYPE_FOLDER_IN_GROUP;
           files[i].size = sumDirectorySize(job.remoteDirectory + "/" + files[i].fileName);
           job.size += files[i].size;
         }
       } catch(IOException ex) {
         ex.printStackTrace();
         files[i].status = TransferJob.STATUS_FAILED;
       }
     }
   // Each child gets its own TransferProgress, seeded with the offset the previous child's
   // progress reached, so a group's progress carries on across files instead of restarting; the
   // first child starts with no offset set.
   TransferProgress next = null;
   for (int i = 0; i < files.length; i++) {
         if(!isConnected()) {
           throw new IOException("disconnected");
         }

         FileTransfer xfer = null;
       try
       {
         xfer = new FileTransfer(this, protocol, conf, localFile, job.remoteDirectory, true, false);
         int oldOffset = -1;
         if(next != null) {
           oldOffset = next.getOffset();
         }
         next = new TransferProgress(files[i]);
         if(oldOffset != -1) {
           next.setOffset(oldOffset);
         }
         xfer.setProgressListener(next);
         new TransferWatcher(xfer);
         // The remote source is the job's remote directory plus the child name; transfer modes,
         // permissions, name changes, timestamp preservation and illegal characters come from the
         // child's own options.
         xfer.start(files[i].fileName, job.remoteDirectory + "/" + files[i].fileName, files[i].options.getTransferModes(), files[i].permissions, files[i].options.getFileNameModification(), files[i].options.isPreserveTimestamp(), files[i].options.illegalChars);
       } catch (IOException ex)
       {
         files[i].status = TransferJob.STATUS_FAILED;
         // The first failed child is marked and the exception is rethrown, so the remaining
         // children are not transferred.
         throw ex;
       } finally
       {
         // closeTransfer runs even on failure and throws "disconnected" when the transfer lost its
         // connection; thrown from this finally block, that replaces any exception already leaving
         // the method.
         closeTransfer(xfer);
       }

     }
   } else {

           try {
             // A single job is sized the same way. A failed lookup marks it failed but the
             // transfer is still attempted, and a directory is retyped to TYPE_FOLDER.
             RemoteFileEntry control = getFileInfo(job.remoteDirectory + "/" + job.fileName);
             if(!control.isDirectory()) {
               try {
                 job.size = Long.parseLong(control.getSize());
               } catch(NumberFormatException nfe) {
                 job.size = 0;
               }
             } else {
               job.type = TransferJob.TYPE_FOLDER;
               job.size = sumDirectorySize(job.remoteDirectory + "/" + job.fileName);
             }
           } catch(IOException ex) {
             ex.printStackTrace();
             job.status = TransferJob.STATUS_FAILED;
           }

           FileTransfer xfer = null;
           try
           {
             xfer = new FileTransfer(this, protocol, conf, localFile, job.remoteDirectory, true, false);
             xfer.setProgressListener(new TransferProgress(job));
             new TransferWatcher(xfer);
             xfer.start(job.fileName, job.remoteDirectory + "/" + job.fileName, job.options.getTransferModes(),job.permissions,job.options.getFileNameModification(),job.options.isPreserveTimestamp(),job.options.illegalChars);
           } catch (java.io.IOException ex)
           {
             job.status = TransferJob.STATUS_FAILED;
             throw ex;
           } finally
           {
             closeTransfer(xfer);
           }

   }




 }


 /**
  * Tears down the protocol a FileTransfer used. The caller's protocol object is shared by all
  * children of a job, so the next child starts with its channel cleared.
  */
 private void closeTransfer(FileTransfer xfer) throws IOException
 {
   if (xfer != null)
   {
     // Read before teardown, since the protocol references are dropped below.
     boolean isDisconnected = xfer.wasDisconnected();
     //release the protocol, its channel and listeners
     if (xfer.protocol != null)
     {
       // The timeout is cut to 1 and the channel closed; a ThreadDeath from close is printed and
       // swallowed so the listener, watcher and protocol references are still dropped.
       xfer.protocol.setTimeout(1L);
       if (xfer.protocol.channel != null)
       {
         try
         {
           xfer.protocol.channel.close();
         } catch (ThreadDeath t)
         {
           t.printStackTrace();
         }
         xfer.protocol.channel = null;
       }
       if (xfer.protocol.listener != null)
       {
         xfer.protocol.listener = null;
       }
       if (xfer.protocol.watcher != null)
       {
         xfer.protocol.watcher = null;
       }
       xfer.protocol = null;
     }

     if(isDisconnected) {throw new IOException("disconnected");}
   }
 }

 /**
  * Deletion only happens when download returned normally. Every remote name is joined with the
  * job's remote directory and removed with a single rm -f -r command.
  */
 public void moveToLocal(TransferJob job, TransferOperation ops) throws java.io.IOException {
   download(job, ops);
   // Remove the remote source as well
   if (TransferJob.TYPE_GROUP_EXPANDED == job.type || TransferJob.TYPE_GROUP_COLLAPSED ==  job.type)
   {
     TransferJob[] files = ((TransferJob[])job.children.toArray(new TransferJob[0]));
     ArrayList listNames = new ArrayList(files.length);
     for(int i = 0; i < files.length; i++) {
       listNames.add(job.remoteDirectory+"/"+files[i].fileName);
     }

     deleteFiles((String[])listNames.toArray(new String[0]), true);
   }
   else
   {
     ArrayList listNames = new ArrayList(1);
     listNames.add(job.remoteDirectory+"/"+job.fileName);
     deleteFiles((String[])listNames.toArray(new String[0]), true);
   }

 }

/**
 * Adds up local file lengths recursively: a file counts its length and anything else has its
 * listed children summed. For example, a folder holding files of 10 and 20 bytes and a subfolder
 * with a 5-byte file gives 35.
 */
public long computeSize(File localDir) {
  long size = 0;
  if(!localDir.isFile()) {
    File[] localDirList = FileCreator.listFiles(localDir);
    for (int x = 0; x < localDirList.length; x++) {
      size += computeSize(localDirList[x]);
    }
  } else {
    size += localDir.length();
  }
  return size;
}

/**
 * Children are deleted before their parent because File.delete fails on a non-empty directory.
 * A symbolic link is removed itself, never followed. Only the result for rm itself is returned;
 * failures below it are ignored.
 */
private static boolean deleteRecursively(File rm) {
  // Only an existing non-file that is not a symbolic link is descended into; the final delete then
  // removes the emptied folder, the file or the link.
  if (rm.exists() && (!rm.isFile()) && !java.nio.file.Files.isSymbolicLink(rm.toPath())) {
    File[] childs = FileCreator.listFiles(rm);
    for (int x = 0; x < childs.length; x++) {
      if (!childs[x].isFile()) {
        deleteRecursively(childs[x]);
      } else {
        childs[x].delete();
      }
    }
  }
  return rm.delete();
}

 /**
  * Mirror of download for the other direction: sizes are taken locally with computeSize, and
  * FileTransfer.startUpload sends each item into the job's remote directory.
  */
 public void upload(TransferJob job, TransferOperation ops) throws java.io.IOException {
   TransferProtocol protocol = createProtocol(currentSettings);
   protocol.setPrompter(prompter);
   TransferConfig conf = createTransferConfig(currentSettings, prompter);
   File localFile = new File(job.localDirectory);

   if (!localFile.exists()) {//If the folder where we need to keep our files is not found throw exception
      throw new FileNotFoundException("The current working directory does not exist: " + job.localDirectory);
   }

   if (TransferJob.TYPE_GROUP_EXPANDED == job.type || TransferJob.TYPE_GROUP_COLLAPSED ==  job.type) {
     TransferJob[] files = ((TransferJob[])job.children.toArray(new TransferJob[0]));
     job.startTime = System.currentTimeMillis();
     // Every child is checked and sized before the first upload, so one missing local child stops
     // the whole group with FileNotFoundException before anything is sent.
     for (int i = 0; i < files.length; i++) {
       if(!isConnected()) {
         throw new IOException("disconnected");
       }
         File childLocalFile = new File(job.localDirectory, files[i].fileName);
       if(!childLocalFile.exists()) {
         throw new java.io.FileNotFoundException(childLocalFile.getAbsolutePath());
       }
       if(childLocalFile.isFile()) {
        try {
           files[i].size = computeSize(childLocalFile);
           job.size += files[i].size;
         } catch(NumberFormatException nfe) {
           files[i].size = 0;
         }
       } else {
         files[i].type = TransferJob.TYPE_FOLDER_IN_GROUP;
         files[i].size = computeSize(childLocalFile);
         job.size += files[i].size;
       }

     }
   // Progress offsets are chained from child to child as in download, and the first failure marks
   // that child and ends the group.
   TransferProgress next = null;
   for (int i = 0; i < files.length; i++) {
         if(!isConnected()) {
           throw new IOException("disconnected");
         }
         FileTransfer xfer = null;
       try
       {
         xfer = new FileTransfer(this, protocol, conf, localFile, job.remoteDirectory, true, false);
         int oldOffset = -1;
         if(next != null) {
           oldOffset = next.getOffset();
         }
         next = new TransferProgress(files[i]);
         if(oldOffset != -1) {
           next.setOffset(oldOffset);
         }
         xfer.setProgressListener(next);
         new TransferWatcher(xfer);
         xfer.startUpload(files[i].fileName, job.remoteDirectory, files[i].permissions, files[i].options);
       } catch (IOException ex)
       {
         files[i].status = TransferJob.STATUS_FAILED;
         throw ex;
       } finally
       {
         closeTransfer(xfer);
       }
     }
   } else {

           FileTransfer xfer = null;
           try
           {
             // For a single job, a missing local source throws inside the try, which marks the job
             // failed before the exception leaves.
             File childLocalFile = new File(job.localDirectory,job.fileName);
             if(!childLocalFile.exists()) {
               throw new java.io.FileNotFoundException(childLocalFile.getAbsolutePath());
             } if(childLocalFile.isFile()) {
                 try {
                 job.size = computeSize(childLocalFile);
               } catch(NumberFormatException nfe) {
                 job.size = 0;

               }
             } else {
               job.type = TransferJob.TYPE_FOLDER;
               job.size =  computeSize(childLocalFile);

             }
           xfer = new FileTransfer(this, protocol, conf, localFile, job.remoteDirectory, true, false);
             xfer.setProgressListener(new TransferProgress(job));
             new TransferWatcher(xfer);
             xfer.startUpload(job.fileName, job.remoteDirectory, job.permissions,job.options);
       } catch (java.io.IOException ex)
         {
           job.status = TransferJob.STATUS_FAILED;
           throw ex;
         } finally
         {
             closeTransfer(xfer);
         }

   }




 }


 public void moveToRemote(TransferJob job, TransferOperation ops) throws java.io.IOException {
   // The local sources are deleted only after upload returned without throwing. The results of
   // deleteRecursively are ignored.
   upload(job, ops);
   if (TransferJob.TYPE_GROUP_EXPANDED == job.type || TransferJob.TYPE_GROUP_COLLAPSED ==  job.type)
   {
     TransferJob[] files = ((TransferJob[])job.children.toArray(new TransferJob[0]));
     for(int i = 0; i < files.length; i++) {
       File toDelete = new File(job.localDirectory, files[i].fileName);
       RemoteFileOperations.deleteRecursively(toDelete);
     }
   }
   else
   {
     File toDelete = new File(job.localDirectory, job.fileName);
     RemoteFileOperations.deleteRecursively(toDelete);
   }


 }

 /**
  * Creates the folder with mkdir, then applies the entry's flagged dates, name, group, owner and
  * permissions in one command line. Permission digits are built as in setAttributes.
  */
 public void createDirectory(String path, RemoteFileEntry e) throws java.io.IOException {
   try {

     StringBuffer buf = new StringBuffer("");

     //enabled handling of " in directory names
     path = ShellUtil.quote(path);

    if (e.isUpdateAccessDate() && e.getAccessDate() != null)
    {  //If the control has the information to set last access time
       String tm = DateUtil.formatCompact(e.getAccessDate());
       buf.append(TOUCH_ATIME_COMMAND + " " + tm + " \"" +  path + "\";");
    }
    if (e.isUpdateModifiedDate() && e.getModifiedDate() != null)
    {  //If the control has the information to set last modification time
       String tm = DateUtil.formatCompact(e.getModifiedDate());
       buf.append(TOUCH_MTIME_COMMAND + " " + tm + " \"" +  path + "\";");
    }
     if (e.isUpdateFileName() && e.getFileName() != null && e.getFileName().length() > 0)
    {     //If the control is to be renamed
      buf.append(MV_COMMAND + " \"" + path + "\" \"" + ShellUtil.quote(e.getFileName()) + "\";");
    }
    if (e.isUpdateGroup() && e.getGroup() != null && e.getGroup().length() > 0)
    {     //If the control has an associated group
      buf.append(CHGRP_COMMAND + " " + "\"" + ShellUtil.quote(e.getGroup()) + "\" " +  " \"" + path + "\";");
    }
    if (e.isUpdateOwner() && e.getOwner() != null && e.getOwner().length() > 0)
    {     //If the control has an associated owner
      buf.append(CHOWN_COMMAND + " " + "\"" + ShellUtil.quote(e.getOwner()) + "\" " +  " \"" + path + "\";");
    }
    if (e.isUpdatePerms())
    {     //If the control has modified permissions; the decimal sum reads as the octal mode
      int decPermissions = 0;
      if (e.isOwnerRead())
      {
         decPermissions = decPermissions + 400;
      }
      if (e.isOwnerWrite())
      {
         decPermissions = decPermissions + 200;
      }
      if (e.isOwnerExecute())
      {
         decPermissions = decPermissions + 100;
      }
      if (e.isSetUID())
      { //Set UID
         decPermissions = decPermissions + 4000;
      }
      if (e.isGroupRead())
      {
         decPermissions = decPermissions + 40;
      }
      if (e.isGroupWrite())
      {
         decPermissions = decPermissions + 20;
      }
      if (e.isGroupExecute())
      {
         decPermissions = decPermissions + 10;
      }
      if (e.isSetGID())
      { //Set GID
         decPermissions = decPermissions + 2000;
      }
      if (e.isOtherRead())
      {
         decPermissions = decPermissions + 4;
      }
      if (e.isOtherWrite())
      {
         decPermissions = decPermissions + 2;
      }
      if (e.isOtherExecute())
      {
         decPermissions = decPermissions + 1;
      }
      if (e.isStickyBit())
      { //sticky bit
         decPermissions = decPermissions + 1000;
      }
      buf.append(CHMOD_COMMAND + " " + decPermissions + " " + " \"" +  path + "\";");
    }

    // mkdir comes first in the line, so the later commands find the new folder. The whole line is
    // judged by a single error flag.
    String cmd = ECHO_BEGIN_COMMAND + ";" + MKDIR_COMMAND + " \"" + path + "\";" + buf.toString() + ECHO_END_COMMAND + ";\n";
    connection.sendCommand(cmd);

    byte[] out = output.takeBytes();
    checkNotBusy(out);

    if (output.hasError()) { //If the output was an error
         throw new java.io.IOException(new String(out));
    }
    } finally {
         output.clear();
       }


  }

    /**
     * Both names are quoted, wrapped in double quotes and sent between the markers; any error
     * output becomes the IOException message.
     */
    public void createLink(String linkName, String linksToPath) throws java.io.IOException {

      try {
        //Escaping quotes in both names

        String escapedLinkName = ShellUtil.quote(linkName);
        String escapedLinkTarget = ShellUtil.quote(linksToPath);

        String cmd = ECHO_BEGIN_COMMAND + ";"
                     + CP_COMMAND + " \"" + escapedLinkName + "\" \"" + escapedLinkTarget + "\";"
                     + ECHO_END_COMMAND + ";\n";

        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError())
        { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
      } finally {
        output.clear();
      }

    }

    public void copyFile(String fileName, String copyToPath, boolean deepCopy) throws java.io.IOException {
      try {

        //Escaping quotes in both names
        String escapedLinkName = ShellUtil.quote(fileName);
        String escapedLinkTarget = ShellUtil.quote(copyToPath);
        String cmd = "";

        // deepCopy picks between the two ln forms; the two names are passed in the given order.
        if (deepCopy) {
          cmd = ECHO_BEGIN_COMMAND + ";ln -s \""
                    + escapedLinkName + "\" \"" + escapedLinkTarget + "\";"
                    + ECHO_END_COMMAND + ";\n";
        } else {
          cmd = ECHO_BEGIN_COMMAND + ";ln -d \""
                  + escapedLinkName + "\" \"" + escapedLinkTarget + "\";"
                  + ECHO_END_COMMAND + ";\n";
        }

        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
      } finally {
        output.clear();
      }

    }

    /**
     * Removes every named path with one rm -f command, quoting each name and wrapping it in double
     * quotes. For example, names a and b with recurse give rm -f -r  "a" "b".
     */
    public void deleteFiles(String[] fileNames, boolean recurse) throws java.io.IOException {
      try {

          StringBuffer rmCommand = new StringBuffer("");
          rmCommand.append(RM_COMMAND);
          if(recurse) {
            rmCommand.append(" -r ");
          }
          // With null or no names, the bare rm -f, plus -r when recursing, is still sent.
          if(fileNames != null && fileNames.length > 0) {
            for(int i = 0; i < fileNames.length; i++) {
              rmCommand.append(" \"").append(ShellUtil.quote(fileNames[i])).append("\"");
            }
          }

          String cmd = ECHO_BEGIN_COMMAND + ";" + rmCommand.toString()+ ";" + ECHO_END_COMMAND + ";\n";

        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
      } finally {
        output.clear();
      }
    }

    //No output means the server is still busy with an earlier request
    private void checkNotBusy(byte[] out) throws IOException {
     if(out == null) {
       throw new IOException("Server busy, please wait a second an retry!");
     }
    }

    /**
     * cd with no argument moves the shell to the user's home directory and pwd prints it. The
     * shell stays there, so later relative listings and sizes run in the home directory; an empty
     * reply is resent by recursion as in resolvePath.
     */
    public String getHomeDirectory()  throws java.io.IOException {


      try{
        String cmd = ECHO_BEGIN_COMMAND + ";" + CD_COMMAND + ";" + PWD_COMMAND + ";" + ECHO_END_COMMAND + ";\n";
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
        //Get the path from the output
        String curDirStr = new String(out);
        int curDirStart = curDirStr.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int curDirEnd = curDirStr.lastIndexOf(END_MARKER) - 1;
        if (curDirStart > curDirEnd)
        {
          output.clear();
          return getHomeDirectory();
        }
        return curDirStr.substring(curDirStart, curDirEnd);
      } finally {
        output.clear();
      }
    }

    /**
     * Asks groups for the user's memberships and returns the space-separated tokens from the first
     * token containing a colon onward.
     */
    public String[] listNames(String user) throws IOException {
      try {
        String cmd = ECHO_BEGIN_COMMAND + ";" + GROUPS_COMMAND + " \""+ShellUtil.quote(user)+"\";" + ECHO_END_COMMAND + ";\n";

        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) //If the output was an error
        {
                throw new java.io.IOException(new String(out));
        }
        String res = new String(out);

        //Get all text between the markers
        String[] groups = StringSplitter.split(res.substring(res.lastIndexOf(BEGIN_MARKER)+BEGIN_MARKER.length()+1, res.lastIndexOf(END_MARKER)-1), " ", -1);
        //Only returning what we need
        boolean start = false;
        //Collects everything from the first entry that has a colon in it
        java.util.ArrayList groupCollection = new java.util.ArrayList();
        // The colon token itself is kept. For example, tokens alice, :, staff, wheel give :,
        // staff, wheel, and with no colon token the result is empty.
        for (int x = 0; x < groups.length; x++) {
             if(groups[x].indexOf(":") != -1) {
                     start =  true;
             }

             if(start) {
                   groupCollection.add(groups[x]);
             }
        }
        return (String[])groupCollection.toArray(new String[0]);
      } finally {
           output.clear();
      }
    }

    /**
     * Locale variables change the wording and date formats that ls and other tools print. Each
     * name is unset with its own command, and a failing one is printed while the loop continues
     * with the rest.
     */
    private void clearLocaleVars()  {
     String[] vars = new String[]{"LANG","LANGUAGE","LC_CTYPE",
                                  "LC_COLLATE","LC_MONETARY","LC_NUMERIC",
                                  "LC_TIME","LC_MESSAGES","LC_ALL","HUMAN_BLOCKS"};

     for(int i = 0; i < vars.length; i++) {

       try {
         unsetVariable(vars[i]);
       } catch(IOException ex) {
         ex.printStackTrace();
       }
     }
    }

    /**
     * The name goes unquoted into the command; clearLocaleVars passes only its fixed names. A busy
     * reply still throws, which the caller prints.
     */
    private void unsetVariable(String varName) throws IOException {
      try {

        String cmd = ECHO_BEGIN_COMMAND + ";" + UNSET_COMMAND +" "+ varName + ";" + ECHO_END_COMMAND + ";\n";

        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) //Errors are ignored here
        {
        }

      } finally {
        output.clear();
      }

    }
    /**
     * Removes any alias for each command name this class sends, so an alias on the server does not
     * change what a command does or prints.
     */
    private void clearAliases() {

      String[] aliases = new String[]{"echo", "pwd", "cd", "ls", "perl","groups","rm",
                                 "mv","touch","mkdir",
                                 "chmod","chgrp","chown","ln",
                                 "cp","du"};


      for(int i = 0; i < aliases.length; i++) {
      try {
        unaliasCommand(aliases[i]);
      } catch(IOException ex) {
        ex.printStackTrace();
      }
    }
  }

    /**
     * unalias fails for a name that has no alias, so an error reply here is read and dropped; only
     * a busy reply throws.
     */
    private void unaliasCommand(String command) throws IOException  {
      try {

        String cmd = ECHO_BEGIN_COMMAND + ";" + UNALIAS_COMMAND +" "+ command + ";" + ECHO_END_COMMAND + ";\n";

        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) //Errors are ignored here
        {
        }

      } finally {
        output.clear();
      }
    }

    /**
     * Probe form of listing, run in the shell's current directory. It throws on an error and also
     * when nothing lies between the markers, so setListener and connect treat an empty reply as a
     * failed mode too.
     */
    public RemoteFileEntry[] listFiles(int mode) throws IOException {
      try {
        // listMode is set before the command is sent. When every probe in setListener or
        // connect fails, the field is left at the last mode tried.
        this.listMode = mode;
        String cmd;
        switch (mode) {
          case 0:
            // The remote shell expands ".* *" into the hidden and visible names. In a folder with
            // no visible names the literal * stays, and the perl script skips it because it ends
            // in "*".
            cmd = ECHO_BEGIN_COMMAND + ";" + PERL_LIST_SCRIPT + " .* *;" + ECHO_END_COMMAND + ";\n";
            break;
          case 1:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_ISO_TIME_COMMAND + " ;" + ECHO_END_COMMAND + ";\n";
            break;
          default:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_LONG_COMMAND + " ;" + ECHO_END_COMMAND + ";\n";
            break;
        }
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
        String res = new String(out);
        int start = res.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int end = res.lastIndexOf(END_MARKER) - 1;
        if (start > end) {
          throw new IOException("Bad Command not sure why not error though");
        }
        String listing = res.substring(start, end);
        // Mode 0 is parsed as the perl tab format; mode 1 as ls output with ISO times (flag true);
        // any other mode as plain ls output.
        switch (mode) {
          case 0:
            return DirListParser.parseTabListing(listing);
          case 1:
            return DirListParser.parseLsListing(listing, true);
          default:
            return DirListParser.parseLsListing(listing, false);
        }
      } finally {
        output.clear();
      }
    }

    /**
     * Lists the shell's current directory with the probed listMode. Unlike the probe, it returns
     * an empty array when nothing lies between the markers.
     */
    public RemoteFileEntry[] listFiles() throws IOException {
      try {
        String cmd;
        switch (this.listMode) {
          case 0:
            cmd = ECHO_BEGIN_COMMAND + ";" + PERL_LIST_SCRIPT + " .* *;" + ECHO_END_COMMAND + ";\n";
            break;
          case 1:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_ISO_TIME_COMMAND + " ;" + ECHO_END_COMMAND + ";\n";
            break;
          default:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_LONG_COMMAND + " ;" + ECHO_END_COMMAND + ";\n";
            break;
        }
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          String res = new String(out);
          if (res != null && res.indexOf("Died at -e line 2.") != -1) {
            // The perl listing failed, retry once with ls
            int oldMode = this.listMode;
            // The retry uses mode 1, ls with ISO times, and restores listMode afterwards, so the
            // fallback covers this call only; if the retry throws, listMode is left at 1.
            this.listMode = 1;
            output.clear();
            RemoteFileEntry[] entries = listFiles();
            this.listMode = oldMode;
            return entries;
          }
          throw new java.io.IOException(new String(out));
        }
        String res = new String(out);
        int start = res.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int end = res.lastIndexOf(END_MARKER) - 1;
        if (start > end) {
          return new RemoteFileEntry[0];
        }
        String listing = res.substring(start, end);
        switch (this.listMode) {
          case 0:
            return DirListParser.parseTabListing(listing);
          case 1:
            return DirListParser.parseLsListing(listing, true);
          default:
            return DirListParser.parseLsListing(listing, false);
        }
      } finally {
        output.clear();
      }
    }

    /**
     * Lists a given folder with the probed mode without moving the shell. An empty reply is resent
     * by recursion with the unquoted path.
     */
    public RemoteFileEntry[] listDirectory(String path) throws IOException {
      try {
        String oldPath = path;
        String escapedPath = ShellUtil.quote(path);
        String cmd;
        switch (listMode) {
          case 0:
            // perl lists what it is given, so it runs inside the folder (a subshell keeps the
            // shell's own folder) on ".* *" as listFiles does.
            cmd = ECHO_BEGIN_COMMAND + ";(" + CD_COMMAND + " \"" + escapedPath + "\" && " + PERL_LIST_SCRIPT + " .* *);" + ECHO_END_COMMAND + ";\n";
            break;
          case 1:
            // ls given a folder lists its contents; the -d forms are kept for single-entry
            // lookups.
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_ISO_TIME_COMMAND + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
          default:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_LONG_COMMAND + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
        }
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
        String res = new String(out);
        int start = res.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int end = res.lastIndexOf(END_MARKER) - 1;
        if (start > end) {
          output.clear();
          return listDirectory(oldPath);
        }
        String listing = res.substring(start, end);
        switch (listMode) {
          case 0:
            return DirListParser.parseTabListing(listing);
          case 1:
            return DirListParser.parseLsListing(listing, true);
          default:
            return DirListParser.parseLsListing(listing, false);
        }
      } finally {
        output.clear();
      }
    }

    /**
     * Sizing probe: it sets sizeMode first, then sizes the shell's current directory ".". Mode 2
     * and above return 0 without sending anything, so that probe cannot fail.
     */
    public long computeTotalSize(int mode) throws IOException {
      try {
        this.sizeMode = mode;
        String cmd;
        switch (mode) {
          case 0:
            cmd = ECHO_BEGIN_COMMAND + ";" + DU_COMMAND + " \".\";" + ECHO_END_COMMAND + ";\n";
            break;
          case 1:
            cmd = ECHO_BEGIN_COMMAND + ";" + PERL_SIZE_SCRIPT + " \".\";" + ECHO_END_COMMAND + ";\n";
            break;
          default:
            return 0L;
        }
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
        String res = new String(out);
        int start = res.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int end = res.lastIndexOf(END_MARKER) - 1;
        // An empty reply is an error here rather than a resend, so a mode that prints nothing
        // fails its probe.
        if (start > end) {
          throw new IOException("Bad Command not sure why not error though");
        }
        String sizes = res.substring(start, end);
        switch (mode) {
          case 0:
          case 1:
            return parseSizeOutput(sizes);
          default:
            return 0L;
        }
      } finally {
        output.clear();
      }
    }

    // Sums the leading number of every line, split on tabs or else on spaces
    private static long parseSizeOutput(String sizes) {
      long total = 0L;
      String[] lines = StringSplitter.split(sizes, "\n", -1);
      for (int i = 0; i < lines.length; i++) {
        String[] columns = StringSplitter.split(lines[i], "\t", -1);
        if (columns.length <= 0) {
          columns = StringSplitter.split(lines[i], " ", -1);
        }
        // Only lines with at least two columns count. For example, "12345<TAB>." splits into 12345
        // and ".", adding 12345; a first column that is not a number is printed and skipped.
        if (columns.length > 1) {
          try {
            total += Long.parseLong(columns[0]);
          } catch (NumberFormatException ex) {
            ex.printStackTrace();
          }
        }
      }
      return total;
    }

    /**
     * Sizes one remote path with the probed sizeMode; any mode other than 0 or 1 returns 0 without
     * sending. An empty reply is resent by recursion, and download relies on this for folders.
     */
    public long sumDirectorySize(String path) throws IOException {
      try {
        String oldPath = path;
        String escapedPath = ShellUtil.quote(path);
        String cmd;
        switch (sizeMode) {
          case 0:
            cmd = ECHO_BEGIN_COMMAND + ";" + DU_COMMAND + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
          case 1:
            cmd = ECHO_BEGIN_COMMAND + ";" + PERL_SIZE_SCRIPT + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
          default:
            return 0L;
        }
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
        String res = new String(out);
        int start = res.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int end = res.lastIndexOf(END_MARKER) - 1;
        if (start > end) {
          output.clear();
          return sumDirectorySize(oldPath);
        }
        String sizes = res.substring(start, end);
        switch (sizeMode) {
          case 0:
          case 1:
            return parseSizeOutput(sizes);
          default:
            return 0L;
        }
      } finally {
        output.clear();
      }
    }

    /**
     * Looks up one path with the probed mode and returns its single entry. In mode 0 the perl stat
     * follows a link with an existing target; in mode 1, ls -H does the same for a link on the
     * command line.
     */
    public RemoteFileEntry getFileInfo(String path) throws IOException {
      try {
        String oldPath = path;
        String escapedPath = ShellUtil.quote(path);
        String cmd;
        switch (listMode) {
          case 0:
            cmd = ECHO_BEGIN_COMMAND + ";" + PERL_LIST_SCRIPT + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
          case 1:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_DIR_DEREF_COMMAND + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
          default:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_DIR_COMMAND + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
        }
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
        String res = new String(out);
        int start = res.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int end = res.lastIndexOf(END_MARKER) - 1;
        // For a name not ending in "*", the perl script's die leaves an error reply, which is
        // thrown above instead.
        if (start > end) { // nothing listed, as perl does for a missing name ending in "*"
          throw new IOException("No such file or directory: '" + oldPath + "'");
        }
        String listing = res.substring(start, end);
        RemoteFileEntry[] entries;
        switch (listMode) {
          case 0:
            entries = DirListParser.parseTabListing(listing);
            break;
          case 1:
            entries = DirListParser.parseLsListing(listing, true);
            break;
          default:
            entries = DirListParser.parseLsListing(listing, false);
            break;
        }
        // A single path is expected to parse into one entry; more than one is refused with the
        // quoted path in the message.
        if (entries.length > 1) {
          throw new IOException("Too many files for '" + escapedPath + "'!");
        }
        return entries[0];
      } finally {
        output.clear();
      }
    }

    /**
     * Same lookup as getFileInfo, except that in mode 1 ls runs without -H, so a symbolic link
     * reports itself instead of its target; modes 0 and other are unchanged.
     */
    public RemoteFileEntry getFileInfoByName(String path) throws IOException {
      try {
        String oldPath = path;
        String escapedPath = ShellUtil.quote(path);
        String cmd;
        switch (listMode) {
          case 0:
            cmd = ECHO_BEGIN_COMMAND + ";" + PERL_LIST_SCRIPT + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
          case 1:
            // -d lists a folder itself, not its contents; a link is listed as itself.
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_DIR_ISO_TIME_COMMAND + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
          default:
            cmd = ECHO_BEGIN_COMMAND + ";" + LIST_DIR_COMMAND + " \"" + escapedPath + "\";" + ECHO_END_COMMAND + ";\n";
            break;
        }
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
        String res = new String(out);
        int start = res.lastIndexOf(BEGIN_MARKER) + BEGIN_MARKER.length() + 1;
        int end = res.lastIndexOf(END_MARKER) - 1;
        if (start > end) { // nothing listed, as perl does for a missing name ending in "*"
          throw new IOException("No such file or directory: '" + oldPath + "'");
        }
        String listing = res.substring(start, end);
        RemoteFileEntry[] entries;
        switch (listMode) {
          case 0:
            entries = DirListParser.parseTabListing(listing);
            break;
          case 1:
            entries = DirListParser.parseLsListing(listing, true);
            break;
          default:
            entries = DirListParser.parseLsListing(listing, false);
            break;
        }
        if (entries.length > 1) {
          throw new IOException("Too many files for '" + escapedPath + "'!");
        }
        return entries[0];
      } finally {
        output.clear();
      }
    }

    /**
     * Renames without overwriting, so an existing target makes the call fail.
     */
    public void rename(String fileName, String newName) throws IOException {
      renameFile(fileName, newName, false);
    }

    /**
     * Moves fileName to newName with mv -f. When overwrite is false, the target is checked first
     * and an existing one stops the call with a message that shows the quoted name.
     */
    public void renameFile(String fileName, String newName, boolean overwrite) throws IOException {
      try {
        String escapedName = ShellUtil.quote(fileName);
        String escapedNewName = ShellUtil.quote(newName);
        if (!overwrite) {
          boolean exists = false;
          // Existence is probed with getFileInfo, and any IOException from it, including a busy or
          // error reply, counts as the target being absent. getFileInfo clears the buffer itself,
          // so the mv starts on an empty buffer.
          try {
            getFileInfo(newName);
            exists = true;
          } catch (IOException ex) {
          }
          if (exists) {
            StringBuffer msg = new StringBuffer();
            msg.append("Cannot rename \n'");
            msg.append(escapedNewName);
            msg.append("':\n A file with the name specified already exists. Specify a different file name.");
            throw new IOException(msg.toString());
          }
        }
        String cmd = ECHO_BEGIN_COMMAND + ";" + MV_COMMAND + " \"" + escapedName + "\" \"" + escapedNewName + "\";"
                     + ECHO_END_COMMAND + ";\n";
        connection.sendCommand(cmd);

        byte[] out = output.takeBytes();
        checkNotBusy(out);

        if (output.hasError()) { //If the output was an error
          throw new java.io.IOException(new String(out));
        }
      } finally {
        output.clear();
      }
    }

    /**
     * Connects with fixed or given settings, lists the current directory and prints a few resolved
     * paths and the working directory as a manual check.
     */
    public static void runSelfTest(String[] args) {
      RemoteFileOperations ops = new RemoteFileOperations(null);
      ConnectionSession settings = new ConnectionSession();
      // Protocol version 0 is not 1, so createProtocol builds ScpV2Protocol; the stored list mode
      // 3 maps back to list mode 1.
      settings.setProtocolVersion(new Double(0.0));
      settings.setListMode(new Double(3.0));
      settings.setBufferSize(new Double(4.0));
      // args: host port user password (the built-in values otherwise)
      boolean given = args != null && args.length == 4;
      settings.setHostOrIp(given ? args[0] : "192.168.1.11");
      // The port text is parsed by the Double constructor, and createTransferConfig truncates it
      // with intValue, so "22.0" becomes 22.
      settings.setPort(new Double(given ? args[1] : "22.0"));
      settings.setCipher(new Double(0.0));
      settings.setUser(given ? args[2] : "test");
      settings.setPassword(given ? args[3] : "test");
      try {
        ops.connect(settings);
        ops.listFiles();
        System.out.println(ops.resolvePath("/home/jboss/server/default/"));
        System.out.println(ops.getCurrentDirectory());
        ops.changeDirectory("/home/sampleuser");
        System.out.println(ops.resolvePath("/home/sampleuser"));
        System.out.println(ops.resolvePath("/home/nosuchuser"));
      } catch (Throwable t) {
        t.printStackTrace();
        // Any failure prints its stack trace and ends the process with status 0.
        System.exit(0);
      }
    }

}
