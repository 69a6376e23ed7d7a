/*
 * Turns a generated RSA or DSA private key into a PEM text file and reads such files back into key
 * pairs. write lays the key's integers out as a DER SEQUENCE of INTEGERs through derSequence, pads
 * and encrypts it through crypt when a passphrase is given, and wraps it in Base64 lines. read
 * gathers the Base64 body and any DEK-Info line, decrypts and unpads when DEK-Info is present,
 * parses with derParse, and accepts the result only if the integers agree with one another. The
 * static helpers share no state; the instance holds only the pair, version and comment that write
 * uses.
 */
package com.evveno.kex;

import com.evveno.cipher.TripleDesEngine;
import com.evveno.crypto.algorithms.DsaPrivateKey;
import com.evveno.crypto.algorithms.DsaPublicKey;
import com.evveno.crypto.algorithms.RsaPrivateCrtKey;
import com.evveno.crypto.algorithms.RsaPublicKey;
import com.evveno.crypto.keys.GeneratedKeyPair;
import com.evveno.security.core.KeyException;
import com.evveno.security.core.KeyPair;
import com.evveno.security.core.PrivateKey;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.interfaces.DSAParams;
import com.evveno.security.core.interfaces.DSAPrivateKey;
import com.evveno.security.core.interfaces.RSAPrivateCrtKey;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

/**
 * SSH-2 private key files in the PEM form OpenSSH and OpenSSL read: "RSA PRIVATE KEY" (PKCS#1)
 * or "DSA PRIVATE KEY" (version, p, q, g, y, x), a DER sequence of integers. With a passphrase
 * the DER is encrypted with DES-EDE3-CBC under the key OpenSSL derives from the passphrase and
 * the first 8 IV bytes by MD5 (EVP_BytesToKey, one round), headers "Proc-Type: 4,ENCRYPTED" and
 * "DEK-Info: DES-EDE3-CBC,IV", then "Comment:" with the comment and version.
 */
public class EncryptedKeyWriter {
    private final GeneratedKeyPair pair;
    private final String version;
    private final String comment;

    public EncryptedKeyWriter(GeneratedKeyPair pair, String version, String comment) {
        this.pair = pair;
        this.version = version;
        this.comment = comment;
    }

    /**
     * Throws KeyNotFoundException for a private key that is neither RSA CRT nor DSA; random is
     * read only when the passphrase is non-empty, and FileWriter replaces any existing file at
     * path.
     */
    public void write(String path, RandomBytesStream random, String passphrase)
        throws IOException, KeyNotFoundException {
        PrivateKey k = pair.getPrivateKey();
        String label;
        BigInteger[] ints;
        if (k instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey r = (RSAPrivateCrtKey) k;
            label = "RSA";
            // A zero version, then the eight CRT values in PKCS#1 order; read relies on n at index
            // 1 and on p and q at 4 and 5.
            ints = new BigInteger[] { BigInteger.ZERO, r.getModulus(), r.getPublicExponent(),
                r.getPrivateExponent(), r.getPrimeP(), r.getPrimeQ(), r.getPrimeExponentP(),
                r.getPrimeExponentQ(), r.getCrtCoefficient() };
        } else if (k instanceof DSAPrivateKey) {
            DSAPrivateKey d = (DSAPrivateKey) k;
            DSAParams p = d.getParameters();
            label = "DSA";
            // The fifth slot holds the public value y, recomputed here as g^x mod p from the
            // private value and the parameters.
            ints = new BigInteger[] { BigInteger.ZERO, p.getP(), p.getQ(), p.getG(),
                p.getG().modPow(d.getPrivateValue(), p.getP()), d.getPrivateValue() };
        } else {
            throw new KeyNotFoundException("Unsupported private key " + k);
        }
        byte[] der = derSequence(ints);
        StringBuffer out = new StringBuffer("-----BEGIN " + label + " PRIVATE KEY-----\n");
        if (passphrase != null && passphrase.length() > 0) {
            // These eight bytes are both the CBC IV and, inside crypt, the salt of the key
            // derivation, so read can rebuild the key from the hex in DEK-Info.
            byte[] iv = random.generateBytes(8);
            // Padding comes first because crypt processes only whole 8-byte blocks.
            der = crypt(true, passphrase, iv, pad(der));
            out.append("Proc-Type: 4,ENCRYPTED\nDEK-Info: DES-EDE3-CBC,")
               .append(HexFormat.of().withUpperCase().formatHex(iv)).append("\n");
            // OpenSSL reads past further headers of an encrypted key only
            if (comment != null || version != null) {
                out.append("Comment: \"").append(comment == null ? "" : comment)
                   .append(version == null ? "" : " " + version).append("\"\n");
            }
            // The blank line ends the headers; an unencrypted key has neither headers nor this
            // line.
            out.append("\n");
        }
        String b64 = Base64.getEncoder().encodeToString(der);
        // Lines hold at most 64 characters: a 100-character string gives lines of 64 and 36.
        for (int i = 0; i < b64.length(); i += 64) {
            out.append(b64, i, Math.min(b64.length(), i + 64)).append('\n');
        }
        out.append("-----END " + label + " PRIVATE KEY-----\n");
        try (Writer w = new FileWriter(path)) {
            w.write(out.toString());
        }
    }

    /**
     * Reads a private key file written by write (or by OpenSSL/OpenSSH in the same PEM form);
     * a wrong passphrase is refused with an IOException.
     */
    public static KeyPair read(String path, String passphrase) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(path));
        String label = null, dek = null;
        StringBuffer b64 = new StringBuffer();
        // Only the last BEGIN and DEK-Info lines seen count; body lines are those after a BEGIN
        // that neither start with dashes nor contain a colon, which skips Proc-Type and Comment.
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("-----BEGIN ")) {
                label = line;
            } else if (line.startsWith("DEK-Info:")) {
                dek = line.substring(9).trim();
            } else if (label != null && !line.startsWith("-----") && line.indexOf(':') < 0) {
                b64.append(line);
            }
        }
        if (label == null || !(label.contains(" RSA ") || label.contains(" DSA "))) {
            throw new IOException("Not an RSA or DSA PEM private key: " + path);
        }
        byte[] der = Base64.getDecoder().decode(b64.toString());
        if (dek != null) {
            if (!dek.startsWith("DES-EDE3-CBC,")) {
                throw new IOException("Unsupported key encryption " + dek);
            }
            if (passphrase == null || passphrase.length() == 0) {
                throw new IOException("The key file needs a passphrase");
            }
            // The hex after the 13-character "DES-EDE3-CBC," prefix is the IV, which crypt also
            // takes as its salt.
            der = unpad(crypt(false, passphrase, HexFormat.of().parseHex(dek.substring(13)), der));
        }
        BigInteger[] v = derParse(der);
        // Checking n = p·q here, and y = g^x mod p below, turns a wrong passphrase whose padding
        // happened to look valid into an error instead of a bad key.
        if (label.contains(" RSA ") && v != null && v.length >= 9
            && v[1].equals(v[4].multiply(v[5]))) {
            return new KeyPair(new RsaPublicKey(v[1], v[2]),
                               new RsaPrivateCrtKey(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]));
        }
        if (label.contains(" DSA ") && v != null && v.length >= 6
            && v[4].equals(v[3].modPow(v[5], v[1]))) {
            return new KeyPair(new DsaPublicKey(v[4], v[1], v[2], v[3]),
                               new DsaPrivateKey(v[5], v[1], v[2], v[3]));
        }
        throw new IOException(dek != null ? "Wrong passphrase" : "Invalid private key data");
    }

    /** DES-EDE3-CBC under the OpenSSL key derived from passphrase and the IV's first 8 bytes. */
    private static byte[] crypt(boolean encrypt, String passphrase, byte[] iv, byte[] data)
        throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] pass = passphrase.getBytes("UTF-8");
            byte[] salt = Arrays.copyOf(iv, 8);
            byte[] key = new byte[32];
            byte[] d = new byte[0];
            // Two MD5 rounds: MD5(pass‖salt) fills bytes 0–15, then MD5(previous digest‖pass‖salt)
            // fills 16–31; digest(salt) adds the salt and resets md5 for the next round, and only
            // the first 24 bytes become the triple-DES key.
            for (int off = 0; off < 24; off += 16) {
                md5.update(d);
                md5.update(pass);
                d = md5.digest(salt);
                System.arraycopy(d, 0, key, off, 16);
            }
            TripleDesEngine des = new TripleDesEngine();
            des.init(encrypt, "CBC", Arrays.copyOf(key, 24), iv);
            // Trailing bytes that do not fill a whole 8-byte block are left out of the output.
            byte[] out = new byte[data.length - data.length % 8];
            des.update(data, 0, out.length, out, 0);
            return out;
        } catch (NoSuchAlgorithmException | KeyException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static byte[] pad(byte[] b) {
        // Always adds 1 to 8 bytes, each equal to their count: 37 bytes become 40 ending in three
        // 3s, and 40 become 48 ending in eight 8s.
        int n = 8 - b.length % 8;
        byte[] out = Arrays.copyOf(b, b.length + n);
        Arrays.fill(out, b.length, out.length, (byte) n);
        return out;
    }

    private static byte[] unpad(byte[] b) throws IOException {
        // The last byte gives the padding length; if any of those n bytes differs, n is set to 0
        // so the check below rejects it.
        int n = b.length == 0 ? 0 : b[b.length - 1];
        for (int i = 1; i <= n && n <= 8; ++i) {
            if (b[b.length - i] != n) {
                n = 0;
            }
        }
        // Values below 1 (negative bytes included) or above 8 end in the IOException the caller
        // reports as a wrong passphrase.
        if (n < 1 || n > 8) {
            throw new IOException("Wrong passphrase");
        }
        return Arrays.copyOf(b, b.length - n);
    }

    private static byte[] derSequence(BigInteger[] ints) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (BigInteger i : ints) {
            // toByteArray gives the shortest two's-complement form, so a positive value with its
            // top bit set gets a leading zero byte and stays positive when read back.
            derItem(body, 0x02, i.toByteArray());
        }
        ByteArrayOutputStream seq = new ByteArrayOutputStream();
        derItem(seq, 0x30, body.toByteArray());
        return seq.toByteArray();
    }

    private static void derItem(ByteArrayOutputStream out, int tag, byte[] content) {
        out.write(tag);
        int len = content.length;
        // Short form for lengths under 128; otherwise 0x80 ORed with the count of length bytes,
        // then the length big-endian: 300 needs 9 bits, so two bytes, giving 0x82 0x01 0x2C.
        if (len < 128) {
            out.write(len);
        } else {
            int n = (32 - Integer.numberOfLeadingZeros(len) + 7) / 8;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; --i) {
                out.write(len >>> (8 * i));
            }
        }
        out.write(content, 0, len);
    }

    /** The integers of a DER sequence of integers, or null if it is not one. */
    private static BigInteger[] derParse(byte[] der) {
        // A one-element array lets derLength advance the shared read position.
        int[] pos = { 0 };
        // The outer sequence's length must cover exactly the rest of the array.
        if (der.length < 2 || der[0] != 0x30 || derLength(der, pos) != der.length - pos[0]) {
            return null;
        }
        List<BigInteger> ints = new ArrayList<BigInteger>();
        while (pos[0] < der.length) {
            if (der[pos[0]] != 0x02) {
                return null;
            }
            int len = derLength(der, pos);
            // An empty integer or one that runs past the end fails the whole parse.
            if (len <= 0 || len > der.length - pos[0]) {
                return null;
            }
            // BigInteger reads the content as signed two's complement, matching how derSequence
            // wrote it.
            ints.add(new BigInteger(Arrays.copyOfRange(der, pos[0], pos[0] + len)));
            pos[0] += len;
        }
        return ints.toArray(new BigInteger[0]);
    }

    /** Reads the length after the tag at pos[0]; leaves pos[0] at the content. */
    private static int derLength(byte[] der, int[] pos) {
        int p = pos[0] + 1;
        if (p >= der.length) {
            return -1;
        }
        int len = der[p++] & 0xFF;
        if (len >= 0x80) {
            int n = len & 0x7F;
            // Long-form lengths may use at most three bytes (up to 16777215); more bytes, or bytes
            // past the end, give -1 and leave pos unchanged.
            if (n > 3 || p + n > der.length) {
                return -1;
            }
            len = 0;
            while (n-- > 0) {
                len = (len << 8) | (der[p++] & 0xFF);
            }
        }
        pos[0] = p;
        return len;
    }
}
