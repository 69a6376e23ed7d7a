package com.evveno.redbird;

import static com.evveno.redbird.ConnectionWorkerTest.*;
import static org.junit.Assert.*;

import com.evveno.redbird.remote.RemoteFileSystem;
import com.evveno.shell.RemoteFileOperationsTest;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Jobs 8-14 and 21 through the window's own actions, dialogs and workers, over SFTP (the OpenSSH
 * test host on 127.0.0.1:2222) and SCP (the SSH-1 stand-in). The connection is put in place behind
 * the licence check by ConnectionWorkerTest.BehindLicence (run under xvfb).
 */
public class PanesTransfersTest {
    @ClassRule
    public static Timeout limit = Timeout.seconds(300);
    static String userHome;
    static File home;
    static SCPClient c;
    static Process standIn;
    static int standInPort;
    static File standInHome;

    @BeforeClass
    public static void setUp() throws Exception {
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("redbird-home").toFile().getCanonicalFile();
        System.setProperty("user.home", home.getPath());
        c = new BehindLicence();
        standInHome = Files.createTempDirectory("ssh1-home").toFile().getCanonicalFile();
        int[] port = new int[1];
        standIn = RemoteFileOperationsTest.standIn(standInHome, port);
        standInPort = port[0];
    }

    @AfterClass
    public static void tearDown() throws Exception {
        standIn.destroy();
        standIn.waitFor(10, TimeUnit.SECONDS);
        System.setProperty("user.home", userHome);
    }

    static Object field(String name) throws Exception {
        Field f = SCPClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(c);
    }

    /** Connects through the connect worker, answering the SFTP host key question as a user does. */
    static RemoteFileSystem connect(boolean sftp) throws Exception {
        c.setCurrentConnection(sftp ? session(1, PORT, USER, PASSWORD) : session(0, standInPort, "tester", "secret"));
        c.doConnection();
        if (sftp)
            answer(c, "ConfirmQuestionYesNoDialog", null, null, null, "btn_YES");
        assertEquals("connected", status(c, "connected"));
        idle();
        return c.getFileSystem();
    }

    static List<String> rows(String table) {
        List<String> names = new ArrayList<String>();
        Object[] items = c.getItems(c.find(table));
        for (int i = 0; i < items.length; i++) {
            names.add(c.getString(c.getItem(items[i], 0), "text"));
        }
        return names;
    }

    static void select(String table, String... names) {
        Object[] items = c.getItems(c.find(table));
        for (int i = 0; i < items.length; i++) {
            c.setBoolean(items[i], "selected", Arrays.asList(names).contains(c.getString(c.getItem(items[i], 0), "text")));
        }
    }

    /** Waits until the pane workers are done, as a user waits before the next click; callers first wait for the action's effect. */
    /** No pane worker runs, for longer than a status-worker period. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            await("pane workers done", () -> !LocalCMDProcessWorker.running && !RemoteCMDProcessWorker.running);
            Thread.sleep(600);
        }
    }

    /** Runs a pane action and returns the dialog it put into the named field. */
    static Object dialog(Runnable action, String name) throws Exception {
        Object before = field(name);
        action.run();
        await(name, () -> {
            try {
                return field(name) != before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        idle();
        return field(name);
    }

    static void goLocal(File dir) throws Exception {
        c.setString(c.find("localDirTextfeild"), "text", dir.getPath());
        c.gotoLocalPath();
        await("local pane in " + dir, () -> dir.getPath().equals(c.getActiveLocalPath()));
        idle();
    }

    /** A new remote folder through its dialog; the remote pane is then shown in it. */
    static File newRemoteFolder(String remoteHome, String name) throws Exception {
        Object d = dialog(() -> c.newFolderRemoteAction(), "createFolderRemoteDialog");
        c.setString(c.find("newFolderNameTF"), "text", name);
        ((CreateNewFolderRemoteDialog) d).closeOK();
        await("folder " + name, () -> new File(remoteHome, name).isDirectory());
        idle();
        c.setString(c.find("remoteDirTextfeild"), "text", remoteHome + "/" + name);
        c.gotoRemotePath();
        await("remote pane in " + name, () -> (remoteHome + "/" + name).equals(c.getActiveRemotePath()));
        idle();
        return new File(remoteHome, name);
    }

    @Test
    public void sftpUploadInTextModePropertiesAndDelete() throws Exception {
        sshd();
        RemoteFileSystem fs = connect(true);
        File remote = new File(fs.getHomeDirectory(), "rb-test-" + System.nanoTime());
        try {
            File local = new File(home, "sftp");
            new File(local, "dir1").mkdirs();
            Files.write(new File(local, "a.txt").toPath(), "one\r\ntwo\r\n".getBytes());
            byte[] bin = new byte[50000];
            new Random(1).nextBytes(bin);
            Files.write(new File(local, "b.bin").toPath(), bin);
            Files.write(new File(local, "dir1/c.txt").toPath(), "three\r\n".getBytes());
            newRemoteFolder(fs.getHomeDirectory(), remote.getName());
            goLocal(local);

            // upload: automatic mode sends *.txt as text (CRLF -> LF), the rest as binary
            select("localTable", "a.txt", "b.bin", "dir1");
            c.fileCopyLocalAction();
            ((ConfirmFileCopyLocalDialog) field("confirmCopyLocalDialog")).closeOK();
            await("uploaded", () -> new File(remote, "dir1/c.txt").exists() && c.getItems(c.find("uploadsTable")).length == 0);
            assertEquals("one\ntwo\n", new String(Files.readAllBytes(new File(remote, "a.txt").toPath())));
            assertArrayEquals(bin, Files.readAllBytes(new File(remote, "b.bin").toPath()));
            assertEquals("three\n", new String(Files.readAllBytes(new File(remote, "dir1/c.txt").toPath())));
            await("remote rows", () -> rows("remoteTable").containsAll(Arrays.asList("a.txt", "b.bin", "dir1")));
            idle();

            // properties: rename and chmod
            select("remoteTable", "b.bin");
            FilePropsRemoteDialog props = (FilePropsRemoteDialog) dialog(() -> c.filePropertiesRemoteAction(), "filePropsRemoteDialog");
            await("size known", () -> c.getBoolean(c.find("btn_OK"), "enabled"));
            c.setString(c.find("fileNameTF"), "text", "renamed.bin");
            c.setBoolean(c.find("changePermsCB"), "selected", true);
            c.setBoolean(c.find("groupWriteCB"), "selected", true);
            c.setBoolean(c.find("otherExecuteCB"), "selected", true);
            props.closeOK();
            File renamed = new File(remote, "renamed.bin");
            await("renamed", () -> renamed.exists());
            assertEquals("rw-rw-r-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(renamed.toPath())));
            await("renamed row", () -> rows("remoteTable").contains("renamed.bin"));
            idle();

            // download into the folder typed in the copy dialog, not the local pane's
            File typed = new File(home, "typed");
            typed.mkdirs();
            select("remoteTable", "renamed.bin");
            c.fileCopyRemoteAction();
            c.setString(c.find("copyCBTo"), "text", typed.getPath());
            ((ConfirmFileCopyRemoteDialog) field("confirmCopyRemoteDialog")).closeOK();
            await("downloaded", () -> new File(typed, "renamed.bin").length() == bin.length && c.getItems(c.find("downloadsTable")).length == 0);
            assertFalse(new File(local, "renamed.bin").exists());
            idle();

            // delete a file and a folder
            select("remoteTable", "a.txt", "dir1");
            idle();
            ((ConfirmFileDeleteRemoteDialog) dialog(() -> c.fileDeleteRemoteAction(), "confirmDeleteRemoteDialog")).closeOK();
            await("deleted", () -> !new File(remote, "a.txt").exists() && !new File(remote, "dir1").exists());
            await("rows after delete", () -> rows("remoteTable").equals(Arrays.asList("renamed.bin")));
        } finally {
            try {
                if (remote.exists())
                    fs.deleteFiles(new String[] { remote.getPath() }, true);
            } finally {
                c.doDisconnect();
            }
        }
    }

    @Test
    public void scpMoveBothWaysDeleteLocalAndKeys() throws Exception {
        RemoteFileSystem fs = connect(false);
        try {
            File local = new File(home, "scp");
            new File(local, "dir1").mkdirs();
            Files.write(new File(local, "m.txt").toPath(), "move\r\n".getBytes());
            Files.write(new File(local, "dir1/d.bin").toPath(), new byte[3000]);
            File remote = newRemoteFolder(fs.getHomeDirectory(), "moves");
            goLocal(local);

            // move up (text mode for m.txt): gone here, there with LF
            select("localTable", "m.txt", "dir1");
            c.fileMoveLocalAction();
            ((ConfirmFileMoveLocalDialog) field("confirmMoveLocalDialog")).closeOK();
            await("moved up", () -> new File(remote, "dir1/d.bin").length() == 3000 && !new File(local, "dir1").exists());
            assertFalse(new File(local, "m.txt").exists());
            assertEquals("move\n", new String(Files.readAllBytes(new File(remote, "m.txt").toPath())));
            await("rows after move up", () -> rows("remoteTable").containsAll(Arrays.asList("m.txt", "dir1")) && rows("localTable").isEmpty());
            idle();

            // move back down
            select("remoteTable", "dir1");
            c.fileMoveRemoteAction();
            ((ConfirmFileMoveRemoteDialog) field("confirmMoveRemoteDialog")).closeOK();
            await("moved down", () -> new File(local, "dir1/d.bin").length() == 3000 && !new File(remote, "dir1").exists());
            await("rows after move down", () -> rows("localTable").equals(Arrays.asList("dir1")) && rows("remoteTable").equals(Arrays.asList("m.txt")));
            idle();

            // Ctrl+N and F5 in the local table, Backspace goes up
            Object made = dialog(() -> c.inputHandler.onEvent(new KeyEvent(c, 401, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_N, (char) 14),
                    null, null, c.find("localTable")), "createFolderLocalDialog");
            c.setString(c.find("newFolderNameTF"), "text", "made");
            ((CreateNewFolderLocalDialog) made).closeOK();
            await("made", () -> new File(local, "made").isDirectory());
            idle();
            Files.write(new File(local, "new.txt").toPath(), new byte[1]);
            c.inputHandler.onEvent(new KeyEvent(c, 401, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED), null, null, c.find("localTable"));
            await("F5 lists the new files", () -> rows("localTable").containsAll(Arrays.asList("made", "new.txt")));
            idle();

            // delete locally; a link in dir1 to "made" is removed, not followed
            Files.write(new File(local, "made/keep.txt").toPath(), new byte[1]);
            Files.createSymbolicLink(new File(local, "dir1/link").toPath(), new File(local, "made").toPath());
            select("localTable", "dir1", "new.txt");
            idle();
            ((ConfirmFileDeleteLocalDialog) dialog(() -> c.fileDeleteLocalAction(), "confirmDeleteLocalDialog")).closeOK();
            await("deleted locally", () -> !new File(local, "dir1").exists() && !new File(local, "new.txt").exists());
            assertTrue(new File(local, "made/keep.txt").exists());
            await("local rows after delete", () -> rows("localTable").equals(Arrays.asList("made")));
            idle();

            c.inputHandler.onEvent(new KeyEvent(c, 401, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'), null, null, c.find("localTable"));
            await("Backspace goes up", () -> home.getPath().equals(c.getActiveLocalPath()));
        } finally {
            c.doDisconnect();
        }
    }
}
