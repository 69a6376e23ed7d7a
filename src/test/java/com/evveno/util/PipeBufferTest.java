/*
 * Writes 100000 seeded random bytes into a PipeBuffer in one call and reads them back through its
 * input stream, expecting identical bytes.
 */
package com.evveno.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.DataInputStream;
import org.junit.Test;

public class PipeBufferTest {

    @Test
    public void oneWriteLargerThanTheGrowthStepArrivesWhole() throws Exception {
        PipeBuffer pipe = new PipeBuffer();
        byte[] data = new byte[100000];
        new java.util.Random(1).nextBytes(data);
        pipe.getOutputStream().write(data, 0, data.length);
        byte[] back = new byte[data.length];
        // readFully keeps reading until the array is full.
        new DataInputStream(pipe.getInputStream()).readFully(back);
        assertArrayEquals(data, back);
    }
}
