/*
 * Checks that removing one host from KnownHosts and saving to a file leaves another host whose
 * address begins with the same characters.
 */
package com.evveno.kex;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KnownHostsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void replacingAHostKeepsHostsThatOnlyStartAlike() throws Exception {
        String text = "192.168.1.1 ssh-rsa AAAA1\n192.168.1.10 ssh-rsa AAAA2\n";
        KnownHosts db = new KnownHosts(new ByteArrayInputStream(text.getBytes()), "none");
        db.removeHost("192.168.1.1");
        File f = tmp.newFile();
        db.saveToFile(f);
        // Only an exact host match is removed, and the other line is written back unchanged.
        assertEquals("192.168.1.10 ssh-rsa AAAA2\n", new String(Files.readAllBytes(f.toPath())));
    }
}
