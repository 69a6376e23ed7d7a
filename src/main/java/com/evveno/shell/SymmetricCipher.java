package com.evveno.shell;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher found by name, keyed with a string. "SSHBlowfish" is Blowfish in CBC mode with a
 * zero IV, as SSH uses it; "SSH2CipherAES/CFB" is AES-128 in CFB mode with a zero IV, keyed with
 * the MD5 digest (16 bytes) of the whole key string. The JDK does the work. The chaining carries
 * on from one call to the next until setKey is called again.
 */
public class SymmetricCipher
{
    private final String algorithm;
    private final int blockSize;
    private final int maxKeyLength;
    private final String mode;
    private Cipher encryptor;
    private Cipher decryptor;

    private SymmetricCipher(String algorithm, String mode, int blockSize, int maxKeyLength)
    {
        this.algorithm = algorithm;
        this.mode = mode;
        this.blockSize = blockSize;
        this.maxKeyLength = maxKeyLength;
    }

    /**
     * Returns a new cipher for name, or null when the name is unknown.
     */
    public static SymmetricCipher getInstance(String name)
    {
        if ("SSHBlowfish".equals(name))
            return new SymmetricCipher("Blowfish", "/CBC/NoPadding", 8, 56);
        if ("SSH2CipherAES/CFB".equals(name))
            return new SymmetricCipher("AES", "/CFB/NoPadding", 16, 16);
        return null;
    }

    /**
     * Keys the cipher with the bytes of key; Blowfish takes at most the first 56, AES their digest.
     */
    public void setKey(String key)
    {
        byte[] bytes = key.getBytes();
        IvParameterSpec iv = new IvParameterSpec(new byte[blockSize]);
        try
        {
            if ("AES".equals(algorithm))
                bytes = MessageDigest.getInstance("MD5").digest(bytes);
            SecretKeySpec spec = new SecretKeySpec(bytes, 0, Math.min(bytes.length, maxKeyLength), algorithm);
            encryptor = Cipher.getInstance(algorithm + mode);
            encryptor.init(Cipher.ENCRYPT_MODE, spec, iv);
            decryptor = Cipher.getInstance(algorithm + mode);
            decryptor.init(Cipher.DECRYPT_MODE, spec, iv);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException("Cannot key " + algorithm + ": " + e.getMessage(), e);
        }
    }

    public int getBlockSize()
    {
        return blockSize;
    }

    /**
     * Encrypts len bytes, a multiple of the block size; in and out may be the same array.
     */
    public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset, int len)
    {
        run(encryptor, in, inOffset, out, outOffset, len);
    }

    public void decrypt(byte[] in, int inOffset, byte[] out, int outOffset, int len)
    {
        run(decryptor, in, inOffset, out, outOffset, len);
    }

    private static void run(Cipher c, byte[] in, int inOffset, byte[] out, int outOffset, int len)
    {
        try
        {
            c.update(in, inOffset, len, out, outOffset);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
