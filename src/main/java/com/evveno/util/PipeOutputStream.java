package com.evveno.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writing end of a PipeBuffer; closing it ends the stream for the reader.
 */
public class PipeOutputStream extends OutputStream {

    private final PipeBuffer buffer;

    public PipeOutputStream(PipeBuffer buffer) {
        this.buffer = buffer;
    }

    public void write(int b) throws IOException {
        buffer.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        buffer.write(b, off, len);
    }

    public void close() {
        buffer.close();
    }
}
