/*
 * Reads come from the PipeBuffer that this stream shares with its writer, and so do available and
 * close. A zero-length read returns 0 without calling the buffer, as InputStream's contract asks.
 */
package com.evveno.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading end of a PipeBuffer.
 */
public class PipeInputStream extends InputStream {

    private final PipeBuffer buffer;

    public PipeInputStream(PipeBuffer buffer) {
        this.buffer = buffer;
    }

    public int read() throws IOException {
        return buffer.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return len == 0 ? 0 : buffer.read(b, off, len);
    }

    public int available() {
        return buffer.available();
    }

    public void close() {
        buffer.close();
    }
}
