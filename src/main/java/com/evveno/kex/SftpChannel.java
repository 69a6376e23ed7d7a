/*
 * Speaks SFTP version 3 over a channel's "sftp" subsystem, one request and its reply at a time.
 * The constructor starts the subsystem and does the version handshake; after that each public
 * operation builds a packet with request() or path(), sends it through call(), and decodes the
 * reply. call() turns error statuses into exceptions, and exchange() frames packets on the channel
 * streams. requestId is shared state that every request increments, and the lock on this keeps a
 * send and its reply read together.
 */
package com.evveno.kex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * SFTP version 3 client (draft-ietf-secsh-filexfer-02) over the "sftp" subsystem of a channel.
 * Requests are answered one at a time; a status other than OK becomes the CodedException of
 * its kind, a broken channel a ConnectionClosedException.
 */
public class SftpChannel {

    /**
     * Request packet type codes from the SFTP version 3 protocol, each written as the first byte
     * of a request.
     */
    private static final int OPEN = 3, CLOSE = 4, READ = 5, WRITE = 6, LSTAT = 7, SETSTAT = 9, OPENDIR = 11,
            READDIR = 12, REMOVE = 13, MKDIR = 14, RMDIR = 15, REALPATH = 16, STAT = 17, RENAME = 18;
    /**
     * Reply packet type codes; call() compares the first byte of each reply with one of these.
     */
    private static final int STATUS = 101, HANDLE = 102, DATA = 103, NAME = 104, ATTRS = 105;

    /**
     * Bit flags for open(), which callers OR together, e.g. WRITE_FLAG | CREATE_FLAG |
     * TRUNCATE_FLAG = 0x1A.
     */
    public static final int READ_FLAG = 1, WRITE_FLAG = 2, CREATE_FLAG = 8, TRUNCATE_FLAG = 0x10;

    private final Channel channel;
    private final DataInputStream in;
    private final OutputStream out;
    /**
     * Id of the last request sent; request() pre-increments it, so the first request gets 1.
     */
    private int requestId;

    /**
     * @param log hex-dump the SFTP traffic to stderr (also when redbird.ssh.debug is 9 or more)
     */
    public SftpChannel(Channel channel, boolean log) throws IOException, CodedException {
        this.channel = channel;
        log = log || new com.evveno.util.Diagnostics(9).isEnabled();
        // The subsystem must be accepted before any stream is used; on refusal the channel is
        // closed, so a failed constructor leaves nothing open.
        if (!channel.sendRequest("subsystem", "sftp")) {
            channel.close();
            throw new IOException("The server refused the SFTP subsystem");
        }
        InputStream i = channel.getInputStream();
        OutputStream o = channel.getOutputStream();
        in = new DataInputStream(log ? new LoggingInputStream(channel, i) : i);
        out = log ? new LoggingOutputStream(channel, o) : o;
        // The init packet carries no request id: type 1 (INIT) and then client version 3, so it is
        // built by hand and not with request().
        PacketBuffer init = new PacketBuffer(16);
        init.writeByte(1);
        init.writeInt(3);
        PacketBuffer version = exchange(init);
        // A first reply byte other than 2 (VERSION) means the server is not speaking SFTP, and
        // construction fails.
        if (version.readByte() != 2) throw new CodedException("No SFTP version reply");
    }

    /**
     * Each packet goes out as a 4-byte big-endian length and then its bytes; a 300-byte request is
     * preceded by 0,0,1,44. The reply is read back the same way, with one int for the length and
     * then exactly that many bytes.
     */
    private synchronized PacketBuffer exchange(PacketBuffer request) throws ConnectionClosedException {
        try {
            byte[] len = {(byte) (request.getLength() >>> 24), (byte) (request.getLength() >>> 16),
                (byte) (request.getLength() >>> 8), (byte) request.getLength()};
            out.write(len);
            out.write(request.getBuffer(), request.getOffset(), request.getLength());
            out.flush();
            int n = in.readInt();
            byte[] reply = new byte[n];
            in.readFully(reply);
            return new PacketBuffer(reply, 0, n);
        } catch (IOException e) {
            throw new ConnectionClosedException(e.getMessage());
        }
    }

    private PacketBuffer request(int type) {
        PacketBuffer b = new PacketBuffer(256);
        b.writeByte(type);
        b.writeInt(++requestId);
        return b;
    }

    /** Sends the request; returns the reply positioned after its id, of the expected type. */
    private PacketBuffer call(PacketBuffer request, int expected) throws CodedException {
        PacketBuffer r;
        int type;
        // The exchange and the reading of the reply header happen under one lock, so another
        // thread's reply cannot be taken for this one.
        synchronized (this) {
            r = exchange(request);
            type = r.readByte();
            // The reply id is skipped, not compared, which leaves r at the first payload field.
            r.readInt();
        }
        if (type == STATUS) {
            int code = r.readInt();
            // The message is read only if at least 4 bytes (a string length) remain; a status
            // packet without one gives "".
            String message = r.available() >= 4 ? r.readString() : "";
            switch (code) {
                case 0:
                    // An OK status is a result only when STATUS was expected. If a HANDLE was
                    // expected, the break falls through to the check below, which throws
                    // "Unexpected SFTP reply 101".
                    if (expected == STATUS) return r;
                    break;
                // Codes 1, 2 and 3 are end of file, no such file and permission denied; 6 and 7
                // are no connection and connection lost.
                case 1:
                    throw new EndOfFileException(message);
                case 2:
                    throw new NoSuchFileException(message);
                case 3:
                    throw new PermissionDeniedException(message);
                case 6:
                case 7:
                    throw new ConnectionClosedException(message);
                default:
                    throw new CodedException(message, code);
            }
        }
        if (type != expected) throw new CodedException("Unexpected SFTP reply " + type);
        return r;
    }

    /**
     * A request whose first field is a single path string.
     */
    private PacketBuffer path(int type, String name) {
        PacketBuffer b = request(type);
        b.write(name);
        return b;
    }

    /**
     * A NAME reply holds a count and then, for each entry, the file name, the long listing name
     * and the attributes. The names are read first and set on the attributes object after it has
     * been read.
     */
    private FileAttributes[] names(PacketBuffer r) {
        int count = r.readInt();
        FileAttributes[] list = new FileAttributes[count];
        for (int i = 0; i < count; i++) {
            String name = r.readString();
            String longName = r.readString();
            list[i] = FileAttributes.read(r);
            list[i].name = name;
            list[i].longName = longName;
        }
        return list;
    }

    public FileAttributes realpath(String name) throws CodedException {
        // Only the first entry of the NAME reply is used.
        return names(call(path(REALPATH, name), NAME))[0];
    }

    public FileAttributes stat(String name) throws CodedException {
        return FileAttributes.read(call(path(STAT, name), ATTRS));
    }

    public FileAttributes lstat(String name) throws CodedException {
        return FileAttributes.read(call(path(LSTAT, name), ATTRS));
    }

    public void setStat(String name, FileAttributes attributes) throws CodedException {
        PacketBuffer b = path(SETSTAT, name);
        attributes.write(b);
        call(b, STATUS);
    }

    public FileHandle openDir(String name) throws CodedException {
        // The handle bytes returned by the server are wrapped with true here and with false in
        // open().
        return new FileHandle(name, call(path(OPENDIR, name), HANDLE).readBytes(), true);
    }

    /** All entries of an open directory. */
    public FileAttributes[] readDir(FileHandle dir) throws CodedException {
        // READDIR is sent again and again with the same handle, collecting each batch until the
        // server answers with an end-of-file status. Any other error propagates, and the entries
        // already collected are dropped.
        ArrayList all = new ArrayList();
        try {
            while (true) {
                PacketBuffer b = request(READDIR);
                b.writeBytes(dir.getData());
                FileAttributes[] part = names(call(b, NAME));
                for (int i = 0; i < part.length; i++) all.add(part[i]);
            }
        } catch (EndOfFileException e) {
            return (FileAttributes[]) all.toArray(new FileAttributes[0]);
        }
    }

    public FileHandle open(String name, int flags, FileAttributes attributes) throws CodedException {
        PacketBuffer b = path(OPEN, name);
        b.writeInt(flags);
        attributes.write(b);
        return new FileHandle(name, call(b, HANDLE).readBytes(), false);
    }

    /** Reads up to len bytes at offset; -1 at the end of the file. */
    public int read(FileHandle file, long offset, byte[] buf, int off, int len) throws CodedException {
        PacketBuffer b = request(READ);
        b.writeBytes(file.getData());
        b.writeLong(offset);
        b.writeInt(len);
        try {
            byte[] data = call(b, DATA).readBytes();
            // The server may return fewer than len bytes, so callers must use the returned count
            // and keep reading for more.
            System.arraycopy(data, 0, buf, off, data.length);
            return data.length;
        } catch (EndOfFileException e) {
            return -1;
        }
    }

    public void write(FileHandle file, long offset, byte[] buf, int off, int len) throws CodedException {
        PacketBuffer b = request(WRITE);
        b.writeBytes(file.getData());
        b.writeLong(offset);
        b.write(buf, off, len);
        // The data goes out as one length-prefixed string after the offset; OK is the only success
        // status.
        call(b, STATUS);
    }

    public void closeHandle(FileHandle file) throws CodedException {
        PacketBuffer b = request(CLOSE);
        b.writeBytes(file.getData());
        // The handle is marked closed locally before the request is sent, so it counts as closed
        // even if the server reports an error.
        file.close();
        call(b, STATUS);
    }

    public void mkdir(String name, FileAttributes attributes) throws CodedException {
        PacketBuffer b = path(MKDIR, name);
        attributes.write(b);
        call(b, STATUS);
    }

    public void rmdir(String name) throws CodedException {
        call(path(RMDIR, name), STATUS);
    }

    public void unlink(String name) throws CodedException {
        call(path(REMOVE, name), STATUS);
    }

    public void rename(String from, String to) throws CodedException {
        PacketBuffer b = path(RENAME, from);
        b.write(to);
        call(b, STATUS);
    }

    /**
     * Closes the whole channel, which ends the subsystem; open handles are not sent a CLOSE.
     */
    public void close() {
        channel.close();
    }
}
