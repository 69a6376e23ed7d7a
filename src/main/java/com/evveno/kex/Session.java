/*
 * Runs the client side of an SSH-2 connection over one socket. The constructor exchanges version
 * lines, runs the first key exchange, then starts a daemon reader thread and an optional keepalive
 * timer. Each key exchange sends KEXINIT, matches algorithm lists with the server and lets a
 * KeyExchange drive the replies until it calls onKexComplete; keys are then derived and installed
 * one direction at a time around NEWKEYS. send frames, MACs and encrypts under the Session lock,
 * while the reader decrypts, routes channel traffic to Channel objects, answers global requests
 * and server channel opens, runs server-started rekeys and queues the rest for nextMessage.
 */
package com.evveno.kex;

import com.evveno.util.ArcFourRandom;
import com.evveno.util.Diagnostics;
import com.evveno.util.PacketListener;
import com.evveno.util.SocketWrapper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * SSH-2 transport layer, client side (RFC 4253): version exchange, binary packets, KEXINIT,
 * Diffie-Hellman group exchange, NEWKEYS, then a reader thread that hands channel messages to
 * their Channel and the others (service accept, authentication) to nextMessage.
 */
public class Session {

    /**
     * The identification line sent to the server, followed by CR LF, and returned by
     * getClientVersion.
     */
    private static final String CLIENT_VERSION = "SSH-2.0-RedBird_2.0";
    /**
     * Largest packet_length accepted: 262144 + 64 = 262208 bytes; readPacket rejects anything
     * larger before allocating.
     */
    private static final int MAX_PACKET = 256 * 1024 + 64;

    /** false: the group request is message 34 (min, n, max), the only one sshd accepts. */
    public boolean useOldGex = false;

    /**
     * Wraps the socket so that each plain packet is passed to the listener or the diagnostics
     * through outgoing and incoming.
     */
    private final SocketWrapper socket;
    private final InputStream in;
    private final OutputStream out;
    private final SessionProperties properties;
    private final ArcFourRandom random;
    private final Diagnostics diagnostics;
    /**
     * The server's identification line without CR LF, set by exchangeVersions.
     */
    private String serverVersion;
    /**
     * Both KEXINIT messages are kept as sent and received, for the KeyExchange to read through the
     * getters.
     */
    private Message clientKexInit;
    private Message serverKexInit;
    private Algorithms algorithms;
    private KeyExchange kex;
    /**
     * Set by onKexComplete, which the KeyExchange calls; runKeyExchange keeps reading replies
     * until it is true.
     */
    private boolean kexComplete;
    /**
     * The exchange hash of the first key exchange only; later exchanges keep it for deriveKey.
     */
    private byte[] sessionId;
    /**
     * The host key from the first verified exchange; a different key in a later exchange makes
     * verifySignature fail.
     */
    private HostKeyInfo hostKeyInfo;

    /**
     * These stay null until NEWKEYS in each direction, so the first exchange travels unencrypted
     * and without MAC.
     */
    private Algorithms.PacketCipher txCipher, rxCipher;
    private javax.crypto.Mac txMac, rxMac;
    /**
     * Block sizes start at 8, the size used for padding and length checks before any cipher is
     * installed.
     */
    private int txMacLength, rxMacLength, txBlock = 8, rxBlock = 8;
    private Algorithms.Compression txCompression, rxCompression;
    /** Set once the login succeeded: zlib@openssh.com compression runs from then on. */
    private boolean authenticated;
    /**
     * Sequence numbers fed into the MAC; they count every packet since the connection began, wrap
     * by int overflow and are never reset by a new key exchange.
     */
    private int txSeq, rxSeq;

    /**
     * volatile because the reader thread, the keepalive timer and calling threads read it without
     * a shared lock.
     */
    private volatile boolean connected;
    /**
     * True while the reader runs a server-started key exchange; send holds back non-transport
     * messages until it clears.
     */
    private boolean rekeying;
    /**
     * The reason shown by nextMessage and getDisconnectMessage, taken from the server's DISCONNECT
     * or set by onError.
     */
    private String disconnectMessage;
    private final ChannelManager channels = new ChannelManager("session");
    /**
     * Local channel ids count up from 0 under the channels lock and are never reused.
     */
    private int nextChannelId;
    /**
     * Messages for nextMessage, guarded by their own monitor so the reader hands them over without
     * the Session lock.
     */
    private final LinkedList queue = new LinkedList();

    /**
     * Connects over the socket and runs the first key exchange; the server's host key is
     * checked afterwards by HostConfig through getHostKeyInfo.
     *
     * @param listener sees every packet, besides the diagnostics (may be null)
     */
    public Session(Socket sock, SessionProperties properties, PacketListener listener, ArcFourRandom random,
                   Diagnostics diagnostics) throws IOException, SshException {
        this.properties = properties;
        this.random = random;
        this.diagnostics = diagnostics;
        // A listener, when given, replaces the diagnostics as the packet observer rather than
        // adding to it.
        this.socket = new SocketWrapper(sock, listener != null ? listener : diagnostics);
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
        // Any failure before the reader starts closes the socket; runtime errors from parsing or
        // crypto are wrapped as SshException.
        try {
            exchangeVersions();
            runKeyExchange(null);
        } catch (IOException e) {
            socket.close();
            throw e;
        } catch (SshException e) {
            socket.close();
            throw e;
        } catch (RuntimeException e) {
            socket.close();
            throw new SshException("Key exchange failed: " + e, e);
        }
        // connected turns true only after the first exchange succeeded; from then on the reader
        // thread does all reads from the stream.
        connected = true;
        Thread reader = new Thread(new AsyncRunner(new PacketReader()), "ssh-reader");
        // A daemon thread, so an open session does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        String alive = properties.get("alive");
        // alive is a number of seconds; absent or 0 turns keepalive off, and a non-number throws
        // NumberFormatException from the constructor.
        if (alive != null && Integer.parseInt(alive) > 0) {
            final java.util.Timer timer = new java.util.Timer("ssh-keepalive", true);
            long ms = Integer.parseInt(alive) * 1000L;
            timer.schedule(new java.util.TimerTask() {
                public void run() {
                    try {
                        if (!connected) throw new SshException("closed");
                        // Each tick sends IGNORE (type 2) with an empty string; once the session
                        // is closed or a send fails, the timer cancels itself.
                        Message ignore = Message.create(2);
                        ignore.write("");
                        send(ignore);
                    } catch (SshException e) {
                        timer.cancel();
                    }
                }
            }, ms, ms);
        }
    }

    private void exchangeVersions() throws IOException {
        out.write((CLIENT_VERSION + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        // Up to 50 lines are read, and lines before the SSH- line are skipped, since RFC 4253 lets
        // servers send other text first.
        for (int lines = 0; lines < 50; lines++) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            // Reads byte by byte up to LF, so nothing after the version line is consumed here; CR
            // bytes are dropped, so CR LF and a bare LF both end a line.
            while ((c = in.read()) != '\n') {
                if (c < 0) throw new IOException("Connection closed during version exchange");
                if (c != '\r') line.write(c);
            }
            String s = line.toString("ISO-8859-1");
            if (s.startsWith("SSH-")) {
                // SSH-1.99- marks a server that also speaks 2.0.
                if (!s.startsWith("SSH-2.0-") && !s.startsWith("SSH-1.99-")) {
                    throw new IOException("The server does not speak SSH 2: " + s);
                }
                serverVersion = s;
                return;
            }
        }
        throw new IOException("No SSH version line from the server");
    }

    /**
     * Runs a key exchange: the first one, or one the server starts with its KEXINIT.
     */
    private void runKeyExchange(Message theirKexInit) throws IOException, SshException {
        // Cleared first so the reply loop below waits for this exchange's onKexComplete, not one
        // from an earlier exchange.
        kexComplete = false;
        // The eight name-lists in KEXINIT order: key exchange, host key, then cipher, MAC and
        // compression for each direction.
        String[] lists = {
            properties.getSupported("kex-algorithms"), properties.getSupported("server-host-key-algorithms"),
            properties.getSupported("enc-algorithms-cli2srv"), properties.getSupported("enc-algorithms-srv2cli"),
            properties.getSupported("mac-algorithms-cli2srv"), properties.getSupported("mac-algorithms-srv2cli"),
            properties.getSupported("comp-algorithms-cli2srv"), properties.getSupported("comp-algorithms-srv2cli"),
        };
        clientKexInit = Message.create(20);
        byte[] cookie = new byte[16];
        random.nextBytes(cookie);
        // The 16 random cookie bytes come first, then the lists, two empty language lists,
        // first_kex_packet_follows false and the reserved uint32 0.
        clientKexInit.writeRaw(cookie, 0, 16);
        for (int i = 0; i < lists.length; i++) clientKexInit.write(lists[i]);
        clientKexInit.write("");
        clientKexInit.write("");
        clientKexInit.writeBoolean(false);
        clientKexInit.writeInt(0);
        send(clientKexInit);

        // In a rekey the reader has already read the server's KEXINIT and passes it in; our own
        // KEXINIT is sent first in both cases.
        serverKexInit = theirKexInit != null ? theirKexInit : readTransportMessage();
        if (serverKexInit.getType() != 20) {
            throw new SshException("Expected KEXINIT, got message " + serverKexInit.getType());
        }
        // Skips the server's cookie; readPos already stands past the type byte.
        serverKexInit.readPos += 16;
        String[] theirs = new String[8];
        for (int i = 0; i < 8; i++) theirs[i] = serverKexInit.readString();
        algorithms = new Algorithms(lists, theirs);

        // Method names ending in sha256 get HashFactory, every other name gets DhGroupExchange.
        kex = algorithms.get(Algorithms.KEX).endsWith("sha256") ? new HashFactory() : new DhGroupExchange();
        kex.start(this);
        // Only transport messages are read here; in a rekey this runs on the reader thread itself,
        // so channel traffic waits until the exchange ends.
        while (!kexComplete) {
            kex.handleReply(readTransportMessage());
        }
        // Outgoing keys take effect right after our NEWKEYS, incoming keys only after the server's
        // NEWKEYS, which is itself still read under the old keys.
        send(Message.create(21));
        installKeys(true);
        Message m = readTransportMessage();
        if (m.getType() != 21) throw new SshException("Expected NEWKEYS, got message " + m.getType());
        installKeys(false);
    }

    /** RFC 4253 section 7.2: HASH(K || H || letter || session_id), extended to length bytes. */
    private byte[] deriveKey(char letter, int length) {
        // The first block hashes K as an SSH string, then H, the letter and the session id; prefix
        // marks the K || H part that each extension round reuses.
        PacketBuffer b = new PacketBuffer(1024);
        b.writeBytes(kex.getSharedSecret());
        b.writeRaw(kex.getExchangeHash(), 0, kex.getExchangeHash().length);
        int prefix = b.getLength();
        b.writeByte(letter);
        b.writeRaw(sessionId, 0, sessionId.length);
        com.evveno.security.digest.Digest d = kex.getDigest();
        d.reset();
        d.update(b.getBuffer(), 0, b.getLength());
        byte[] key = d.digest();
        // Each extra round hashes K || H || all key bytes so far and appends the result; with
        // SHA-1, 32 bytes take one round: 20, then 40, cut to 32.
        while (key.length < length) {
            PacketBuffer more = new PacketBuffer(1024);
            more.writeRaw(b.getBuffer(), 0, prefix);
            more.writeRaw(key, 0, key.length);
            d.reset();
            d.update(more.getBuffer(), 0, more.getLength());
            byte[] k2 = d.digest();
            byte[] joined = new byte[key.length + k2.length];
            System.arraycopy(key, 0, joined, 0, key.length);
            System.arraycopy(k2, 0, joined, key.length, k2.length);
            key = joined;
        }
        byte[] r = new byte[length];
        System.arraycopy(key, 0, r, 0, length);
        return r;
    }

    private void installKeys(boolean transmit) throws SshException {
        // Runs once per direction after each NEWKEYS; transmit picks letters A, C and E for client
        // to server, B, D and F for server to client.
        String cipher = algorithms.getCipher(transmit, false);
        String mac = algorithms.getMac(transmit, false);
        int block = Algorithms.cipherBlockSize(cipher);
        byte[] iv = deriveKey(transmit ? 'A' : 'B', block);
        byte[] key = deriveKey(transmit ? 'C' : 'D', Algorithms.cipherKeyLength(cipher));
        byte[] macKey = deriveKey(transmit ? 'E' : 'F', Algorithms.macKeyLength(mac));
        Algorithms.PacketCipher c = Algorithms.createCipher(cipher, transmit, key, iv);
        javax.crypto.Mac m = Algorithms.createMac(mac, macKey);
        String comp = algorithms.getCompression(transmit, false);
        Algorithms.Compression z = null;
        // each new key exchange starts the compression streams afresh, as OpenSSH does
        if (comp.equals("zlib") || (comp.equals("zlib@openssh.com") && authenticated)) {
            String level = properties.get("compression");
            z = new Algorithms.Compression(transmit, level == null ? 6 : Integer.parseInt(level));
        }
        if (transmit) {
            // Only the transmit side takes the lock, since send reads those fields under it; the
            // receive fields are used by whichever thread reads packets.
            synchronized (this) {
                txCipher = c; txMac = m; txMacLength = Algorithms.macLength(mac);
                // txBlock is at least 8, so ciphers with smaller blocks still pad to 8-byte
                // multiples.
                txBlock = Math.max(8, block); txCompression = z;
            }
        } else {
            rxCipher = c; rxMac = m; rxMacLength = Algorithms.macLength(mac);
            rxBlock = Math.max(8, block); rxCompression = z;
        }
    }

    /**
     * Starts zlib@openssh.com compression; called by the reader on USERAUTH_SUCCESS, before
     * it reads the next (compressed) packet.
     */
    private void onAuthenticated() {
        // Runs on the reader thread right after USERAUTH_SUCCESS is read, so rxCompression is in
        // place before the server's next packet is read.
        authenticated = true;
        String level = properties.get("compression");
        int l = level == null ? 6 : Integer.parseInt(level);
        synchronized (this) {
            if (algorithms.getCompression(true, false).equals("zlib@openssh.com"))
                txCompression = new Algorithms.Compression(true, l);
        }
        if (algorithms.getCompression(false, false).equals("zlib@openssh.com"))
            rxCompression = new Algorithms.Compression(false, l);
    }

    /** Sends one packet: compress, pad, MAC, encrypt (RFC 4253 section 6). */
    public synchronized void send(Message msg) throws SshException {
        // The Session lock keeps the sequence number, MAC and cipher state in step with the order
        // of bytes on the wire.
        try {
            // during a new key exchange only transport messages (1-49) may go out
            while (rekeying && msg.getType() > 49 && connected) {
                // wait releases the lock, so the reader can still send the exchange's own
                // transport messages; the one-second timeout rechecks connected.
                wait(1000);
            }
            byte[] payload = msg.getBuffer();
            int off = msg.getOffset(), len = msg.getLength();
            if (txCompression != null) {
                // Only the payload is compressed; padding and packet_length are computed from the
                // compressed size.
                payload = txCompression.process(payload, off, len);
                off = 0;
                len = payload.length;
            }
            // Padding makes 4 + 1 + payload + padding a multiple of the block, with at least 4
            // padding bytes: block 8 and payload 10 give 8 - 15 % 8 = 1, raised to 9, so
            // packet_length is 20 and 24 bytes are sent.
            int pad = txBlock - ((5 + len) % txBlock);
            if (pad < 4) pad += txBlock;
            int packetLength = 1 + len + pad;
            byte[] p = new byte[4 + packetLength + txMacLength];
            p[0] = (byte) (packetLength >>> 24); p[1] = (byte) (packetLength >>> 16);
            p[2] = (byte) (packetLength >>> 8); p[3] = (byte) packetLength;
            p[4] = (byte) pad;
            System.arraycopy(payload, off, p, 5, len);
            byte[] padding = new byte[pad];
            random.nextBytes(padding);
            System.arraycopy(padding, 0, p, 5 + len, pad);
            // The observer sees the plain packet, without MAC and before encryption.
            socket.outgoing(p, 4 + packetLength);
            if (txMac != null) {
                // The MAC covers the sequence number and the whole unencrypted packet; it is not
                // encrypted, since the cipher covers only the first 4 + packetLength bytes.
                txMac.update(new byte[] {(byte) (txSeq >>> 24), (byte) (txSeq >>> 16), (byte) (txSeq >>> 8), (byte) txSeq});
                txMac.update(p, 0, 4 + packetLength);
                System.arraycopy(txMac.doFinal(), 0, p, 4 + packetLength, txMacLength);
            }
            if (txCipher != null) txCipher.update(p, 0, 4 + packetLength);
            out.write(p);
            out.flush();
            // Every packet sent counts, including those sent before any keys were installed.
            txSeq++;
        } catch (IOException e) {
            // A write failure tears the session down, which also wakes threads waiting in
            // nextMessage.
            close(null);
            throw new SshException("Send failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            throw new SshException("Interrupted", e);
        }
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) throw new IOException("Connection closed by the server");
            off += n;
            len -= n;
        }
    }

    /** Reads one packet: decrypt, check the MAC, uncompress. */
    private Message readPacket() throws IOException, SshException {
        // The first block is read and decrypted alone to learn packet_length before the rest is
        // read.
        byte[] first = new byte[rxBlock];
        readFully(first, 0, rxBlock);
        if (rxCipher != null) rxCipher.update(first, 0, rxBlock);
        int packetLength = ((first[0] & 0xff) << 24) | ((first[1] & 0xff) << 16) | ((first[2] & 0xff) << 8) | (first[3] & 0xff);
        // The length must leave room for the padding-length byte and 4 padding bytes, stay within
        // MAX_PACKET and make the whole packet a multiple of the block.
        if (packetLength < 5 || packetLength > MAX_PACKET || (4 + packetLength) % rxBlock != 0) {
            throw new SshException("Bad packet length " + packetLength);
        }
        byte[] p = new byte[4 + packetLength];
        System.arraycopy(first, 0, p, 0, rxBlock);
        readFully(p, rxBlock, p.length - rxBlock);
        // Decryption continues from the first block, so the cipher state stays in sequence.
        if (rxCipher != null) rxCipher.update(p, rxBlock, p.length - rxBlock);
        if (rxMac != null) {
            byte[] mac = new byte[rxMacLength];
            readFully(mac, 0, rxMacLength);
            // The MAC is checked over the sequence number and the decrypted packet; any differing
            // byte fails the read.
            rxMac.update(new byte[] {(byte) (rxSeq >>> 24), (byte) (rxSeq >>> 16), (byte) (rxSeq >>> 8), (byte) rxSeq});
            rxMac.update(p);
            byte[] expected = rxMac.doFinal();
            for (int i = 0; i < rxMacLength; i++) {
                if (expected[i] != mac[i]) throw new SshException("MAC error");
            }
        }
        rxSeq++;
        socket.incoming(p, p.length);
        // Payload length is packet_length minus the padding-length byte and the padding: 20 - 1 -
        // 9 = 10.
        int len = packetLength - 1 - (p[4] & 0xff);
        if (rxCompression != null) {
            byte[] payload = rxCompression.process(p, 5, len);
            return new Message(payload, 0, payload.length);
        }
        // The message wraps p without copying, and reading starts at index 6, after the type byte.
        return new Message(p, 5, len);
    }

    /** The next packet that is not IGNORE, DEBUG or UNIMPLEMENTED; DISCONNECT ends the session. */
    private Message readTransportMessage() throws IOException, SshException {
        // DISCONNECT (1) reads the reason code and text, then closes; IGNORE (2), UNIMPLEMENTED
        // (3) and DEBUG (4) are dropped.
        while (true) {
            Message m = readPacket();
            switch (m.getType()) {
                case 1:
                    m.readInt();
                    disconnectMessage = m.readString();
                    close(null);
                    throw new SshException("Disconnected by the server: " + disconnectMessage);
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    return m;
            }
        }
    }

    /** The reader thread: channel messages go to their channel, the rest to nextMessage. */
    private class PacketReader extends AsyncReader {
        /**
         * The return value is connected, reporting whether reading should go on.
         */
        protected boolean readOnce() throws Exception {
            Message m = readTransportMessage();
            int type = m.getType();
            // Types 91 to 100 carry the recipient channel id first; messages for unknown ids are
            // dropped.
            if (type >= 91 && type <= 100) {
                Channel ch = getChannel(m.readInt());
                if (ch != null) ch.handle(m);
            } else if (type == 80) {
                m.readString();
                if (m.readBoolean()) send(Message.create(82));
            } else if (type == 90) {
                m.readString();
                Message f = Message.create(92);
                f.writeInt(m.readInt());
                f.writeInt(1);
                f.write("Channels cannot be opened by the server");
                f.write("");
                send(f);
            } else if (type == 20) {
                // rekeying is raised under the Session lock so send sees it; after the exchange,
                // notifyAll releases senders that were held back.
                synchronized (Session.this) {
                    rekeying = true;
                }
                runKeyExchange(m);
                synchronized (Session.this) {
                    rekeying = false;
                    Session.this.notifyAll();
                }
            } else {
                // USERAUTH_SUCCESS (52) starts delayed compression before the message is queued
                // and before the next packet is read.
                if (type == 52) onAuthenticated();
                synchronized (queue) {
                    queue.addLast(m);
                    queue.notifyAll();
                }
            }
            return connected;
        }

        protected void onError(Throwable t) {
            // The reason is set only if the server gave no DISCONNECT reason and the session was
            // still open.
            if (connected && disconnectMessage == null) {
                diagnostics.log("SSH reader stopped: " + t);
                // the reason SftpFileSystem.getLastError gives for the lost-connection notice
                disconnectMessage = "Connection to the server closed (" + t + ")";
            }
            close(null);
        }
    }

    /**
     * The next message outside the channels (service accept, authentication replies).
     */
    Message nextMessage() throws IOException {
        // Waits in one-second steps to notice a closed session; messages already queued are still
        // returned after closing.
        synchronized (queue) {
            while (queue.isEmpty()) {
                if (!connected) {
                    throw new IOException(disconnectMessage != null ? disconnectMessage : "Connection closed");
                }
                try {
                    queue.wait(1000);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }
            return (Message) queue.removeFirst();
        }
    }

    /** Opens a "session" channel and waits for the server's confirmation. */
    Channel openChannel() throws IOException {
        Channel ch;
        // Id assignment and registration share one lock, so two threads never get the same id.
        synchronized (channels) {
            ch = new Channel(this, nextChannelId++);
            channels.addChannel(ch);
        }
        Message m = Message.create(90);
        m.write("session");
        m.writeInt(ch.id);
        m.writeInt(Channel.LOCAL_WINDOW);
        m.writeInt(Channel.LOCAL_PACKET);
        // The channel is registered before CHANNEL_OPEN is sent, so the reader can route the
        // server's confirmation to it.
        sendChecked(m);
        ch.awaitOpen();
        return ch;
    }

    Channel getChannel(int id) {
        // Channels are keyed by the decimal string of their id.
        return (Channel) channels.getChannel(String.valueOf(id));
    }

    void removeChannel(Channel ch) {
        channels.removeChannel(ch.getName());
    }

    /** send for callers that report IOException. */
    void sendChecked(Message m) throws IOException {
        try {
            send(m);
        } catch (SshException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void close(String reason) {
        boolean was;
        synchronized (this) {
            // The socket and channels are closed only if something is still open; threads waiting
            // on queue are woken in every case, so nextMessage sees connected false.
            was = connected || !socket.isClosed();
            connected = false;
        }
        if (was) {
            socket.close();
            channels.closeAll();
        }
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public void disconnect(String reason) {
        if (connected) {
            try {
                // DISCONNECT with reason code 11, the description, then an empty language tag.
                Message m = Message.create(1);
                m.writeInt(11);
                m.write(reason == null ? "" : reason);
                m.write("");
                send(m);
            } catch (SshException e) {
                // the connection is gone already
            }
        }
        close(reason);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isServer() {
        return false;
    }

    public String getDisconnectMessage() {
        return disconnectMessage;
    }

    public String getServerName() {
        // Returns the same identification line as getServerVersion.
        return serverVersion;
    }

    public String getClientVersion() {
        return CLIENT_VERSION;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public Message getClientKexInit() {
        return clientKexInit;
    }

    public Message getServerKexInit() {
        return serverKexInit;
    }

    public Algorithms getAlgorithms() {
        return algorithms;
    }

    public ArcFourRandom getRandom() {
        return random;
    }

    byte[] getSessionId() {
        return sessionId;
    }

    HostKeyInfo getHostKeyInfo() {
        return hostKeyInfo;
    }

    /** Checks the server's signature of the exchange hash with the host key it sent. */
    public void verifySignature(byte[] hostKeyBlob, byte[] signature, byte[] hash) throws SshException {
        // The key is decoded from the blob the server sent, checked against the signature of H,
        // then compared with the key from the first exchange.
        HostKeyInfo info = HostKeyInfo.decode(hostKeyBlob);
        if (!info.verify(signature, hash)) {
            throw new SshException("The server's host key signature does not verify");
        }
        if (hostKeyInfo != null && !java.util.Arrays.equals(hostKeyInfo.getEncoded(), info.getEncoded())) {
            throw new SshException("The server's host key changed during the session");
        }
        hostKeyInfo = info;
    }

    public void onKexComplete() {
        // Only the first exchange hash becomes the session id; rekeys keep it.
        if (sessionId == null) sessionId = kex.getExchangeHash();
        kexComplete = true;
    }

    public String getTransmitterCipher() { return algorithms.getCipher(true, false); }

    public String getTransmitterMac() { return algorithms.getMac(true, false); }

    public String getTransmitterCompression() { return algorithms.getCompression(true, false); }

    public String getReceiverCipher() { return algorithms.getCipher(false, false); }

    public String getReceiverMac() { return algorithms.getMac(false, false); }

    public String getReceiverCompression() { return algorithms.getCompression(false, false); }

    public String getKeyExchangeAlgorithm() { return algorithms.get(Algorithms.KEX); }

    public String getHostKeyAlgorithm() { return algorithms.get(Algorithms.HOSTKEY); }
}
