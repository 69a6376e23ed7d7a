package com.evveno.util;

import java.io.IOException;

/**
 * Receiver of the bytes written to a ConnectableOutputStream.
 */
public interface ByteSink {

    void write(int b) throws IOException;

    void write(byte[] data, int offset, int count) throws IOException;

    void flush();

    void close();
}
