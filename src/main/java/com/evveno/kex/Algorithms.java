/*
 * Chooses one name per KEXINIT list and turns chosen names into working ciphers, MACs and zlib
 * streams. The direction getters map a transmit flag and a side flag onto the client-to-server or
 * server-to-client slot. The CIPHERS table supplies key length and block size, and createCipher
 * builds an in-place PacketCipher from either the JDK or the tree's CipherSpi engines.
 */
package com.evveno.kex;

import com.evveno.cipher.IdeaEngine;
import com.evveno.cipher.Rc4Cipher;
import com.evveno.cipher.Rc4Engine;
import com.evveno.cipher.TripleDesEngine;
import com.evveno.crypto.spi.CipherSpi;
import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The algorithms negotiated from the two KEXINIT messages (RFC 4253 section 7.1), and the
 * engines behind each name: the tree's 3DES, IDEA and RC4, the JDK's AES, Blowfish and HMAC,
 * java.util.zip for zlib.
 */
public class Algorithms {

    /** name, engine, mode, key length, block size */
    private static final Object[][] CIPHERS = {
        {"aes128-cbc", "AES", "CBC", 16, 16}, {"aes192-cbc", "AES", "CBC", 24, 16}, {"aes256-cbc", "AES", "CBC", 32, 16},
        {"rijndael128-cbc", "AES", "CBC", 16, 16}, {"rijndael192-cbc", "AES", "CBC", 24, 16},
        {"rijndael256-cbc", "AES", "CBC", 32, 16},
        {"aes128-ctr", "AES", "CTR", 16, 16}, {"aes192-ctr", "AES", "CTR", 24, 16}, {"aes256-ctr", "AES", "CTR", 32, 16},
        {"blowfish-cbc", "Blowfish", "CBC", 16, 8}, {"blowfish-ctr", "Blowfish", "CTR", 32, 8},
        {"3des-cbc", "3DES", "CBC", 24, 8}, {"3des-ctr", "3DES", "CTR", 24, 8},
        {"idea-cbc", "IDEA", "CBC", 16, 8},
        {"arcfour", "RC4", "", 16, 8}, {"arcfour128", "RC4-1536", "", 16, 8}, {"arcfour256", "RC4-1536", "", 32, 8},
    };

    /**
     * One chosen name per index constant below; once the constructor returns, all eight are
     * non-null.
     */
    private final String[] negotiated = new String[8];

    /** Indexes into the KEXINIT name-lists. */
    static final int KEX = 0, HOSTKEY = 1, ENC_C2S = 2, ENC_S2C = 3, MAC_C2S = 4, MAC_S2C = 5,
            COMP_C2S = 6, COMP_S2C = 7;

    /**
     * Picks for each list the first client name the server also lists.
     */
    Algorithms(String[] client, String[] server) throws SshException {
        for (int i = 0; i < 8; i++) {
            String[] c = client[i].split(",");
            // Wrapping in commas makes indexOf match whole names only: hmac-sha1 does not match
            // inside ",hmac-sha1-96,".
            String s = "," + server[i] + ",";
            // Client order wins: for client "aes128-ctr,aes128-cbc" and server
            // "aes128-cbc,aes128-ctr", aes128-ctr is chosen, and the loop stops at the first hit.
            for (int j = 0; j < c.length && negotiated[i] == null; j++) {
                if (s.indexOf("," + c[j] + ",") >= 0) {
                    negotiated[i] = c[j];
                }
            }
            // Any list with no shared name aborts the whole negotiation.
            if (negotiated[i] == null) {
                throw new SshException("No common algorithm: we offer " + client[i] + ", the server " + server[i]);
            }
        }
    }

    String get(int index) {
        return negotiated[index];
    }

    /** The cipher name for the client-to-server direction when transmit is true (on a client). */
    public String getCipher(boolean transmit, boolean server) {
        // transmit != server selects client-to-server: a client sending or a server receiving uses
        // ENC_C2S, and a client receiving or a server sending uses ENC_S2C.
        return negotiated[transmit != server ? ENC_C2S : ENC_S2C];
    }

    public String getMac(boolean transmit, boolean server) {
        return negotiated[transmit != server ? MAC_C2S : MAC_S2C];
    }

    public String getCompression(boolean transmit, boolean server) {
        return negotiated[transmit != server ? COMP_C2S : COMP_S2C];
    }

    /**
     * Linear scan by exact name; returns null for names outside the table, such as none.
     */
    private static Object[] cipherRow(String name) {
        for (int i = 0; i < CIPHERS.length; i++) {
            if (CIPHERS[i][0].equals(name)) return CIPHERS[i];
        }
        return null;
    }

    static boolean isSupported(String name) {
        // The group-exchange test accepts any name with that prefix, whatever follows sha.
        return cipherRow(name) != null || macLength(name) > 0 || name.equals("none")
                || name.equals("zlib") || name.equals("zlib@openssh.com")
                || name.startsWith("diffie-hellman-group-exchange-sha") || name.equals("ssh-rsa")
                || name.equals("ssh-dss");
    }

    public static int cipherKeyLength(String name) {
        Object[] row = cipherRow(name);
        return row == null ? 0 : ((Integer) row[3]).intValue();
    }

    static int cipherBlockSize(String name) {
        Object[] row = cipherRow(name);
        // Names outside the table, such as none, give 8.
        return row == null ? 8 : ((Integer) row[4]).intValue();
    }

    public static int macKeyLength(String name) {
        // Prefix match, so hmac-sha1-96 also has a 20-byte key and hmac-md5-96 a 16-byte key; any
        // other name gives 0.
        return name.startsWith("hmac-sha1") ? 20 : name.startsWith("hmac-md5") ? 16 : 0;
    }

    /** The length of the MAC on the wire. */
    static int macLength(String name) {
        // Truncated -96 variants send 12 bytes: hmac-sha1-96 gives 12, hmac-sha1 gives 20,
        // hmac-md5 gives 16; an unknown name ending in -96 still gives 0.
        return name.endsWith("-96") ? (macKeyLength(name) > 0 ? 12 : 0) : macKeyLength(name);
    }

    /**
     * A packet cipher that works in place.
     */
    interface PacketCipher {
        void update(byte[] buf, int off, int len) throws java.io.IOException;
    }

    static PacketCipher createCipher(String name, boolean encrypt, byte[] key, byte[] iv) throws SshException {
        // name must be a CIPHERS row; its engine picks the JDK or a tree engine.
        Object[] row = cipherRow(name);
        final String engine = (String) row[1];
        final String mode = (String) row[2];
        try {
            if (engine.equals("AES") || engine.equals("Blowfish")) {
                // Builds a transformation such as AES/CTR/NoPadding from the row.
                final javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(engine + "/" + mode + "/NoPadding");
                // The JDK checks key and IV lengths; a mismatch surfaces as SshException through
                // the catch below.
                c.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                        new SecretKeySpec(key, engine), new IvParameterSpec(iv));
                return new PacketCipher() {
                    public void update(byte[] buf, int off, int len) throws java.io.IOException {
                        try {
                            // Output overwrites buf at the same offset, and the JDK Cipher keeps
                            // its chaining or counter state between calls.
                            c.update(buf, off, len, buf, off);
                        } catch (javax.crypto.ShortBufferException e) {
                            throw new java.io.IOException(e.toString());
                        }
                    }
                };
            }
            final CipherSpi spi;
            if (engine.equals("3DES")) {
                spi = new TripleDesEngine();
            } else if (engine.equals("IDEA")) {
                spi = new IdeaEngine();
            } else if (engine.equals("RC4")) {
                spi = new Rc4Engine();
            } else {
                spi = new Rc4Cipher();
            }
            spi.init(encrypt, mode, key, iv);
            return new PacketCipher() {
                public void update(byte[] buf, int off, int len) {
                    // Output goes to a fresh array and is copied back, so the engine never reads
                    // and writes the same bytes.
                    byte[] out = new byte[len];
                    spi.update(buf, off, len, out, 0);
                    System.arraycopy(out, 0, buf, off, len);
                }
            };
        } catch (Exception e) {
            throw new SshException("Cipher " + name + " failed: " + e, e);
        }
    }

    static javax.crypto.Mac createMac(String name, byte[] key) throws SshException {
        try {
            // Any name not starting with hmac-sha1 is treated as HMAC-MD5.
            String alg = name.startsWith("hmac-sha1") ? "HmacSHA1" : "HmacMD5";
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(alg);
            mac.init(new SecretKeySpec(key, alg));
            return mac;
        } catch (Exception e) {
            throw new SshException("MAC " + name + " failed: " + e, e);
        }
    }

    /**
     * zlib stream compression of packet payloads (one stream per direction, flushed per packet).
     */
    static class Compression {
        /**
         * Exactly one of deflater and inflater is non-null, chosen by the compress flag.
         */
        private final Deflater deflater;
        private final Inflater inflater;
        private final byte[] tmp = new byte[8192];

        Compression(boolean compress, int level) {
            deflater = compress ? new Deflater(level) : null;
            inflater = compress ? null : new Inflater();
        }

        /**
         * Handles one packet payload; the zlib stream and its dictionary carry over between calls.
         */
        byte[] process(byte[] data, int off, int len) throws SshException {
            ByteArrayOutputStream out = new ByteArrayOutputStream(len + 64);
            if (deflater != null) {
                deflater.setInput(data, off, len);
                int n;
                do {
                    // SYNC_FLUSH ends each packet's output on a byte boundary so the peer can
                    // inflate it at once; the loop repeats while a call fills all 8192 bytes of
                    // tmp.
                    n = deflater.deflate(tmp, 0, tmp.length, Deflater.SYNC_FLUSH);
                    out.write(tmp, 0, n);
                } while (n == tmp.length);
            } else {
                inflater.setInput(data, off, len);
                try {
                    int n;
                    do {
                        // Inflates until a call yields 0: a 20000-byte payload comes out as 8192,
                        // 8192, 3616, then 0.
                        n = inflater.inflate(tmp);
                        out.write(tmp, 0, n);
                    } while (n > 0);
                } catch (DataFormatException e) {
                    throw new SshException("Bad compressed data", e);
                }
            }
            return out.toByteArray();
        }
    }
}
