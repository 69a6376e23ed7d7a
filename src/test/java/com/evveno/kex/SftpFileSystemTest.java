/*
 * Drives SftpFileSystem against a running SSH server. It covers host key checks, password and
 * public-key login, uploads and downloads, directory and permission changes, listing, renaming,
 * recursive delete, and two cipher and compression pairs. Each test first probes the port and is
 * skipped when nothing listens. setUp points user.home at a fresh temporary folder so the
 * known-hosts file starts empty, and tearDown restores it.
 */
package com.evveno.kex;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.evveno.crypto.keys.GeneratedKeyPair;
import com.evveno.crypto.keys.KeyPairBuilder;
import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.remote.CopyParams;
import com.evveno.redbird.remote.DialogPrompter;
import com.evveno.redbird.remote.RemoteFileEntry;
import com.evveno.redbird.remote.TransferJob;
import com.evveno.shell.AuthException;
import com.evveno.util.ArcFourRandom;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SftpFileSystem against the local OpenSSH test host (scripts/sshd-test-host.sh start), driven
 * as SCPClient.doConnection0 and the workers drive it. Skipped when the host is not up.
 */
public class SftpFileSystemTest {

    static final String HOST = "127.0.0.1";
    /**
     * The server port, user, password and authorized_keys path can each be overridden through
     * setting.
     */
    public static final int PORT = Integer.parseInt(setting("port", "2222"));
    public static final String USER = setting("user", "redbird");
    public static final String PASSWORD = setting("password", "redbird-test");
    static final String AUTHORIZED_KEYS = setting("authorized_keys", "/tmp/redbird-sshd/authorized_keys");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String oldHome;
    /**
     * Not final: one test sets it to null so later connects build an SftpFileSystem with no
     * prompter.
     */
    private Prompter prompter = new Prompter();

    /**
     * The system property "redbird.ssh.<name>" comes first, then the environment variable
     * "REDBIRD_SSH_<NAME>", then the fallback. For example, "port" reads redbird.ssh.port, then
     * REDBIRD_SSH_PORT, then "2222".
     */
    static String setting(String name, String fallback) {
        String v = System.getProperty("redbird.ssh." + name, System.getenv("REDBIRD_SSH_" + name.toUpperCase()));
        return v != null ? v : fallback;
    }

    /** Answers host key questions with answer and records them. */
    static class Prompter extends DialogPrompter {
        final List<String> questions = new ArrayList<String>();
        /**
         * The reply to every confirm call, so a test can refuse a changed host key.
         */
        boolean answer = true;

        Prompter() {
            super(null);
        }

        public boolean confirm(String question) {
            questions.add(question);
            return answer;
        }

        public void display(String message) {
        }

        /**
         * Always picks choice 0.
         */
        public int askChoice(String text, int defaultValue) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        try {
            // Only checks that something accepts connections; the socket is closed at once.
            new Socket(HOST, PORT).close();
        } catch (IOException e) {
            // An assumption that fails marks the test skipped, not failed.
            assumeTrue("no SSH test host on " + HOST + ":" + PORT, false);
        }
        oldHome = System.getProperty("user.home");
        // Known-hosts data is kept under user.home, so each test starts with none on record.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when setUp stops at the assumption, and then oldHome is still
        // null.
        if (oldHome != null) System.setProperty("user.home", oldHome);
    }

    /**
     * Returns the index of the row whose first column equals name. That index is how
     * ConnectionSession stores the algorithm choice; an unknown name throws.
     */
    private static int row(String[][] table, String name) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0].equals(name)) return i;
        }
        throw new IllegalArgumentException(name);
    }

    private SftpFileSystem connect(String cipher, int compression, String password, String keyFile) throws IOException {
        ConnectionSession cs = new ConnectionSession();
        cs.setHostOrIp(HOST);
        cs.setPort(Double.valueOf(PORT));
        cs.setUser(USER);
        cs.setPassword(password);
        cs.setProtocol(Double.valueOf(1));
        // Auth type 0 goes with password login and 1 with a key file.
        cs.setAuthType(Double.valueOf(keyFile == null ? 0 : 1));
        cs.setIdentityFile(keyFile);
        // Offers exactly one cipher and one MAC, so the session must use them.
        cs.setCiphers(new Double[] {Double.valueOf(row(SessionProperties.ENCRYPTION_ALGORITHMS, cipher))});
        cs.setMacs(new Double[] {Double.valueOf(row(SessionProperties.MAC_ALGORITHMS, "hmac-sha1"))});
        cs.setCompression(Double.valueOf(compression));
        SftpFileSystem fs = new SftpFileSystem(prompter);
        fs.connect(cs);
        return fs;
    }

    @Test
    public void passwordLoginStoresAndChecksTheHostKey() throws Exception {
        SftpFileSystem fs = connect("aes128-ctr", 0, PASSWORD, null);
        assertTrue(fs.isConnected());
        // With no known hosts yet, the only question asked is whether to accept the new key.
        assertEquals(1, prompter.questions.size());
        assertTrue(prompter.questions.get(0).contains("can't be established"));
        assertTrue(fs.getServerIdentification().startsWith("SSH-2.0-OpenSSH"));
        assertTrue(fs.getSessionProperties().contains("aes128-ctr"));
        fs.disconnect();
        assertFalse(fs.isConnected());
        File known = new File(System.getProperty("user.home"), ".redbird/known_hosts2");
        // The accepted key is written under user.home, starting with the host and its key type.
        assertTrue(new String(Files.readAllBytes(known.toPath())).startsWith(HOST + " ssh-rsa "));

        prompter.questions.clear();
        connect("aes128-ctr", 0, PASSWORD, null).disconnect();
        // The stored key now matches, so nothing is asked.
        assertEquals(0, prompter.questions.size());

        // another key on record for this host: reported, and refused when the user says no
        GeneratedKeyPair other = generate("RSA");
        // Overwrites the file with a freshly generated RSA key for the same host, so the server's
        // real key no longer matches.
        FileWriter w = new FileWriter(known);
        w.write(HOST + " " + new HostKeyParser(other.getPublicKey(), "", "other").toKeyString(false) + "\n");
        w.close();
        // The user refuses the changed key, and connect must throw.
        prompter.answer = false;
        try {
            connect("aes128-ctr", 0, PASSWORD, null);
            fail("changed host key accepted");
        } catch (IOException expected) {
            assertTrue(prompter.questions.get(0).contains("POSSIBLE DNS SPOOFING"));
        }
        // with no prompter (SftpFileSystem(null)) the changed key is refused too
        prompter = null;
        try {
            connect("aes128-ctr", 0, PASSWORD, null);
            fail("changed host key accepted without a prompter");
        } catch (IOException expected) {
        }
    }

    @Test
    public void wrongPasswordIsAnAuthException() throws Exception {
        // Connect throws before its result is assigned, so fs stays the unconnected object made
        // here.
        SftpFileSystem fs = new SftpFileSystem(prompter);
        try {
            fs = connect("aes128-ctr", 0, "not-" + PASSWORD, null);
            fail("login with a wrong password");
        } catch (AuthException expected) {
            assertFalse(fs.isConnected());
        }
    }

    private static GeneratedKeyPair generate(String algorithm) throws Exception {
        KeyPairBuilder b = KeyPairBuilder.forAlgorithm(algorithm);
        // 1024-bit keys seeded from ArcFourRandom.
        b.init(1024, new ArcFourRandom());
        return b.build();
    }

    @Test
    public void publicKeyLoginWithGeneratedKeys() throws Exception {
        File authorized = new File(AUTHORIZED_KEYS);
        // Skipped where the server's authorized_keys file cannot be written.
        assumeTrue("cannot install keys in " + authorized, authorized.canWrite());
        for (String algorithm : new String[] {"RSA", "DSA"}) {
            GeneratedKeyPair pair = generate(algorithm);
            String keyFile = new File(tmp.getRoot(), algorithm).getPath();
            // The key file is encrypted with "secret", the same string connect is given below
            // along with the key file.
            new EncryptedKeyWriter(pair, "", "test").write(keyFile, new ArcFourRandom(), "secret");
            // Opened for appending, so the keys of earlier runs stay in place.
            FileWriter w = new FileWriter(authorized, true);
            w.write(new HostKeyParser(pair.getPublicKey(), "", "test").toKeyString(false) + "\n");
            w.close();
            SftpFileSystem fs = connect("aes128-ctr", 0, "secret", keyFile);
            assertTrue(algorithm, fs.isConnected());
            fs.disconnect();
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Seeded with the size, so a given size always gives the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    private static TransferJob job(String name, int type, File localDir, String remoteDir) {
        TransferJob job = new TransferJob();
        job.fileName = name;
        job.type = type;
        job.localDirectory = localDir.getPath();
        job.remoteDirectory = remoteDir;
        // Default copy options with no file list.
        job.options = new CopyParams(new String[0], false, false);
        return job;
    }

    /** Uploads a file into remoteDir and downloads it again; the contents must match. */
    private void roundTrip(SftpFileSystem fs, String remoteDir, int size) throws Exception {
        File up = tmp.newFolder();
        File down = tmp.newFolder();
        byte[] data = randomBytes(size);
        Files.write(new File(up, "a.bin").toPath(), data);
        // The test uses job type 4 for a single file and 6 for the folder upload.
        fs.upload(job("a.bin", 4, up, remoteDir), null);
        fs.download(job("a.bin", 4, down, remoteDir), null);
        assertArrayEquals(data, Files.readAllBytes(new File(down, "a.bin").toPath()));
    }

    @Test
    public void fileJobsOnTheServer() throws Exception {
        SftpFileSystem fs = connect("aes128-ctr", 0, PASSWORD, null);
        String home = fs.getHomeDirectory();
        assertTrue(home.startsWith("/"));
        fs.changeDirectory(home);
        // A name that is new on each run, so runs do not clash on the server.
        String name = "rb-" + System.nanoTime();
        String dir = home + "/" + name;
        // The setters grant owner rwx and read for group and others; the server must report them
        // for the new folder as drwxr--r--.
        RemoteFileEntry folder = new RemoteFileEntry("-rwxr--r--", "", "", "", "", new Date(), true);
        folder.setOwnerRead(true);
        folder.setOwnerWrite(true);
        folder.setOwnerExecute(true);
        folder.setGroupRead(true);
        folder.setOtherRead(true);
        fs.createDirectory(name, folder);
        assertEquals("drwxr--r--", fs.getFileInfo(dir).getModeString());

        // 100000 bytes take many SFTP packets.
        roundTrip(fs, dir, 100000);
        File local = tmp.newFolder();
        new File(local, "sub").mkdir();
        Files.write(new File(local, "sub/b.txt").toPath(), "hello".getBytes());
        TransferJob sub = job("sub", 6, local, dir);
        sub.options = new CopyParams(new String[0], false, false, true, true, false, true, false, false, false, false, false, false, false, false);
        fs.upload(sub, null);

        fs.changeDirectory(dir);
        RemoteFileEntry[] list = fs.listFiles();
        // Only a.bin and the uploaded folder sub are expected, so the listing leaves out "." and
        // "..".
        assertEquals(2, list.length);
        for (int i = 0; i < list.length; i++) {
            assertEquals(USER, list[i].getOwner());
            if (list[i].getFileName().equals("a.bin")) assertEquals("100000", list[i].getSize());
        }
        // rw-r----- reaches the uploaded folder after its contents
        RemoteFileEntry subEntry = fs.getFileInfoByName("sub");
        assertEquals("drw-r-----", subEntry.getModeString().substring(0, 10));
        // Without execute on the folder the owner could not reach b.txt inside it to download it.
        subEntry.setOwnerExecute(true);
        fs.setAttributes("sub", subEntry);
        File down = tmp.newFolder();
        fs.download(job("b.txt", 4, down, dir + "/sub"), null);
        assertEquals("hello", new String(Files.readAllBytes(new File(down, "b.txt").toPath())));

        RemoteFileEntry file = fs.getFileInfo(dir + "/a.bin");
        file.setOwnerExecute(true);
        fs.setAttributes("a.bin", file);
        // The added owner execute must appear while the rest of the mode stays as it was.
        assertEquals("-rwxr--r--", fs.getFileInfoByName("a.bin").getModeString().substring(0, 10));
        fs.rename("a.bin", "c.bin");
        assertEquals("100000", fs.getFileInfo(dir + "/c.bin").getSize());
        // At least the 100000 bytes of c.bin plus the 5 bytes of "hello".
        assertTrue(fs.sumDirectorySize(dir) >= 100005);

        fs.changeDirectory(home);
        // The recursive delete also removes sub and its file.
        fs.deleteFiles(new String[] {dir}, true);
        assertEquals(home, fs.getCurrentDirectory()); // the walk through dir/sub does not move it
        try {
            // A path that no longer exists must raise an IOException.
            fs.getFileInfo(dir);
            fail("folder still there");
        } catch (IOException expected) {
        }
        fs.disconnect();
    }

    @Test
    public void transfersWithTheTreesCipherAndWithZlib() throws Exception {
        // Paired by index: 3des-cbc with no compression, then aes128-ctr with zlib level 6.
        String[] ciphers = {"3des-cbc", "aes128-ctr"};
        int[] compression = {0, 6};
        for (int i = 0; i < ciphers.length; i++) {
            SftpFileSystem fs = connect(ciphers[i], compression[i], PASSWORD, null);
            // The first pass checks for the cipher name and the second for zlib.
            assertTrue(fs.getSessionProperties().contains(i == 0 ? "3des-cbc" : "zlib"));
            roundTrip(fs, fs.getHomeDirectory(), 70000);
            // Removes the uploaded file so the home folder is left as it was.
            fs.deleteFiles(new String[] {fs.getHomeDirectory() + "/a.bin"}, true);
            fs.disconnect();
        }
    }
}
