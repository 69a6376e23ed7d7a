/*
 * Computes MD4 digests on top of the AbstractDigest base. processBlock unpacks a 64-byte block
 * into the reused block array and runs three rounds of sixteen steps through ff, gg and hh. It
 * then adds the result into the four-word state. doFinal feeds padding and the 64-bit
 * little-endian bit length back through the inherited update before reading state, writes it out
 * as 16 bytes and resets, so the instance can take a new message.
 */
package com.evveno.digest;

import com.evveno.crypto.error.CryptoException;

public final class Md4 extends AbstractDigest
{
    public static final int DIGEST_LENGTH = 16;
    /**
     * Four chaining words: reset loads the initial values, each processBlock adds its round
     * output, and doFinal serialises them.
     */
    private int[]                  state = new int[4];

    /**
     * Round 1 step: b & c | ~b & d takes each bit from c where b is 1 and from d where b is 0. The
     * sum with x and t is rotated left by s. Every call passes t = 0.
     */
    private static int ff(int a, int b, int c, int d, int x,
                                 int s, int t)
    {
        a += (b & c | ~b & d) + x + t;
        return rotateLeft(a, s);
    }

    /**
     * Round 2 step: each result bit is the majority of the bits of b, c and d, so b=1, c=1, d=0
     * gives 1.
     */
    private static int gg(int a, int b, int c, int d, int x,
                                 int s, int t)
    {
        a += (b & c | b & d | c & d) + x + t;
        return rotateLeft(a, s);
    }

    /**
     * Round 3 step: each result bit is the parity of the bits of b, c and d.
     */
    private static int hh(int a, int b, int c, int d, int x,
                                 int s, int t)
    {
        a += (b ^ c ^ d) + x + t;
        return rotateLeft(a, s);
    }

    protected void processBlock(byte input[], int offset)
    {
        int a0 = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        // little-endian 32-bit words of the block
        for(int n = 0; n < 16; n++)
            block[n] = input[offset++] & 0xff | (input[offset++] & 0xff) << 8 | (input[offset++] & 0xff) << 16 | (input[offset++] & 0xff) << 24;

        // Round 1 reads the words in order 0 to 15. Each step updates one register, cycling a, d,
        // c, b, with shifts 3, 7, 11, 19 repeating.
        int a = ff(a0, b, c, d, block[0], 3, 0);
        d = ff(d, a, b, c, block[1], 7, 0);
        c = ff(c, d, a, b, block[2], 11, 0);
        b = ff(b, c, d, a, block[3], 19, 0);
        a = ff(a, b, c, d, block[4], 3, 0);
        d = ff(d, a, b, c, block[5], 7, 0);
        c = ff(c, d, a, b, block[6], 11, 0);
        b = ff(b, c, d, a, block[7], 19, 0);
        a = ff(a, b, c, d, block[8], 3, 0);
        d = ff(d, a, b, c, block[9], 7, 0);
        c = ff(c, d, a, b, block[10], 11, 0);
        b = ff(b, c, d, a, block[11], 19, 0);
        a = ff(a, b, c, d, block[12], 3, 0);
        d = ff(d, a, b, c, block[13], 7, 0);
        c = ff(c, d, a, b, block[14], 11, 0);
        b = ff(b, c, d, a, block[15], 19, 0);
        // Round 2 reads the words column-wise (0, 4, 8, 12, then 1, 5, 9, 13 and so on) with
        // shifts 3, 5, 9, 13.
        a = gg(a, b, c, d, block[0], 3, 0x5a827999);
        d = gg(d, a, b, c, block[4], 5, 0x5a827999);
        c = gg(c, d, a, b, block[8], 9, 0x5a827999);
        b = gg(b, c, d, a, block[12], 13, 0x5a827999);
        a = gg(a, b, c, d, block[1], 3, 0x5a827999);
        d = gg(d, a, b, c, block[5], 5, 0x5a827999);
        c = gg(c, d, a, b, block[9], 9, 0x5a827999);
        b = gg(b, c, d, a, block[13], 13, 0x5a827999);
        a = gg(a, b, c, d, block[2], 3, 0x5a827999);
        d = gg(d, a, b, c, block[6], 5, 0x5a827999);
        c = gg(c, d, a, b, block[10], 9, 0x5a827999);
        b = gg(b, c, d, a, block[14], 13, 0x5a827999);
        a = gg(a, b, c, d, block[3], 3, 0x5a827999);
        d = gg(d, a, b, c, block[7], 5, 0x5a827999);
        c = gg(c, d, a, b, block[11], 9, 0x5a827999);
        b = gg(b, c, d, a, block[15], 13, 0x5a827999);
        // Round 3 reads the words in the order 0, 8, 4, 12, 2, 10, 6, 14, 1, 9 and so on, with
        // shifts 3, 9, 11, 15.
        a = hh(a, b, c, d, block[0], 3, 0x6ed9eba1);
        d = hh(d, a, b, c, block[8], 9, 0x6ed9eba1);
        c = hh(c, d, a, b, block[4], 11, 0x6ed9eba1);
        b = hh(b, c, d, a, block[12], 15, 0x6ed9eba1);
        a = hh(a, b, c, d, block[2], 3, 0x6ed9eba1);
        d = hh(d, a, b, c, block[10], 9, 0x6ed9eba1);
        c = hh(c, d, a, b, block[6], 11, 0x6ed9eba1);
        b = hh(b, c, d, a, block[14], 15, 0x6ed9eba1);
        a = hh(a, b, c, d, block[1], 3, 0x6ed9eba1);
        d = hh(d, a, b, c, block[9], 9, 0x6ed9eba1);
        c = hh(c, d, a, b, block[5], 11, 0x6ed9eba1);
        b = hh(b, c, d, a, block[13], 15, 0x6ed9eba1);
        a = hh(a, b, c, d, block[3], 3, 0x6ed9eba1);
        d = hh(d, a, b, c, block[11], 9, 0x6ed9eba1);
        c = hh(c, d, a, b, block[7], 11, 0x6ed9eba1);
        b = hh(b, c, d, a, block[15], 15, 0x6ed9eba1);
        // The round output is added, modulo 2^32, to the state held before this block rather than
        // replacing it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Gives a new instance the same four chaining words, then passes it to the inherited copyState
     * and returns what that yields.
     */
    protected AbstractDigest copy()
    {
        Md4 md4 = new Md4();
        md4.state[0] = state[0];
        md4.state[1] = state[1];
        md4.state[2] = state[2];
        md4.state[3] = state[3];
        return copyState(md4);
    }

    /**
     * Loads the standard MD4 initial words and clears the inherited byte count and buffer fill.
     * The constructor calls it, and so does the end of doFinal.
     */
    protected void reset()
    {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        byteCount = 0L;
        bufferLength = 0;
    }

    protected int doFinal(byte output[], int offset, int length)
        throws CryptoException
    {
        // Pads so the 8 length bytes end exactly on a block boundary. For example, bufferLength 10
        // gives 46 bytes of padding, for 64 in total. bufferLength 60 gives 60 bytes of padding,
        // for 128 in total, which is two blocks.
        int padLength = bufferLength < 56 ? 56 - bufferLength : 120 - bufferLength;
        // The check runs before byteCount is changed, so a throw leaves the running digest
        // untouched.
        if(length < DIGEST_LENGTH)
        {
            throw new CryptoException("MD4, output buffer too short");
        } else
        {
            // message length in bits, little-endian
            byteCount *= 8L;
            // Eight bytes, least significant first. For example, 3 hashed bytes give a bit count
            // of 24, which encodes as 24, 0, 0, 0, 0, 0, 0, 0. The count is held modulo 2^64.
            byte lengthBytes[] = {
                (byte)byteCount, (byte)(byteCount >>> 8), (byte)(byteCount >>> 16)
							, (byte)(byteCount >>> 24), (byte)(byteCount >>> 32), (byte)(byteCount >>> 40)
							, (byte)(byteCount >>> 48), (byte)(byteCount >>> 56) };
            // The length bytes are fixed before these update calls, so whatever they add to
            // byteCount does not reach the encoded length.
            update(super.padding, 0, padLength);
            update(lengthBytes, 0, 8);
            // Each state word is written least significant byte first, starting with state[0],
            // filling output[offset] through output[offset+15].
            for(int n = 0; n < 4; n++)
            {
                int word = state[n];
                output[offset++] = (byte)(word & 0xff);
                output[offset++] = (byte)(word >>> 8 & 0xff);
                output[offset++] = (byte)(word >>> 16 & 0xff);
                output[offset++] = (byte)(word >>> 24 & 0xff);
            }

            // Resetting after output lets the same instance start a new message with no further
            // call.
            reset();
            return DIGEST_LENGTH;
        }
    }

    /**
     * Sixteen-word scratch array reused by every processBlock call on this instance.
     */
    private int[]                  block = new int[16];

    /**
     * Passes the name and digest length to the base, then sets the initial state. By this point
     * the field initializers for state and block have already run.
     */
    public Md4()
    {
        super("MD4", DIGEST_LENGTH);
        reset();
    }
}
