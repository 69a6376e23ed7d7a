/*
 * Runs RemoteFileOperations against real servers: an SSH-1 server script started once for the
 * class as a separate Java process serving a canonical temporary folder, and an SSH-2 host when
 * something accepts connections on local port 2222. Tests connect with a ConnectionSession, create
 * files directly in the served folder and check what listing, transfer, rename, attribute and
 * delete calls see or leave on disk. The shared port, process and home are set in startStandIn and
 * read by connect and job, so those helpers work only after it has run.
 */
package com.evveno.shell;

import static org.junit.Assert.*;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.remote.CopyParams;
import com.evveno.redbird.remote.RemoteFileEntry;
import com.evveno.redbird.remote.TransferJob;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import com.evveno.redbird.remote.DialogPrompter;
import java.net.Socket;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "SCP (SSH 1)" path as SCPClient.doConnection0 drives it, against the SSH-1 stand-in
 * (stubs/ssh1-server) serving a temporary folder.
 */
public class RemoteFileOperationsTest {

  static Process server;
  static int port;
  static File home;

  @BeforeClass
  public static void startStandIn() throws Exception {
    // Canonical, so the path matches the home folder the server reports, which loginHomeAndListing
    // compares exactly.
    home = Files.createTempDirectory("ssh1-home").toFile().getCanonicalFile();
    int[] p = new int[1];
    server = standIn(home, p);
    port = p[0];
  }

  /** Starts the SSH-1 stand-in (tester/secret) serving home; port[0] gets the port it prints as "PORT n". */
  public static Process standIn(File home, int[] port) throws IOException {
    // Runs the server's single source file on this test class path with port 0, user tester,
    // password secret and the served folder; its error output goes to this process's.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
        "stubs/ssh1-server/Ssh1StandIn.java", "0", "tester", "secret", home.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // The first output line has the form PORT n; substring(5) drops PORT and the space, e.g. PORT
    // 40123 gives 40123.
    port[0] = Integer.parseInt(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine().substring(5));
    return p;
  }

  @AfterClass
  public static void stopStandIn() {
    server.destroy();
  }

  /** cipher: the SSH-1 cipher index of the session dialog (0 blowfish, 1 3des, ...). */
  static RemoteFileOperations connect(String password, int cipher) throws IOException {
    ConnectionSession cs = new ConnectionSession();
    cs.setProtocolVersion(Double.valueOf(1));
    cs.setHostOrIp("127.0.0.1");
    cs.setPort(Double.valueOf(port));
    cs.setUser("tester");
    cs.setPassword(password);
    cs.setCipher(Double.valueOf(cipher));
    // Built without a prompter; the SSH-2 test passes one that accepts every question.
    RemoteFileOperations ops = new RemoteFileOperations(null);
    ops.connect(cs);
    return ops;
  }

  static Date afternoon() throws Exception {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-06-15 15:42:10");
  }

  @Test
  public void loginHomeAndListing() throws Exception {
    try {
      // A wrong password must fail as AuthException, before any files exist.
      connect("wrong", 0);
      fail("wrong password accepted");
    } catch (AuthException expected) {
    }
    Files.write(new File(home, "five.txt").toPath(), "12345".getBytes());
    // A fixed time with whole seconds, so the listed date can equal afternoon() exactly.
    new File(home, "five.txt").setLastModified(afternoon().getTime());
    new File(home, "folder").mkdir();
    Files.write(new File(home, "folder/inner.txt").toPath(), "1".getBytes());
    RemoteFileOperations ops = connect("secret", 0);
    try {
      assertTrue(ops.isConnected());
      assertEquals(home.getPath(), ops.getHomeDirectory());
      assertTrue(ops.getServerIdentification().startsWith("SSH-1.5"));
      RemoteFileEntry[] list = ops.listFiles();
      RemoteFileEntry five = find(list, "five.txt");
      assertEquals("5", five.getSize());
      // The server process runs as this JVM's user, so the files it serves belong to user.name.
      assertEquals(System.getProperty("user.name"), five.getOwner());
      assertEquals(afternoon(), five.getModifiedDate());
      assertTrue(find(list, "folder").isDirectory());
      // a folder's contents in the perl list mode, its own entry in the ls one
      find(ops.listDirectory("folder"), "inner.txt");
      ops.listFiles(1);
      assertTrue(ops.getFileInfoByName("folder").isDirectory());
    } finally {
      // Called twice: a second disconnect on a closed connection must not throw.
      ops.disconnect();
      ops.disconnect();
    }
    assertFalse(ops.isConnected());
    // An object that never connected has no last error.
    assertNull(new RemoteFileOperations(null).getLastError());
  }

  static RemoteFileEntry find(RemoteFileEntry[] list, String name) {
    for (int i = 0; i < list.length; i++) {
      if (name.equals(list[i].getFileName())) {
        return list[i];
      }
    }
    // Fails the test with the missing name instead of returning null.
    throw new AssertionError(name + " not listed");
  }

  static TransferJob job(File localDir, String name) {
    TransferJob job = new TransferJob();
    // An upload or download of fileName between localDirectory and the served folder, with the
    // overwrite flag set; tests change remoteDirectory when the server's home differs.
    job.type = 4;
    job.fileName = name;
    job.localDirectory = localDir.getPath();
    job.remoteDirectory = home.getPath();
    job.options = new CopyParams(new String[0], true, false);
    return job;
  }

  @Test
  public void uploadAndDownloadKeepContentAndTimes() throws Exception {
    File local = Files.createTempDirectory("ssh1-local").toFile();
    byte[] data = new byte[100000];
    // A seeded 100000-byte payload, so any dropped or reordered block breaks the array compare.
    new Random(7).nextBytes(data);
    File up = new File(local, "data.bin");
    Files.write(up.toPath(), data);
    up.setLastModified(afternoon().getTime());
    // Cipher index 1 here, while the login test uses 0.
    RemoteFileOperations ops = connect("secret", 1);
    try {
      ops.upload(job(local, "data.bin"), null);
      File remote = new File(home, "data.bin");
      assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
      assertEquals(afternoon().getTime(), remote.lastModified());

      up.delete();
      TransferJob down = job(local, "data.bin");
      // download must rewrite the deleted local file and count every byte in transferred.
      ops.download(down, null);
      assertArrayEquals(data, Files.readAllBytes(up.toPath()));
      assertEquals(afternoon().getTime(), up.lastModified());
      assertEquals(data.length, down.transferred);

      // moving a folder up removes it here, but not what a link in it points at
      File outside = Files.createTempDirectory("ssh1-outside").toFile();
      Files.write(new File(outside, "keep.txt").toPath(), data);
      new File(local, "tree").mkdir();
      // A link inside tree pointing at a folder outside it, whose file must survive the move.
      Files.createSymbolicLink(new File(local, "tree/link").toPath(), outside.toPath());
      ops.moveToRemote(job(local, "tree"), null);
      assertFalse(new File(local, "tree").exists());
      assertTrue(new File(outside, "keep.txt").exists());

      // touch -t through setAttributes keeps the afternoon hour
      remote.setLastModified(0);
      RemoteFileEntry e = ops.getFileInfo("data.bin");
      e.setModifiedDate(afternoon());
      ops.setAttributes("data.bin", e);
      assertEquals(afternoon().getTime(), remote.lastModified());
    } finally {
      ops.disconnect();
    }
  }

  @Test(timeout = 60000)
  public void folderOperations() throws Exception {
    RemoteFileOperations ops = connect("secret", 1);
    try {
      // The permission flags below give rwxr--r--, the exact mode createDirectory must give the
      // new folder.
      RemoteFileEntry dir = new RemoteFileEntry("-rwxr--r--", "", "", "", "", new Date(), true);
      dir.setOwnerRead(true);
      dir.setOwnerWrite(true);
      dir.setOwnerExecute(true);
      dir.setGroupRead(true);
      dir.setOtherRead(true);
      ops.createDirectory("made", dir);
      assertEquals("rwxr--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(home, "made").toPath())));
      Files.write(new File(home, "made/a").toPath(), new byte[3000]);
      // Names with $ and, after the rename, * check that shell-special characters reach the file
      // system unchanged.
      Files.write(new File(home, "made/b$1").toPath(), new byte[1000]);

      ops.rename("made", "moved");
      assertTrue(new File(home, "moved/a").exists());
      try {
        // Renaming onto an existing name must fail rather than overwrite b$1.
        ops.rename("moved/a", "moved/b$1");
        fail("rename over an existing name");
      } catch (IOException expected) {
      }
      ops.rename("moved/b$1", "moved/c*"); // perl lists nothing for the free name
      assertTrue(new File(home, "moved/c*").exists());

      RemoteFileEntry a = ops.getFileInfo("moved/a");
      a.setOwnerExecute(true);
      ops.setAttributes("moved/a", a);
      assertTrue(new File(home, "moved/a").canExecute());

      // At least the 4000 bytes of the two files, since the folder entries may add to the sum.
      assertTrue(ops.sumDirectorySize("moved") >= 4000);
      // The folder still holds two files, and this call with true removes it completely.
      ops.deleteFiles(new String[] {"moved"}, true);
      assertFalse(new File(home, "moved").exists());
      try {
        ops.changeDirectory("moved");
        fail("cd into a removed folder");
      } catch (IOException expected) {
      }
    } finally {
      ops.disconnect();
    }
  }

  /** The same path over SSH-2 (ScpV2Protocol) against the OpenSSH test host of scripts/sshd-test-host.sh. */
  @Test
  public void sameShellPathOverSsh2() throws Exception {
    try {
      // Only a probe: when nothing listens on port 2222 the test is skipped instead of failed.
      new Socket("127.0.0.1", 2222).close();
    } catch (IOException e) {
      Assume.assumeNoException(e);
    }
    String userHome = System.getProperty("user.home");
    File local = Files.createTempDirectory("ssh2-local").toFile();
    // So anything the SSH-2 connection writes under user.home lands in a temporary folder,
    // restored in the outer finally.
    System.setProperty("user.home", local.getPath());
    try {
      ConnectionSession cs = new ConnectionSession();
      cs.setProtocolVersion(Double.valueOf(2));
      cs.setHostOrIp("127.0.0.1");
      cs.setPort(Double.valueOf(2222));
      cs.setUser("redbird");
      cs.setPassword("redbird-test");
      // Accepts every question and discards every message, so the connection never waits on a
      // window.
      RemoteFileOperations ops = new RemoteFileOperations(new DialogPrompter(null) {
        public boolean confirm(String question) {
          return true;
        }

        public void display(String message) {
        }
      });
      ops.connect(cs);
      try {
        Files.write(new File(local, "v2.txt").toPath(), "over ssh-2".getBytes());
        TransferJob job = job(local, "v2.txt");
        job.remoteDirectory = ops.getHomeDirectory();
        ops.upload(job, null);
        // 10 is the byte length of the uploaded text.
        assertEquals("10", find(ops.listFiles(), "v2.txt").getSize());
        ops.deleteFiles(new String[] {"v2.txt"}, false);
        // standard error may lag behind the end marker: a missing folder still fails in its own call
        for (int i = 0; i < 20; i++) {
          try {
            ops.resolvePath("/no-such-folder");
            fail("resolved a missing folder");
          } catch (IOException expected) {
          }
          try {
            ops.changeDirectory("/no-such-folder");
            fail("cd into a missing folder");
          } catch (IOException expected) {
          }
          // A failed resolve or cd must leave the current directory at the home the job used.
          assertEquals(job.remoteDirectory, ops.getCurrentDirectory());
        }
      } finally {
        ops.disconnect();
      }
    } finally {
      // Restored even when connecting fails, so later tests see the real home.
      System.setProperty("user.home", userHome);
    }
  }
}
