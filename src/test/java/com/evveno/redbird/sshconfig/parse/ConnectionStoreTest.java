/*
 * Tests ConnectionStore as a persistent session list kept in .redbird/redbird.conf under a
 * temporary user.home made for each test. Each test starts from an empty in-memory store, reset
 * through reflection, so a later getEntries has to read the file; the round-trip test uses this to
 * imitate restarts after saving, editing and deleting. Other tests alter the stored contents to
 * check that loading refuses them, and feed malformed serialized records to validateData to check
 * that each error quotes the bad value.
 */
package com.evveno.redbird.sshconfig.parse;

import static org.junit.Assert.*;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.shell.AccessDeniedException;
import com.evveno.util.EncryptedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionStoreTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * Saved for each test so the After method can put back the JVM's own home.
     */
    private String oldHome;

    @Before
    public void pointHome() throws Exception {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        forgetMemory();
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    /** What a new start has: an empty map, so everything must come from the file. */
    private static void forgetMemory() throws Exception {
        // Replaces the static entries map and sets nextId to 0, so putEntry with -1 hands out ids
        // 0, 1 and so on as a fresh start would.
        Field f = ConnectionStore.class.getDeclaredField("entries");
        f.setAccessible(true);
        f.set(null, new TreeMap());
        f = ConnectionStore.class.getDeclaredField("nextId");
        f.setAccessible(true);
        f.setInt(null, 0);
    }

    private static ConnectionSession session(String label, String host, int protocol) {
        ConnectionSession s = new ConnectionSession();
        s.setLabel(label);
        s.setHostOrIp(host);
        // Every numeric field is a Double; the password holds a space, so the round trip also
        // checks that it survives storage whole.
        s.setPort(new Double(22));
        s.setUser("alice");
        s.setProtocol(new Double(protocol));
        s.setCompression(new Double(6));
        s.setAuthType(new Double(0));
        s.setPassword("s3cret pass");
        return s;
    }

    private static File confFile() {
        return new File(System.getProperty("user.home"), ".redbird/redbird.conf");
    }

    @Test
    public void sessionsSurviveARestartAndCanBeEditedAndDeleted() throws Exception {
        ConnectionSession ssh1 = session("My Server", "host1.example.org", 0);
        ssh1.setCipher(new Double(1));
        ConnectionSession ssh2 = session("Second", "10.0.0.7", 1);
        ssh2.setPort(new Double(2222));
        ssh2.setCiphers(new Double[] {new Double(2), new Double(30)});
        ssh2.setMacs(new Double[] {new Double(0), new Double(1)});
        ssh2.setAuthType(new Double(1));
        ssh2.setIdentityFile("/home/alice/.ssh/id dsa");
        // Key -1 asks for a new id: the two sessions get 0 and 1, in this order.
        ConnectionStore.putEntry(new Integer(-1), ssh1);
        ConnectionStore.putEntry(new Integer(-1), ssh2);
        assertTrue(confFile().length() > 0);

        // Imitates a restart: with the map empty, getEntries must load from the file.
        forgetMemory();
        TreeMap loaded = ConnectionStore.getEntries();
        assertEquals(2, loaded.size());
        ConnectionSession a = (ConnectionSession) loaded.get(new Integer(0));
        ConnectionSession b = (ConnectionSession) loaded.get(new Integer(1));
        assertEquals("My Server", a.getLabel());
        assertEquals("host1.example.org", a.getHostOrIp());
        assertEquals(22, a.getPort().intValue());
        assertEquals("alice", a.getUser());
        assertEquals(0, a.getProtocol().intValue());
        // Protocol 0 is read back as protocol version 1 and cipher index 1 as 3des, while b, saved
        // with protocol 1, reads as version 2.
        assertEquals(1, a.getProtocolVersion().intValue());
        assertEquals("3des", a.getCipherName());
        assertEquals(6, a.getCompression().intValue());
        assertEquals("s3cret pass", a.getPassword());
        // An identity file never set loads as an empty string, not null.
        assertEquals("", a.getIdentityFile());
        assertEquals("Second", b.getLabel());
        assertEquals("10.0.0.7", b.getHostOrIp());
        assertEquals(2222, b.getPort().intValue());
        assertEquals(2, b.getProtocolVersion().intValue());
        assertEquals(Arrays.asList(new Double(2), new Double(30)), Arrays.asList(b.getCiphers()));
        assertEquals(Arrays.asList(new Double(0), new Double(1)), Arrays.asList(b.getMacs()));
        assertEquals(1, b.getAuthType().intValue());
        assertEquals("/home/alice/.ssh/id dsa", b.getIdentityFile());

        // edit one (saved again: the label must not gain a layer of encoding), delete the other
        b.setHostOrIp("server-b.lan");
        ConnectionStore.putEntry(new Integer(1), b);
        // After id 0 is removed the next load renumbers, so the remaining session comes back under
        // id 0.
        ConnectionStore.removeEntry(new Integer(0));
        forgetMemory();
        loaded = ConnectionStore.getEntries();
        assertEquals(1, loaded.size());
        ConnectionSession only = (ConnectionSession) loaded.get(new Integer(0));
        assertEquals("Second", only.getLabel());
        assertEquals("server-b.lan", only.getHostOrIp());
    }

    @Test
    public void tamperedFileIsRefused() throws Exception {
        ConnectionStore.putEntry(new Integer(-1), session("Tamper me", "host", 1));
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(confFile())) {
            p.load(in);
        }
        char[] c = p.getProperty(EncryptedProperties.CONTENTS_KEY).toCharArray();
        // Sets one character of the stored contents to A or B, whichever it is not, so the
        // contents always change.
        c[40] = c[40] == 'A' ? 'B' : 'A';   // a byte well past the length prefix
        p.setProperty(EncryptedProperties.CONTENTS_KEY, new String(c));
        try (FileOutputStream out = new FileOutputStream(confFile())) {
            p.store(out, null);
        }
        try (FileInputStream in = new FileInputStream(confFile())) {
            // Loading directly must throw AccessDeniedException once the contents no longer match.
            EncryptedProperties.load(in, "PLACEHOLDER_KEY!");
            fail("tampered file accepted");
        } catch (AccessDeniedException expected) {
        }
        forgetMemory();
        try {
            ConnectionStore.getEntries();
            fail("tampered file loaded");
        } catch (IOException expected) {
            assertEquals("Access denied", expected.getMessage());
        }
    }

    @Test
    public void badValuesAreReportedNotThrown() throws Exception {
        // Each bad record comes from a valid one by a single replace: a port with a letter, a host
        // name with an underscore and a bang, and a cipher list with an unclosed parenthesis;
        // found[i] is the text the error must quote.
        String record = session("Bad", "host", 1).serialize();
        String[] bad = {record.replace(",22,", ",22x,"), record.replace("{host,", "{bad_host!,"),
                record.replace(",1,(),", ",1,(1/2,")};
        String[] found = {"22x", "bad_host!", "(1/2"};
        for (int i = 0; i < bad.length; i++) {
            try {
                ConnectionStore.validateData(bad[i]);
                fail("accepted: " + bad[i]);
            } catch (IOException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(found[i]));
            }
        }
        ConnectionStore.validateData(record.replace(",(),6,", ",(0,6,"));   // a mac with one parenthesis changes nothing
        assertTrue(new ConnectionSession().toString().contains("Cipher: null"));
        // A parser over empty input, used only to call its checks directly; errors must stay empty
        // after an IPv4 address and a host name pass and 8022 parses to a Double.
        ConfigParserActions cpa = new ConfigParserActions(new GrammarTables(),
                new ConfigTokens(new ConfigLexer(), new com.evveno.dictionary.StringScanner("")));
        assertEquals("192.168.1.10", cpa.checkHostOrIp("192.168.1.10"));
        assertEquals("my-host.example.org", cpa.checkHostOrIp("my-host.example.org"));
        assertEquals(new Double(8022), cpa.parseNumber("8022"));
        assertEquals(0, cpa.errors.length());
    }
}
