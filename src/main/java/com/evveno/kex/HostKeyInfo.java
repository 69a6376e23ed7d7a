/*
 * Wraps an ssh-rsa or ssh-dss public key and converts between it and the SSH wire formats. decode
 * and getEncoded read and write the key blob as length-prefixed strings and mpints, verify checks
 * a signature blob, and sign builds one for public key login. RSA signing and checking are done
 * here with modPow over the PKCS#1 v1.5 block that pkcs1 builds, while DSA goes through
 * DsaWithSha1Signer. A key must be set, by decode, forKey or setPublicKey, before getEncoded or
 * verify can succeed.
 */
package com.evveno.kex;

import com.evveno.crypto.algorithms.DsaPublicKey;
import com.evveno.crypto.algorithms.DsaWithSha1Signer;
import com.evveno.crypto.algorithms.RsaPublicKey;
import com.evveno.security.core.InvalidKeyException;
import com.evveno.security.core.PrivateKey;
import com.evveno.security.core.interfaces.DSAParams;
import com.evveno.security.core.interfaces.DSAPrivateKey;
import com.evveno.security.core.interfaces.DSAPublicKey;
import com.evveno.security.core.interfaces.RSAPrivateKey;
import com.evveno.security.core.interfaces.RSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An SSH-2 public key of type "ssh-rsa" or "ssh-dss": its wire encoding (string type, then the
 * mpints) and its signatures (string type, string signature): ssh-dss is the raw 40-byte r and s
 * over SHA-1, ssh-rsa is PKCS#1 v1.5 over SHA-1.
 */
public class HostKeyInfo {
    /**
     * A fixed 15-byte prefix that pkcs1 places just before the 20-byte SHA-1 hash in the padded
     * block.
     */
    private static final byte[] SHA1_DIGEST_INFO = {
        0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };

    private final String type;
    /**
     * Null until decode or setPublicKey fills it; getEncoded and verify throw HostKeyException
     * while it is null.
     */
    private com.evveno.crypto.key.PublicKey key;

    private HostKeyInfo(String type) {
        this.type = type;
    }

    public static HostKeyInfo forType(String type) throws KeyNotFoundException {
        // Any other algorithm name is refused, so every instance has one of the two types.
        if (!"ssh-rsa".equals(type) && !"ssh-dss".equals(type)) {
            throw new KeyNotFoundException("Unsupported key type " + type);
        }
        return new HostKeyInfo(type);
    }

    /** The key info for a public key of either type. */
    public static HostKeyInfo forKey(com.evveno.security.core.PublicKey key)
        throws KeyNotFoundException, HostKeyException {
        // Any key that is not DSA is taken as ssh-rsa; setPublicKey then throws if it is not an
        // RSA key either.
        HostKeyInfo info = forType(key instanceof DSAPublicKey ? "ssh-dss" : "ssh-rsa");
        info.setPublicKey(key);
        return info;
    }

    /** The key info for a wire-encoded public key blob (K_S). */
    public static HostKeyInfo decode(byte[] blob) throws KeyNotFoundException, HostKeyException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
            HostKeyInfo info = forType(new String(readString(in), "ISO-8859-1"));
            if (info.type.equals("ssh-rsa")) {
                // The ssh-rsa blob holds e before n, so e is read first even though the
                // constructor takes the modulus first.
                BigInteger e = readMpint(in);
                info.key = new RsaPublicKey(readMpint(in), e);
            } else {
                // The ssh-dss blob order is p, q, g, then y, and y goes first to the constructor.
                BigInteger p = readMpint(in), q = readMpint(in), g = readMpint(in);
                info.key = new DsaPublicKey(readMpint(in), p, q, g);
            }
            return info;
        } catch (IOException e) {
            throw new HostKeyException("Invalid public key data: " + e.getMessage());
        }
    }

    public String getType() {
        return type;
    }

    public void setPublicKey(com.evveno.security.core.PublicKey k) throws HostKeyException {
        if (type.equals("ssh-rsa") && k instanceof RSAPublicKey) {
            RSAPublicKey r = (RSAPublicKey) k;
            key = new RsaPublicKey(r.getModulus(), r.getPublicExponent());
        } else if (type.equals("ssh-dss") && k instanceof DSAPublicKey) {
            DSAPublicKey d = (DSAPublicKey) k;
            DSAParams p = d.getParameters();
            key = new DsaPublicKey(d.getPublicValue(), p.getP(), p.getQ(), p.getG());
        } else {
            throw new HostKeyException("Not a " + type + " key: " + k);
        }
    }

    public com.evveno.crypto.key.PublicKey getHostKey() {
        return key;
    }

    /** The wire encoding of the public key. */
    public byte[] getEncoded() throws HostKeyException {
        if (key == null) {
            throw new HostKeyException("No " + type + " key set");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            writeString(out, type.getBytes("ISO-8859-1"));
            if (key instanceof RsaPublicKey) {
                RsaPublicKey r = (RsaPublicKey) key;
                // toByteArray gives two's-complement bytes with a leading zero when the top bit is
                // set, which is the mpint form, so decode reads the same values back.
                writeString(out, r.getPublicExponent().toByteArray());
                writeString(out, r.getModulus().toByteArray());
            } else {
                DsaPublicKey d = (DsaPublicKey) key;
                writeString(out, d.getP().toByteArray());
                writeString(out, d.getQ().toByteArray());
                writeString(out, d.getG().toByteArray());
                writeString(out, d.getPublicValue().toByteArray());
            }
        } catch (IOException e) {
            throw new HostKeyException(e.getMessage());
        }
        return bytes.toByteArray();
    }

    public byte[] getEncodedKey() throws HostKeyException {
        return getEncoded();
    }

    /** Checks a signature blob (string type, string signature) over data with the key set. */
    public boolean verify(byte[] signature, byte[] data) throws HostKeyException {
        byte[] sig;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(signature));
            // A signature made with another algorithm gives false instead of an exception.
            if (!type.equals(new String(readString(in), "ISO-8859-1"))) {
                return false;
            }
            sig = readString(in);
        } catch (IOException e) {
            throw new HostKeyException("Invalid signature data: " + e.getMessage());
        }
        if (key == null) {
            throw new HostKeyException("No " + type + " key set");
        }
        if (key instanceof RsaPublicKey) {
            RsaPublicKey r = (RsaPublicKey) key;
            // k is the modulus length in bytes: a 2047-bit modulus gives (2047+7)/8 = 256.
            int k = (r.getModulus().bitLength() + 7) / 8;
            // A signature longer than the modulus is refused before any arithmetic.
            if (sig.length > k) {
                return false;
            }
            BigInteger m = new BigInteger(1, sig).modPow(r.getPublicExponent(), r.getModulus());
            // s^e mod n is padded to k bytes and compared byte for byte with the expected block,
            // so a leading zero that BigInteger drops does not cause a mismatch.
            return Arrays.equals(toBytes(m, k), pkcs1(data, k));
        }
        DsaWithSha1Signer dsa = new DsaWithSha1Signer();
        try {
            dsa.initVerify(key);
        } catch (InvalidKeyException e) {
            throw new HostKeyException(e.getMessage());
        }
        dsa.update(data, 0, data.length);
        return dsa.verify(sig);
    }

    /**
     * Signs data with the private key of this type and returns the signature blob (string type,
     * string signature), as public key authentication sends it.
     */
    public byte[] sign(PrivateKey privateKey, byte[] data) throws HostKeyException {
        byte[] sig;
        if (type.equals("ssh-rsa") && privateKey instanceof RSAPrivateKey) {
            RSAPrivateKey r = (RSAPrivateKey) privateKey;
            int k = (r.getModulus().bitLength() + 7) / 8;
            BigInteger m = new BigInteger(1, pkcs1(data, k));
            // Raw RSA: the padded block, taken as a positive number, is raised to the private
            // exponent and then left-padded to k bytes.
            sig = toBytes(m.modPow(r.getPrivateExponent(), r.getModulus()), k);
        } else if (type.equals("ssh-dss") && privateKey instanceof DSAPrivateKey) {
            DsaWithSha1Signer dsa = new DsaWithSha1Signer();
            try {
                dsa.initSign(privateKey);
            } catch (InvalidKeyException e) {
                throw new HostKeyException(e.getMessage());
            }
            dsa.update(data, 0, data.length);
            sig = dsa.sign();
        } else {
            throw new HostKeyException("Not a " + type + " private key");
        }
        // Both key types are wrapped the same way: string type, then string signature.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            writeString(out, type.getBytes("ISO-8859-1"));
            writeString(out, sig);
        } catch (IOException e) {
            throw new HostKeyException(e.getMessage());
        }
        return bytes.toByteArray();
    }

    /** EMSA-PKCS1-v1_5 encoding of the SHA-1 hash of data, k bytes long. */
    private static byte[] pkcs1(byte[] data, int k) throws HostKeyException {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new HostKeyException(e.getMessage());
        }
        // For k = 128: em[0] = 0, em[1] = 1, t = 35, bytes 2 to 91 are 0xFF, em[92] stays 0 as the
        // separator, the prefix fills 93 to 107 and the hash fills 108 to 127.
        byte[] em = new byte[k];
        int t = SHA1_DIGEST_INFO.length + hash.length;
        em[1] = 1;
        Arrays.fill(em, 2, k - t - 1, (byte) 0xFF);
        System.arraycopy(SHA1_DIGEST_INFO, 0, em, k - t, SHA1_DIGEST_INFO.length);
        System.arraycopy(hash, 0, em, k - hash.length, hash.length);
        return em;
    }

    private static byte[] toBytes(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[len];
        int n = Math.min(b.length, len);
        // Copies the low-order n bytes right-aligned: a 129-byte value with a leading sign zero
        // keeps its last 128 bytes, and a 127-byte value gets a zero in front.
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }

    static byte[] readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        // The length is checked against the bytes left in the stream, so a corrupt length throws
        // instead of allocating a huge array.
        if (len < 0 || len > in.available()) {
            throw new IOException("bad length " + len);
        }
        byte[] b = new byte[len];
        in.readFully(b);
        return b;
    }

    static BigInteger readMpint(DataInputStream in) throws IOException {
        // The bytes are read as two's complement, as the mpint format requires.
        return new BigInteger(readString(in));
    }

    static void writeString(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }
}
