/*
 * Checks that DigestBase, chosen by algorithm name, gives known MD4, RIPEMD-160 and MD5 hashes,
 * and that digest() leaves it ready for a new message.
 */
package com.evveno.crypto.algorithms;

import static org.junit.Assert.assertEquals;

import java.util.HexFormat;

import org.junit.Test;

public class DigestBaseTest {
    /**
     * One update, then digest, formatted as lowercase hex.
     */
    private static String hash(String name, String msg) {
        DigestBase d = new DigestBase(name);
        d.update(msg.getBytes());
        return HexFormat.of().formatHex(d.digest());
    }

    /**
     * 80 bytes, ten repeats of "1234567890", longer than one 64-byte block.
     */
    private static final String DIGITS =
        "12345678901234567890123456789012345678901234567890123456789012345678901234567890";

    @Test
    public void md4Vectors() {
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hash("MD4", "abc"));
        assertEquals("e33b4ddc9c38f2199c3e7b164fcc0536", hash("MD4", DIGITS));
    }

    @Test
    public void ripemd160Vectors() {
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hash("RIPEMD160", "abc"));
        assertEquals("9b752e45573d4b39f4dbd3323cab82bf63326bfb", hash("RIPEMD160", DIGITS));
    }

    @Test
    public void md5AndDigestIsReusable() {
        DigestBase d = new DigestBase("MD5");
        d.update("abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormat.of().formatHex(d.digest()));
        // After digest() the state starts over, so hashing "abc" again gives the same value and
        // not the hash of "abcabc".
        d.update("abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormat.of().formatHex(d.digest()));
    }
}
