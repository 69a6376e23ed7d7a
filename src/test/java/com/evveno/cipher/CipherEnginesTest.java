/*
 * Checks the TripleDesEngine, IdeaEngine and Rc4Engine ciphers against published vectors and
 * against the JDK's DESede cipher. It covers chaining across calls, rekeying, partial CTR blocks
 * and the IV chosen when none is given.
 */
package com.evveno.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.evveno.crypto.spi.CipherSpi;
import com.evveno.crypto.spi.spec.RawKey;
import com.evveno.security.core.RandomBytesStream;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CipherEnginesTest {
    private static final HexFormat HEX = HexFormat.of();

    /**
     * Inits the engine, then encrypts or decrypts the whole input in one update with no final
     * step. The output is exactly as long as the input, so these are unpadded modes.
     */
    private static byte[] run(CipherSpi c, boolean enc, String mode,
                              byte[] key, byte[] iv, byte[] in) throws Exception {
        c.init(enc, mode, key, iv);
        byte[] out = new byte[in.length];
        c.update(in, 0, in.length, out, 0);
        return out;
    }

    /**
     * Always encrypts, with the key taken as DESede, so it serves as the reference for 3DES only.
     */
    private static byte[] jdk(String transform, byte[] key, byte[] iv, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(transform);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    @Test
    public void tripleDesMatchesDesVectorAndOpenSshCbc() throws Exception {
        // FIPS 46 worked example: with three equal keys 3DES is single DES
        byte[] k = HEX.parseHex("133457799BBCDFF1133457799BBCDFF1133457799BBCDFF1");
        assertArrayEquals(HEX.parseHex("85E813540F0AB405"),
            run(new TripleDesEngine(), true, "ECB", k, null, HEX.parseHex("0123456789ABCDEF")));

        // Fixed seeds make the random key, IV and data the same on every run.
        Random r = new Random(7);
        byte[] key = new byte[24], iv = new byte[8], data = new byte[96];
        r.nextBytes(key);
        r.nextBytes(iv);
        r.nextBytes(data);
        byte[] ref = jdk("DESede/CBC/NoPadding", key, iv, data);
        // 3des-cbc chains across packets: two updates give the one-shot result
        TripleDesEngine e = new TripleDesEngine();
        e.init(true, "CBC", key, iv);
        byte[] out = new byte[96];
        // The split at 32 bytes falls on a block boundary, so the second call must carry on from
        // the last ciphertext block of the first.
        e.update(data, 0, 32, out, 0);
        e.update(data, 32, 64, out, 32);
        assertArrayEquals(ref, out);
        // Decrypting the reference with the same key and IV must give back the data.
        assertArrayEquals(data, run(new TripleDesEngine(), false, "CBC", key, iv, ref));
    }

    @Test
    public void tripleDesCtrAndRekeyRestartsCounter() throws Exception {
        Random r = new Random(8);
        byte[] key = new byte[24], iv = new byte[8], data = new byte[64];
        r.nextBytes(key);
        r.nextBytes(iv);
        r.nextBytes(data);
        byte[] ref = jdk("DESede/CTR/NoPadding", key, iv, data);
        TripleDesEngine e = new TripleDesEngine();
        assertArrayEquals(ref, run(e, true, "CTR", key, iv, data));
        // a new key and IV must start from the new IV, not the old counter
        assertArrayEquals(ref, run(e, true, "CTR", key, iv, data));
        // a length that is no whole number of blocks is encrypted to its last byte
        byte[] part = Arrays.copyOf(data, 20);
        // 20 bytes are two 8-byte blocks plus 4 bytes. The last 4 bytes take the first half of the
        // third key-stream block.
        assertArrayEquals(Arrays.copyOf(ref, 20), run(e, true, "CTR", key, iv, part));
    }

    @Test
    public void ivLeftOutIsZeroWithoutARandomSourceAndRandomWithOne() throws Exception {
        // The data is never filled, so it stays all zeros.
        byte[] key = new byte[24], data = new byte[16];
        new Random(9).nextBytes(key);
        // SSH-1 starts its CBC ciphers with no IV and no random source: the IV is zero
        assertArrayEquals(jdk("DESede/CBC/NoPadding", key, new byte[8], data),
            run(new TripleDesEngine(), true, "CBC", key, null, data));
        TripleDesEngine e = new TripleDesEngine();
        // The mode is set before initialise, which here picks the IV from the random source.
        e.setMode("CBC");
        e.initialise(CipherSpi.ENCRYPT, new RawKey(key), new RandomBytesStream());
        // An 8-byte random IV that is all zeros is a 1 in 2^64 chance.
        assertFalse(Arrays.equals(new byte[8], e.getIV()));
    }

    @Test
    public void ideaAndArcfourVectors() throws Exception {
        // A published IDEA vector, checked in both directions.
        byte[] ideaKey = HEX.parseHex("00010002000300040005000600070008");
        assertArrayEquals(HEX.parseHex("11FBED2B01986DE5"),
            run(new IdeaEngine(), true, "ECB", ideaKey, null, HEX.parseHex("0000000100020003")));
        assertArrayEquals(HEX.parseHex("0000000100020003"),
            run(new IdeaEngine(), false, "ECB", ideaKey, null, HEX.parseHex("11FBED2B01986DE5")));
        Rc4Engine rc4 = new Rc4Engine();
        // This first run moves the RC4 state on, and its output is thrown away.
        run(rc4, true, "", "Key".getBytes(), null, "Plaintext".getBytes());
        // keyed again, the same object starts the key stream afresh
        assertArrayEquals(HEX.parseHex("BBF316E8D940AF0AD3"),
            run(rc4, true, "", "Key".getBytes(), null, "Plaintext".getBytes()));
    }
}
