/*
 * Generates RSA and DSA key pairs, then writes the private key encrypted and the public key in
 * key-file form. It reads both back, signs through HostKeyInfo and checks the signature blob with
 * HostKeyInfo and with the JDK. When ssh-keygen is installed, it must accept both files.
 */
package com.evveno.kex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.evveno.crypto.keys.GeneratedKeyPair;
import com.evveno.crypto.keys.KeyPairBuilder;
import com.evveno.security.core.KeyPair;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.interfaces.RSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HostKeyFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The same bytes are signed and verified throughout.
     */
    private static final byte[] DATA = "session id and request".getBytes();

    /** Generates, signs through HostKeyInfo, checks the signature with the JDK, round trips files. */
    private void roundTrip(String alg, int bits, String jdkAlg) throws Exception {
        KeyPairBuilder b = KeyPairBuilder.forAlgorithm(alg);
        b.init(bits, new RandomBytesStream());
        GeneratedKeyPair pair = b.build();
        // Separate temporary files for the private and public key, deleted by the TemporaryFolder
        // rule.
        File priv = tmp.newFile(), pub = tmp.newFile();
        new EncryptedKeyWriter(pair, "v", "c").write(priv.getPath(), new RandomBytesStream(), "pass phrase");
        // The public key is saved with the comment "me@host".
        new HostKeyParser(pair.getPublicKey(), "", "me@host").save(pub.getPath(), false);

        // The passphrase must match the one used to write the file.
        KeyPair back = EncryptedKeyWriter.read(priv.getPath(), "pass phrase");
        HostKeyParser parsed = new HostKeyParser();
        parsed.parse(new ByteArrayInputStream(Files.readAllBytes(pub.toPath())));
        // The HostKeyInfo is built from the key type and public key read back from the file, so a
        // fault in writing or parsing shows up here.
        HostKeyInfo info = HostKeyInfo.forType(parsed.getKeyType());
        info.setPublicKey(parsed.getPublicKey());
        byte[] blob = info.sign(back.getPrivate(), DATA);
        // Decoding the encoded public key must give a key that still verifies.
        assertTrue(HostKeyInfo.decode(info.getEncoded()).verify(blob, DATA));
        assertFalse(info.verify(blob, "other data".getBytes()));

        // the raw signature inside the blob is what the JDK makes for ssh-rsa / ssh-dss
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        // The blob holds two length-prefixed strings: the key type, then the raw signature.
        assertEquals(parsed.getKeyType(), new String(HostKeyInfo.readString(in)));
        byte[] raw = HostKeyInfo.readString(in);
        Signature jdk = Signature.getInstance(jdkAlg);
        // The JDK key is rebuilt from the parsed public key, so both sides verify against the same
        // numbers.
        jdk.initVerify(KeyFactory.getInstance(alg).generatePublic(jdkSpec(info)));
        jdk.update(DATA);
        assertTrue(jdk.verify(raw));
        // a signature whose second half (DSA s) is zero is refused, not a crash
        byte[] bad = blob.clone();
        // Zeroes the last raw.length/2 bytes of the blob, which are the end of the raw signature.
        // For DSA in r||s form that is all of s; for RSA it is the low half of the signature.
        java.util.Arrays.fill(bad, bad.length - raw.length / 2, bad.length, (byte) 0);
        assertFalse(info.verify(bad, DATA));

        // A wrong passphrase must fail with an IOException, not yield a key.
        try {
            EncryptedKeyWriter.read(priv.getPath(), "wrong");
            fail("wrong passphrase accepted");
        } catch (IOException expected) {
        }
        sshKeygenAccepts(pub, priv, bits);
    }

    /**
     * Any key that is not an RSAPublicKey is taken to be DSA.
     */
    private static java.security.spec.KeySpec jdkSpec(HostKeyInfo info) {
        if (info.getHostKey() instanceof RSAPublicKey) {
            RSAPublicKey r = (RSAPublicKey) info.getHostKey();
            return new RSAPublicKeySpec(r.getModulus(), r.getPublicExponent());
        }
        com.evveno.crypto.algorithms.DsaPublicKey d = (com.evveno.crypto.algorithms.DsaPublicKey) info.getHostKey();
        return new DSAPublicKeySpec(d.getPublicValue(), d.getP(), d.getQ(), d.getG());
    }

    private static void sshKeygenAccepts(File pub, File priv, int bits) throws Exception {
        // Skips the rest of the test, rather than failing it, where ssh-keygen is not installed.
        assumeTrue(new File("/usr/bin/ssh-keygen").canExecute());
        // "ssh-keygen -l" prints a fingerprint line starting with the bit count and "SHA256:".
        Process p = new ProcessBuilder("ssh-keygen", "-l", "-f", pub.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.startsWith(bits + " SHA256:"));
        // Leaves the private key readable by its owner only, since ssh-keygen refuses a private
        // key file that others can read.
        priv.setReadable(false, false);
        priv.setReadable(true, true);
        // "-y" prints the public key derived from the decrypted private key.
        p = new ProcessBuilder("ssh-keygen", "-y", "-P", "pass phrase", "-f", priv.getPath()).redirectErrorStream(true).start();
        out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        // Only the key type and base64 fields are compared, because the comment in the output may
        // differ from the .pub file.
        assertTrue(out, new String(Files.readAllBytes(pub.toPath())).startsWith(out.trim().split(" ")[0] + " " + out.trim().split(" ")[1]));
    }

    @Test
    public void rsaKeyPairSignsWritesAndReadsBack() throws Exception {
        // SHA1withRSA yields the raw signature that ssh-rsa carries.
        roundTrip("RSA", 1024, "SHA1withRSA");
    }

    @Test
    public void dsaKeyPairSignsWritesAndReadsBack() throws Exception {
        // The P1363 form is r and s as fixed-width numbers side by side, not DER, matching the
        // ssh-dss raw signature.
        roundTrip("DSA", 1024, "SHA1withDSAinP1363Format");
    }

    @Test
    public void unknownKeyTypeIsRefused() throws Exception {
        try {
            // A type with no HostKeyInfo must raise KeyNotFoundException.
            HostKeyInfo.forType("ssh-ed25519");
            fail();
        } catch (KeyNotFoundException expected) {
        }
    }
}
