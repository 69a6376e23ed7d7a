/*
 * Wraps an already connected Socket. Bytes written through getOutputStream are buffered before
 * they reach the socket. Whoever moves the packets calls incoming and outgoing so that the
 * listener can inspect each packet, for example to trace it.
 */
package com.evveno.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connected socket with buffered streams; every packet passed through it is shown to the
 * PacketListener, if one is set.
 */
public class SocketWrapper {

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private PacketListener listener;

    public SocketWrapper(Socket socket, PacketListener listener) throws IOException {
        this.socket = socket;
        this.listener = listener;
        this.in = socket.getInputStream();
        // With a 36000-byte buffer, written data goes out on the socket only when the stream is
        // flushed or the buffer fills.
        this.out = new BufferedOutputStream(socket.getOutputStream(), 36000);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Only len bytes of packet are valid. The array is passed on as it is, not copied.
     */
    public void incoming(byte[] packet, int len) {
        if (listener != null) listener.onIncoming(this, packet, len);
    }

    public void outgoing(byte[] packet, int len) {
        if (listener != null) listener.onOutgoing(this, packet, len);
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
