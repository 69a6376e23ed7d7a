/*
 * Checks that copy() on an MD4 or RIPEMD-160 digest carries its byte count and any partly filled
 * block.
 */
package com.evveno.digest;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DigestCopyTest {
    @Test
    public void copyKeepsCountAndBufferedBytes() {
        AbstractDigest[] ds = { new Md4(), new RipeMd160() };
        // 70 bytes fill one 64-byte block and leave 6 bytes buffered, which the copy must keep.
        byte[] head = new byte[70], tail = "rest".getBytes();
        for (AbstractDigest d : ds) {
            d.update(head, 0, head.length);
            AbstractDigest c = d.copy();
            d.update(tail, 0, tail.length);
            c.update(tail, 0, tail.length);
            // The digest name labels any failure.
            assertArrayEquals(d.getName(), d.digest(), c.digest());
        }
    }
}
