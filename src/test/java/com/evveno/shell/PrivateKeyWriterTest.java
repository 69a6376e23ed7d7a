/*
 * Round-trips an RSA private key through PrivateKeyWriter's SSH-1 identity file: a 768-bit key is
 * generated, written under a passphrase with comment me, read back and compared on its private
 * exponent, first prime and CRT coefficient. Reading with another passphrase must throw
 * IOException, and the public key line must read as bit length, exponent 65537, modulus and
 * comment.
 */
package com.evveno.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evveno.crypto.keys.KeyPairBuilder;
import com.evveno.crypto.keys.params.PrivateKeyParams;
import com.evveno.security.core.RandomBytesStream;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrivateKeyWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ssh1IdentityRoundTripAndWrongPassphrase() throws Exception {
        KeyPairBuilder b = KeyPairBuilder.forAlgorithm("RSA");
        b.init(768, new RandomBytesStream());
        PrivateKeyParams key = (PrivateKeyParams) b.build().getPrivateKey();
        File f = tmp.newFile();
        PrivateKeyWriter.write(new RandomBytesStream(), key, "secret", f.getPath(), "me");
        PrivateKeyParams back = PrivateKeyWriter.read(f.getPath(), "secret");
        assertEquals(key.getPrivateExponent(), back.getPrivateExponent());
        assertEquals(key.getPrimeP(), back.getPrimeP());
        assertEquals(key.getCrtCoefficient(), back.getCrtCoefficient());
        try {
            PrivateKeyWriter.read(f.getPath(), "wrong");
            fail("wrong passphrase accepted");
        } catch (IOException expected) {
        }
        // Expects 65537 as the public exponent of the generated key.
        assertEquals(key.getModulus().bitLength() + " 65537 " + key.getModulus() + " me",
                     new PublicKeyFile("", "me", key.getPublicValue(), key.getParams()).toString());
    }
}
