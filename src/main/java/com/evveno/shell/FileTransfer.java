package com.evveno.shell;

import com.evveno.redbird.remote.CopyParams;
import com.evveno.util.PathPatternMatcher;
import com.evveno.util.ShellUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Copies files and folders with SCP over a fresh login of its protocol: "scp -f" on the server
 * sends to us (start), "scp -t" receives from us (startUpload).
 */
public class FileTransfer {

  /** The protocol of this transfer; closeTransfer releases and clears it. */
  public TransferProtocol protocol;

  private final HostSettings conf;
  private final File localDir;
  private TransferProgress progress = null;
  volatile boolean disconnected = false;
  /** The text-mode name patterns (CopyParams.getTransferModes) of the running upload. */
  private String[] textModes = null;

  /**
   * The owner (the RemoteFileOperations), the remote directory and the two flags are kept by the
   * caller; the paths given to start and
   * startUpload are complete.
   */
  public FileTransfer(Object owner, TransferProtocol protocol, TransferConfig conf, File localDir,
                      String remoteDir, boolean recursive, boolean verbose) {
    this.protocol = protocol;
    this.conf = conf;
    this.localDir = localDir;
  }

  public void setProgressListener(TransferProgress progress) {
    this.progress = progress;
  }

  public boolean wasDisconnected() {
    return disconnected;
  }

  /**
   * Downloads remotePath (a file or a folder) into the local directory as localName. A file whose
   * name matches a pattern of transferModes is saved with the local line ends.
   */
  public void start(String localName, String remotePath, String[] transferModes, int permissions,
                    int fileNameModification, boolean preserveTimes, String illegalChars) throws IOException {
    TransferProtocol.Channel ch = open("scp -r -f " + (preserveTimes ? "-p " : "") + "\"" + ShellUtil.quote(remotePath) + "\"");
    InputStream in = ch.getInputStream();
    OutputStream out = ch.getOutputStream();
    ArrayList dirs = new ArrayList();
    File dir = localDir;
    long[] times = null;
    boolean first = true;
    out.write(0);
    while (true) {
      int c = in.read();
      if (c < 0) {
        break;
      }
      String line = readLine(in);
      if (c == 1 || c == 2) {
        throw new IOException("scp: " + line);
      }
      if (c == 'T') {
        String[] timeFields = line.split(" ");
        times = new long[] {Long.parseLong(timeFields[0]), Long.parseLong(timeFields[2])};
      } else if (c == 'C' || c == 'D') {
        String[] header = line.split(" ", 3);
        int mode = Integer.parseInt(header[0], 8);
        // The top entry takes the name asked for; entries below keep theirs.
        File target = new File(dir, first ? localName : header[2]);
        first = false;
        if (c == 'D') {
          target.mkdirs();
          dirs.add(new Object[] {dir, times});
          dir = target;
        } else {
          out.write(0);
          receiveFile(in, target, Long.parseLong(header[1]));
          if (in.read() != 0) {
            throw new IOException("scp: transfer of " + target + " failed");
          }
          if (isText(target.getName(), transferModes)) {
            Files.write(target.toPath(), lineEnds(Files.readAllBytes(target.toPath()), false));
          }
          setTimes(target, times);
        }
        setMode(target, mode);
        times = null;
      } else if (c == 'E') {
        Object[] top = (Object[]) dirs.remove(dirs.size() - 1);
        setTimes(dir, (long[]) top[1]);
        dir = (File) top[0];
      } else {
        throw new IOException("scp: unexpected " + (char) c + line);
      }
      out.write(0);
    }
    finish(ch);
  }

  /** Uploads the local file or folder fileName into remoteDir. */
  public void startUpload(String fileName, String remoteDir, int permissions, CopyParams options) throws IOException {
    File local = new File(localDir, fileName);
    boolean preserve = options != null && options.isPreserveTimestamp();
    textModes = options == null ? null : options.getTransferModes();
    TransferProtocol.Channel ch = open("scp -t " + (local.isDirectory() ? "-r " : "") + (preserve ? "-p " : "")
        + "\"" + ShellUtil.quote(remoteDir) + "\"");
    InputStream in = ch.getInputStream();
    OutputStream out = ch.getOutputStream();
    checkAck(in);
    send(local, in, out, preserve, options);
    ch.sendEof();
    finish(ch);
  }

  private void send(File f, InputStream in, OutputStream out, boolean preserve, CopyParams options) throws IOException {
    if (preserve) {
      long t = f.lastModified() / 1000;
      out.write(("T" + t + " 0 " + t + " 0\n").getBytes());
      checkAck(in);
    }
    int mode = options != null && options.isUpdatePerms() ? modeOf(options)
        : (f.isDirectory() || f.canExecute() ? 0755 : 0644);
    if (f.isDirectory()) {
      out.write(("D" + String.format("%04o", mode) + " 0 " + f.getName() + "\n").getBytes("UTF-8"));
      checkAck(in);
      File[] children = f.listFiles();
      for (int i = 0; children != null && i < children.length; i++) {
        send(children[i], in, out, preserve, null);
      }
      out.write("E\n".getBytes());
      checkAck(in);
      return;
    }
    byte[] text = isText(f.getName(), textModes) ? lineEnds(Files.readAllBytes(f.toPath()), true) : null;
    long size = text != null ? text.length : f.length();
    out.write(("C" + String.format("%04o", mode) + " " + size + " " + f.getName() + "\n").getBytes("UTF-8"));
    checkAck(in);
    byte[] buf = new byte[conf.getBufferSize()];
    InputStream fin = text != null ? new ByteArrayInputStream(text) : new FileInputStream(f);
    try {
      long left = size;
      while (left > 0) {
        int n = fin.read(buf, 0, (int) Math.min(buf.length, left));
        if (n < 0) {
          throw new IOException(f + " shrank while copying");
        }
        out.write(buf, 0, n);
        left -= n;
        if (progress != null) {
          progress.add(n);
        }
      }
    } finally {
      fin.close();
    }
    out.write(0);
    checkAck(in);
    if (progress != null) {
      progress.fileDone();
    }
  }

  /** Text mode: the name matches one of the patterns (e.g. "*.txt", ".htaccess"; "*" for all). */
  public static boolean isText(String name, String[] patterns) {
    for (int i = 0; patterns != null && i < patterns.length; i++) {
      if (PathPatternMatcher.matchPath(patterns[i], name, false)) {
        return true;
      }
    }
    return false;
  }

  /** Line ends of a text file: CRLF goes to the server as LF; LF is saved as the local line end. */
  public static byte[] lineEnds(byte[] data, boolean upload) throws IOException {
    String s = new String(data, "ISO-8859-1");
    return (upload ? s.replace("\r\n", "\n") : s.replace("\n", System.lineSeparator())).getBytes("ISO-8859-1");
  }

  private static int modeOf(CopyParams options) {
    return (options.isOwnerRead() ? CopyParams.OWNER_READ_BIT : 0)
        | (options.isOwnerWrite() ? CopyParams.OWNER_WRITE_BIT : 0)
        | (options.isOwnerExecute() ? CopyParams.OWNER_EXEC_BIT : 0)
        | (options.isGroupRead() ? CopyParams.GROUP_READ_BIT : 0)
        | (options.isGroupWrite() ? CopyParams.GROUP_WRITE_BIT : 0)
        | (options.isGroupExecute() ? CopyParams.GROUP_EXEC_BIT : 0)
        | (options.isOtherRead() ? CopyParams.OTHER_READ_BIT : 0)
        | (options.isOtherWrite() ? CopyParams.OTHER_WRITE_BIT : 0)
        | (options.isOtherExecute() ? CopyParams.OTHER_EXEC_BIT : 0);
  }

  private void receiveFile(InputStream in, File target, long size) throws IOException {
    byte[] buf = new byte[conf.getBufferSize()];
    FileOutputStream fout = new FileOutputStream(target);
    try {
      long left = size;
      while (left > 0) {
        int n = in.read(buf, 0, (int) Math.min(buf.length, left));
        if (n < 0) {
          throw new IOException("Connection closed while copying " + target);
        }
        fout.write(buf, 0, n);
        left -= n;
        if (progress != null) {
          progress.add(n);
        }
      }
    } finally {
      fout.close();
    }
    if (progress != null) {
      progress.fileDone();
    }
  }

  private TransferProtocol.Channel open(String command) throws IOException {
    protocol.setTimeout(0); // a group reuses the protocol that closeTransfer left at 1 ms
    TransferProtocol.Channel ch = protocol.connect(conf);
    if (progress != null) {
      progress.start();
    }
    ch.exec(command);
    return ch;
  }

  /** Waits for the remote scp to end and fails on a non-zero exit. */
  private void finish(TransferProtocol.Channel ch) throws IOException {
    InputStream in = ch.getInputStream();
    while (in.read() >= 0) {
      // scp prints nothing more; wait for the end of the session
    }
    if (progress != null) {
      progress.stop();
    }
    if (ch.exitStatus > 0) {
      throw new IOException("scp exited with status " + ch.exitStatus);
    }
  }

  private static void checkAck(InputStream in) throws IOException {
    int c = in.read();
    if (c == 0) {
      return;
    }
    throw new IOException(c < 0 ? "scp: connection closed" : "scp: " + readLine(in));
  }

  private static String readLine(InputStream in) throws IOException {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0 && c != '\n') {
      b.write(c);
    }
    return b.toString("UTF-8");
  }

  private static void setTimes(File f, long[] times) {
    if (times != null) {
      f.setLastModified(times[0] * 1000L);
    }
  }

  private static void setMode(File f, int mode) {
    f.setExecutable((mode & 0100) != 0, (mode & 011) == 0);
  }
}
