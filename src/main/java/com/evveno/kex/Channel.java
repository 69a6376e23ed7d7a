/*
 * Links the session's reader thread, which calls handle for each incoming channel message, with
 * user threads that open, write, request and close. Open state, remote window, request reply and
 * exit status change under the channel's monitor, and every change a waiter depends on ends in
 * notifyAll. Waiters poll through waitHere, so a dropped connection ends any wait.
 */
package com.evveno.kex;

import com.evveno.util.ByteSink;
import com.evveno.util.ConnectableOutputStream;
import com.evveno.util.PipeBuffer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One SSH-2 session channel (RFC 4254): data in through PipeBuffers (stdout, stderr), data out
 * through a ConnectableOutputStream within the peer's window, requests with their replies.
 */
public class Channel implements ChannelStream, ByteSink {

    static final int LOCAL_WINDOW = 1 << 21;
    static final int LOCAL_PACKET = 32768;

    public final int id;
    private final Session session;
    /**
     * Set from the peer's open confirmation; remoteWindow is a long so the unsigned 32-bit window
     * and later adjustments fit without overflow.
     */
    private int remoteId;
    private long remoteWindow;
    private int remotePacket;
    /** 0 opening, 1 open, -1 refused or closed. */
    private int state;
    private String failure;
    private boolean closeSent;
    private boolean eofSent;
    /** 0 waiting, 1 success, -1 failure. */
    private int requestReply;
    /**
     * Stays null until the peer sends an exit-status request.
     */
    private Integer exitStatus;
    private final PipeBuffer stdout = new PipeBuffer();
    private final PipeBuffer stderr = new PipeBuffer();
    private OutputStream output;

    Channel(Session session, int id) {
        this.session = session;
        this.id = id;
    }

    public String getName() {
        return String.valueOf(id);
    }

    /**
     * Blocks until the reader thread records confirmation (state 1) or refusal (state -1); a
     * refusal throws with the peer's text.
     */
    synchronized void awaitOpen() throws IOException {
        while (state == 0) {
            waitHere();
        }
        if (state < 0) {
            throw new IOException("Channel open refused: " + failure);
        }
    }

    private void waitHere() throws IOException {
        // Checked before each wait of at most 1000 ms, so a lost connection marks the channel
        // closed and ends the caller's loop with an exception.
        if (!session.isConnected()) {
            state = -1;
            throw new IOException("Connection closed");
        }
        try {
            wait(1000);
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
        }
    }

    /** Handles a channel message from the reader thread; the recipient id is already read. */
    void handle(Message m) throws IOException {
        switch (m.getType()) {
            case 91:
                synchronized (this) {
                    remoteId = m.readInt();
                    // Masking reads the window as unsigned: a raw int of -1 becomes 4294967295.
                    remoteWindow = m.readInt() & 0xffffffffL;
                    remotePacket = m.readInt();
                    state = 1;
                    notifyAll();
                }
                break;
            case 92:
                synchronized (this) {
                    m.readInt();
                    failure = m.readString();
                    state = -1;
                    notifyAll();
                }
                session.removeChannel(this);
                break;
            case 93:
                synchronized (this) {
                    remoteWindow += m.readInt() & 0xffffffffL;
                    notifyAll();
                }
                break;
            case 94:
            case 95: {
                // Type 95 carries a data type code before the length; only code 1 goes to stderr,
                // other codes go to stdout. For type 94 the short-circuit skips that read.
                boolean err = m.getType() == 95 && m.readInt() == 1;
                int n = m.readInt();
                try {
                    (err ? stderr : stdout).getOutputStream().write(m.getBuffer(), m.readPos, n);
                } catch (IOException e) {
                    // closed here already: the data is dropped
                }
                // Each received packet's length goes back to the peer at once, dropped or not, so
                // our window stays at its starting size.
                Message adjust = Message.create(93);
                adjust.writeInt(remoteId);
                adjust.writeInt(n);
                session.sendChecked(adjust);
                break;
            }
            case 96:
                // EOF ends both input streams but leaves the channel open for requests and writes.
                stdout.close();
                stderr.close();
                break;
            case 97:
                stdout.close();
                stderr.close();
                synchronized (this) {
                    // Marking closed wakes blocked writers and requesters; sendClose sends nothing
                    // if our CLOSE already went out.
                    state = -1;
                    notifyAll();
                }
                sendClose();
                session.removeChannel(this);
                break;
            case 98: {
                String type = m.readString();
                boolean wantReply = m.readBoolean();
                if (type.equals("exit-status")) {
                    synchronized (this) {
                        exitStatus = Integer.valueOf(m.readInt());
                    }
                }
                if (wantReply) {
                    // Any request that wants a reply gets 100, SSH_MSG_CHANNEL_FAILURE.
                    Message r = Message.create(100);
                    r.writeInt(remoteId);
                    session.sendChecked(r);
                }
                break;
            }
            default:
                synchronized (this) {
                    // 99 is success; 100 and any other unhandled type count as failure.
                    requestReply = m.getType() == 99 ? 1 : -1;
                    notifyAll();
                }
        }
    }

    /** Sends a channel request and waits for the reply; true on success. */
    public boolean sendRequest(String type, String argument) throws IOException {
        Message m = Message.create(98);
        synchronized (this) {
            m.writeInt(remoteId);
            m.write(type);
            m.writeBoolean(true);
            if (argument != null) m.write(argument);
            // Reset before sending, so a reply the reader thread stores right after the send is
            // not wiped out.
            requestReply = 0;
        }
        session.sendChecked(m);
        synchronized (this) {
            // Stops early if the channel leaves the open state, and then returns false.
            while (requestReply == 0 && state == 1) {
                waitHere();
            }
            return requestReply > 0;
        }
    }

    public InputStream getInputStream() {
        return stdout.getInputStream();
    }

    public InputStream getErrorStream() {
        return stderr.getInputStream();
    }

    public synchronized OutputStream getOutputStream() throws IOException {
        if (output == null) output = new ConnectableOutputStream(this);
        return output;
    }

    public Integer getExitStatus() {
        return exitStatus;
    }

    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    /** Sends data in packets no larger than the peer allows, waiting for window space. */
    public void write(byte[] data, int offset, int count) throws IOException {
        while (count > 0) {
            int n;
            synchronized (this) {
                // Waits for a window adjust from the reader thread; a closed channel ends the
                // wait.
                while (remoteWindow == 0 && state == 1) {
                    waitHere();
                }
                if (state != 1) throw new IOException("Channel closed");
                // With count 100000, window 2097152 and remotePacket 32768, n is 32704; the window
                // drops before sending so concurrent writers never spend the same bytes.
                n = (int) Math.min(Math.min(count, remoteWindow), remotePacket - 64);
                remoteWindow -= n;
            }
            Message m = Message.create(94);
            m.writeInt(remoteId);
            m.write(data, offset, n);
            session.sendChecked(m);
            offset += n;
            count -= n;
        }
    }

    public void flush() {
    }

    /** Sends EOF: the remote command's input ends. */
    public void sendEof() {
        synchronized (this) {
            if (eofSent || state != 1) return;
            eofSent = true;
        }
        sendControl(96);
    }

    private void sendClose() {
        synchronized (this) {
            if (closeSent) return;
            closeSent = true;
        }
        sendControl(97);
    }

    private void sendControl(int type) {
        try {
            Message m = Message.create(type);
            m.writeInt(remoteId);
            session.send(m);
        } catch (SshException e) {
            // the connection is gone; nothing left to close
        }
    }

    public void close() {
        stdout.close();
        stderr.close();
        // The peer's answering CLOSE then reaches handle, which marks the channel closed and
        // removes it without sending a second CLOSE.
        if (session.isConnected() && state == 1) sendClose();
        synchronized (this) {
            // Only a lost connection marks the channel closed here; notifyAll wakes every waiter
            // to recheck.
            if (!session.isConnected()) state = -1;
            notifyAll();
        }
    }
}
