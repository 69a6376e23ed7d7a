/*
 * Writes and reads SSH-1 RSA identity files. write builds the secret block in memory, pads it and,
 * when given a passphrase, encrypts it, then writes the header, the clear public part and the
 * block in one file write. read walks the same layout back and rebuilds a CRT key. Both use crypt
 * for the passphrase cipher and writeMpint/readMpint for numbers, so any layout change has to be
 * made on both sides.
 */
package com.evveno.shell;

import com.evveno.cipher.TripleDesEngine;
import com.evveno.crypto.algorithms.RsaMath;
import com.evveno.crypto.algorithms.RsaPrivateCrtKey;
import com.evveno.crypto.keys.params.PrivateKeyParams;
import com.evveno.security.core.KeyException;
import com.evveno.security.core.RandomBytesStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * SSH-1 RSA identity files: the header line, cipher type (0 none, 3 3DES), the public part (bits,
 * n, e, comment) in clear, then check bytes, d, q^-1 mod p, q and p, padded to 8 bytes and, with
 * a passphrase, encrypted with SSH-1 3DES (three DES-CBC passes, keys from MD5 of the passphrase).
 */
public final class PrivateKeyWriter {
    /**
     * The newline is part of the header; read compares exactly these bytes, then skips one more
     * byte, the 0 that write puts after it.
     */
    private static final String HEADER = "SSH PRIVATE KEY FILE FORMAT 1.1\n";

    public static void write(RandomBytesStream random, PrivateKeyParams key, String passphrase,
                             String path, String comment) throws IOException {
        // A null or empty passphrase means no encryption and cipher type 0.
        boolean encrypt = passphrase != null && passphrase.length() > 0;
        ByteArrayOutputStream secret = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(secret);
        // Two random bytes written twice; read compares byte 0 with byte 2 and byte 1 with byte 3,
        // and after decryption with a wrong key these are unlikely to match.
        byte[] check = random.generateBytes(2);
        out.write(check);
        out.write(check);
        writeMpint(out, key.getPrivateExponent());
        writeMpint(out, key.getCrtCoefficient());
        writeMpint(out, key.getPrimeQ());
        writeMpint(out, key.getPrimeP());
        // Zero padding to a multiple of 8, the DES block size, because crypt runs CBC over the
        // whole array; for example 301 bytes get 3 zeros to reach 304.
        while (secret.size() % 8 != 0) {
            out.write(0);
        }
        byte[] priv = secret.toByteArray();
        if (encrypt) {
            priv = crypt(true, passphrase, priv);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        out = new DataOutputStream(file);
        // The layout after the header line is a 0 byte, the cipher byte, a reserved int 0, then
        // the modulus size in bits.
        out.write(HEADER.getBytes("ISO-8859-1"));
        out.write(0);
        out.write(encrypt ? 3 : 0);
        out.writeInt(0);
        // The bit count, such as 2048, is informational: read skips it and takes the size from the
        // mpint itself.
        out.writeInt(key.getModulus().bitLength());
        writeMpint(out, key.getModulus());
        writeMpint(out, key.getPublicExponent());
        // A 4-byte length, then UTF-8 bytes; a null comment is written as length 0.
        byte[] commentBytes = (comment == null ? "" : comment).getBytes("UTF-8");
        out.writeInt(commentBytes.length);
        out.write(commentBytes);
        out.write(priv);
        // The whole file is assembled first, so it reaches disk in one write; try-with-resources
        // closes the stream even when the write fails.
        try (OutputStream f = new FileOutputStream(path)) {
            f.write(file.toByteArray());
        }
    }

    /** Reads an identity file written by write; a wrong passphrase is refused (IOException). */
    public static PrivateKeyParams read(String path, String passphrase) throws IOException {
        byte[] all = Files.readAllBytes(Paths.get(path));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
        // HEADER.length() plus one also takes in the 0 byte after the header line, and only the
        // header part is compared.
        byte[] head = new byte[HEADER.length() + 1];
        in.readFully(head);
        if (!new String(head, 0, HEADER.length(), "ISO-8859-1").equals(HEADER)) {
            throw new IOException("Not an SSH-1 private key file: " + path);
        }
        int cipher = in.readUnsignedByte();
        // Skips the reserved int and the bit count.
        in.readInt();
        in.readInt();
        BigInteger n = readMpint(in);
        BigInteger e = readMpint(in);
        // Skips the comment, which is not returned.
        in.skipBytes(in.readInt());
        // Takes all remaining bytes, rounded down to whole 8-byte blocks; for a
        // ByteArrayInputStream, available() is the exact count left, so 45 left gives 40 read.
        byte[] priv = new byte[in.available() - in.available() % 8];
        in.readFully(priv);
        if (cipher == 3) {
            // A null passphrase is tried as the empty string, so a missing passphrase for an
            // encrypted file ends in the check-byte test.
            priv = crypt(false, passphrase == null ? "" : passphrase, priv);
        } else if (cipher != 0) {
            throw new IOException("Unsupported cipher " + cipher);
        }
        in = new DataInputStream(new ByteArrayInputStream(priv));
        byte[] check = new byte[4];
        in.readFully(check);
        // A wrong key turns the repeated pairs into noise that rarely matches; a cipher-0 file
        // passes, because write stores the pairs in clear.
        if (check[0] != check[2] || check[1] != check[3]) {
            throw new IOException("Wrong passphrase");
        }
        // The order mirrors write: d, coefficient, q, p. The two prime exponents are not stored,
        // so they are recomputed from d and each prime.
        BigInteger d = readMpint(in), u = readMpint(in), q = readMpint(in), p = readMpint(in);
        return new PrivateKeyParams(new RsaPrivateCrtKey(n, e, d, p, q, RsaMath.primeExponent(d, p),
                                                         RsaMath.primeExponent(d, q), u));
    }

    /** SSH-1 3DES: DES-CBC encrypt with k1, decrypt with k2, encrypt with k3, each its own IV. */
    private static byte[] crypt(boolean encrypt, String passphrase, byte[] data) throws IOException {
        byte[] md5;
        try {
            // The 16-byte MD5 of the UTF-8 passphrase supplies the DES keys: bytes 0-7 for the
            // first and third pass, and bytes 8-15 for the second.
            md5 = MessageDigest.getInstance("MD5").digest(passphrase.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage());
        }
        byte[][] keys = { Arrays.copyOfRange(md5, 0, 8), Arrays.copyOfRange(md5, 8, 16),
                          Arrays.copyOfRange(md5, 0, 8) };
        byte[] buf = data.clone();
        // Encryption runs the keys in the order 0, 1, 2, and decryption undoes them in reverse, 2,
        // 1, 0.
        for (int i = 0; i < 3; ++i) {
            int k = encrypt ? i : 2 - i;
            // Each 8-byte key is repeated three times to fill the 24-byte key that TripleDesEngine
            // takes.
            byte[] single = new byte[24];
            for (int j = 0; j < 3; ++j) {
                System.arraycopy(keys[k], 0, single, 8 * j, 8);
            }
            // with three equal keys 3DES is single DES
            TripleDesEngine des = new TripleDesEngine();
            try {
                // The first argument is true for keys 0 and 2 when encrypting and for key 1 when
                // decrypting, giving the encrypt-decrypt-encrypt order and its inverse; each pass
                // starts from a fresh zero IV.
                des.init((k == 1) != encrypt, "CBC", single, new byte[8]);
            } catch (KeyException e) {
                throw new IOException(e.getMessage());
            }
            // Works on buf in place; CBC over the whole buffer is why the secret block is padded
            // to 8 bytes.
            des.update(buf, 0, buf.length, buf, 0);
        }
        return buf;
    }

    private static void writeMpint(DataOutputStream out, BigInteger v) throws IOException {
        byte[] b = v.toByteArray();
        // toByteArray adds a 0 sign byte when the top bit is set, and it is dropped here: a
        // 2048-bit value gives 257 bytes, trimmed to 256; the 16-bit prefix counts bits, not
        // bytes.
        int skip = b[0] == 0 && b.length > 1 ? 1 : 0;
        out.writeShort(v.bitLength());
        out.write(b, skip, b.length - skip);
    }

    private static BigInteger readMpint(DataInputStream in) throws IOException {
        // The byte count is the bit count rounded up, so 1023 bits give 128 bytes; the signum of 1
        // keeps a set top bit from making the value negative.
        byte[] b = new byte[(in.readUnsignedShort() + 7) / 8];
        in.readFully(b);
        return new BigInteger(1, b);
    }
}
