/*
 * Hands KeyVerifier a hand-built DSA signature blob with arbitrary r and s, and passes only if
 * verify returns false or throws HostKeyException.
 */
package com.evveno.util;

import static org.junit.Assert.assertFalse;

import com.evveno.kex.HostKeyException;

import org.junit.Test;

public class KeyVerifierTest {
    @Test
    public void forgedLicenceSignatureIsRefused() throws Exception {
        KeyVerifier v = new KeyVerifier("DSA");
        // an ssh-dss blob with a made-up r and s
        byte[] blob = new byte[4 + 7 + 4 + 40];
        blob[3] = 7;
        System.arraycopy("ssh-dss".getBytes(), 0, blob, 4, 7);
        // Index 14 is the low byte of the second length field (bytes 11 to 14), so 40 signature
        // bytes follow, filling indexes 15 to 54.
        blob[14] = 40;
        for (int i = 0; i < 40; i++) {
            blob[15 + i] = (byte) (i + 1);
        }
        try {
            assertFalse(v.verify("1.0", "kex", "sig", "20260101", null,
                                 new String(ByteCodec.encode(blob))));
        } catch (HostKeyException refused) {
        }
    }
}
