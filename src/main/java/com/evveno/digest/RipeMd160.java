/*
 * Computes RIPEMD-160 digests on top of the AbstractDigest base. processBlock unpacks a 64-byte
 * block into the reused block array and runs two independent lines of 80 steps from the same five
 * chaining words. The left line applies f1 to f5 round by round and the right line applies them in
 * reverse order. Each step takes its message word and rotation from the R_ and S_ tables. The two
 * lines are then cross-added into state. doFinal pads, appends the little-endian bit length,
 * writes 20 bytes and resets.
 */
package com.evveno.digest;

import com.evveno.crypto.error.CryptoException;

public final class RipeMd160 extends AbstractDigest
{
    public static final int DIGEST_LENGTH = 20;
    /**
     * Five chaining words, set by reset and rewritten at the end of each processBlock.
     */
    private int[]                  state = new int[5];

    /**
     * Step with parity b ^ c ^ d and no constant. Like every f here, it rotates a plus the
     * function value plus x (and t) left by s, then adds e.
     */
    private static int f1(int a, int b, int c, int d, int e,
                                 int x, int s)
    {
        a += b ^ c ^ d;
        a += x;
        a = rotateLeft(a, s);
        return a + e;
    }

    /**
     * Step using a bitwise choice: bits of c where b is 1, and bits of d where b is 0.
     */
    private static int f2(int a, int b, int c, int d, int e,
                                 int x, int s, int t)
    {
        a += b & c | ~b & d;
        a += x;
        a += t;
        a = rotateLeft(a, s);
        return a + e;
    }

    /**
     * Step using (b | ~c) ^ d.
     */
    private static int f3(int a, int b, int c, int d, int e,
                                 int x, int s, int t)
    {
        a += (b | ~c) ^ d;
        a += x;
        a += t;
        a = rotateLeft(a, s);
        return a + e;
    }

    /**
     * Choice keyed on d: bits of b where d is 1, and bits of c where d is 0.
     */
    private static int f4(int a, int b, int c, int d, int e,
                                 int x, int s, int t)
    {
        a += b & d | c & ~d;
        a += x;
        a += t;
        a = rotateLeft(a, s);
        return a + e;
    }

    /**
     * Step using b ^ (c | ~d).
     */
    private static int f5(int a, int b, int c, int d, int e,
                                 int x, int s, int t)
    {
        a += b ^ (c | ~d);
        a += x;
        a += t;
        a = rotateLeft(a, s);
        return a + e;
    }

    protected void processBlock(byte input[], int offset)
    {
        int al = state[0];
        int bl = state[1];
        int cl = state[2];
        int dl = state[3];
        int el = state[4];
        // The right line starts from the same chaining words as the left.
        int ar = al;
        int br = bl;
        int cr = cl;
        int dr = dl;
        int er = el;
        // little-endian 32-bit words of the block
        for(int n = 0; n < 16; n++)
            block[n] = input[offset++] & 0xff | (input[offset++] & 0xff) << 8 | (input[offset++] & 0xff) << 16 | (input[offset++] & 0xff) << 24;

        // Each step computes a new b and shifts the registers. a takes e, e takes d, d takes c
        // rotated left by 10 (the shift pair forms a rotation), and c takes b. At step 0, the left
        // line reads block[0] with rotation 11 and the right line reads block[5] with rotation 8.
        for(int n = 0; n < 16; n++)
        {
            int tl = f1(al, bl, cl, dl, el, block[R_LEFT[n]], S_LEFT[n]);
            al = el;
            el = dl;
            dl = cl << 10 | cl >>> 22;
            cl = bl;
            bl = tl;
            int tr = f5(ar, br, cr, dr, er, block[R_RIGHT[n]], S_RIGHT[n], 0x50a28be6);
            ar = er;
            er = dr;
            dr = cr << 10 | cr >>> 22;
            cr = br;
            br = tr;
        }

        // Steps 16 to 31. For example, step 16 on the left reads block[R_LEFT[16]], which is
        // block[7], with rotation 7.
        for(int n = 16; n < 32; n++)
        {
            int tl = f2(al, bl, cl, dl, el, block[R_LEFT[n]], S_LEFT[n], 0x5a827999);
            al = el;
            el = dl;
            dl = cl << 10 | cl >>> 22;
            cl = bl;
            bl = tl;
            int tr = f4(ar, br, cr, dr, er, block[R_RIGHT[n]], S_RIGHT[n], 0x5c4dd124);
            ar = er;
            er = dr;
            dr = cr << 10 | cr >>> 22;
            cr = br;
            br = tr;
        }

        // Steps 32 to 47 use f3 on both lines, each with its own constant.
        for(int n = 32; n < 48; n++)
        {
            int tl = f3(al, bl, cl, dl, el, block[R_LEFT[n]], S_LEFT[n], 0x6ed9eba1);
            al = el;
            el = dl;
            dl = cl << 10 | cl >>> 22;
            cl = bl;
            bl = tl;
            int tr = f3(ar, br, cr, dr, er, block[R_RIGHT[n]], S_RIGHT[n], 0x6d703ef3);
            ar = er;
            er = dr;
            dr = cr << 10 | cr >>> 22;
            cr = br;
            br = tr;
        }

        for(int n = 48; n < 64; n++)
        {
            int tl = f4(al, bl, cl, dl, el, block[R_LEFT[n]], S_LEFT[n], 0x8f1bbcdc);
            al = el;
            el = dl;
            dl = cl << 10 | cl >>> 22;
            cl = bl;
            bl = tl;
            int tr = f2(ar, br, cr, dr, er, block[R_RIGHT[n]], S_RIGHT[n], 0x7a6d76e9);
            ar = er;
            er = dr;
            dr = cr << 10 | cr >>> 22;
            cr = br;
            br = tr;
        }

        // The last round pairs f5 on the left with the constant-free f1 on the right, mirroring
        // round 1.
        for(int n = 64; n < 80; n++)
        {
            int tl = f5(al, bl, cl, dl, el, block[R_LEFT[n]], S_LEFT[n], 0xa953fd4e);
            al = el;
            el = dl;
            dl = cl << 10 | cl >>> 22;
            cl = bl;
            bl = tl;
            int tr = f1(ar, br, cr, dr, er, block[R_RIGHT[n]], S_RIGHT[n]);
            ar = er;
            er = dr;
            dr = cr << 10 | cr >>> 22;
            cr = br;
            br = tr;
        }

        // combine both lines into the chaining state
        int t = state[1] + cl + dr;
        // t holds the new state[0] because the old state[0] is still needed for state[4]. Each new
        // word is the next old word plus one left and one right register.
        state[1] = state[2] + dl + er;
        state[2] = state[3] + el + ar;
        state[3] = state[4] + al + br;
        state[4] = state[0] + bl + cr;
        state[0] = t;
    }

    protected AbstractDigest copy()
    {
        RipeMd160 ripemd160 = new RipeMd160();
        ripemd160.state[0] = state[0];
        ripemd160.state[1] = state[1];
        ripemd160.state[2] = state[2];
        ripemd160.state[3] = state[3];
        ripemd160.state[4] = state[4];
        return copyState(ripemd160);
    }

    protected void reset()
    {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
        byteCount = 0L;
        bufferLength = 0;
    }

    protected int doFinal(byte output[], int offset, int length)
        throws CryptoException
    {
        // Same rule as a 64-byte block with 8 length bytes. For example, bufferLength 50 gives 6
        // bytes of padding, and the length then completes the block.
        int padLength = bufferLength < 56 ? 56 - bufferLength : 120 - bufferLength;
        // Checked before byteCount is scaled, so a throw leaves the running digest unchanged.
        if(length < DIGEST_LENGTH)
        {
            throw new CryptoException("RIPEMD160, output buffer too short");
        } else
        {
            // message length in bits, little-endian
            byteCount *= 8L;
            // Eight bytes, least significant first; 2 hashed bytes give bit count 16, encoded as
            // 16 followed by seven zeros.
            byte lengthBytes[] = {
                (byte)byteCount, (byte)(byteCount >>> 8), (byte)(byteCount >>> 16)
							, (byte)(byteCount >>> 24), (byte)(byteCount >>> 32), (byte)(byteCount >>> 40)
							, (byte)(byteCount >>> 48), (byte)(byteCount >>> 56) };
            update(super.padding, 0, padLength);
            update(lengthBytes, 0, 8);
            // Five words, each least significant byte first, make the 20 output bytes.
            for(int n = 0; n < 5; n++)
            {
                int word = state[n];
                output[offset++] = (byte)(word & 0xff);
                output[offset++] = (byte)(word >>> 8 & 0xff);
                output[offset++] = (byte)(word >>> 16 & 0xff);
                output[offset++] = (byte)(word >>> 24 & 0xff);
            }

            // Clears state, count and buffer so the instance can take a new message.
            reset();
            return DIGEST_LENGTH;
        }
    }

    /**
     * Assigned in the constructor before reset; every processBlock unpacks a block into it.
     */
    private int[]                  block;
    /**
     * Message word index for each of the 80 left steps. Each group of 16, which is one round,
     * reads every word 0 to 15 exactly once.
     */
    private static final int R_LEFT[] = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
        10, 11, 12, 13, 14, 15, 7, 4, 13, 1, 
        10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 
        11, 8, 3, 10, 14, 4, 9, 15, 8, 1, 
        2, 7, 0, 6, 13, 11, 5, 12, 1, 9, 
        11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 
        14, 5, 6, 2, 4, 0, 5, 9, 7, 12, 
        2, 10, 14, 1, 3, 8, 11, 6, 15, 13
    };
    /**
     * Word indices for the right line. Each group of 16 likewise reads every word exactly once.
     */
    private static final int R_RIGHT[] = {
        5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 
        15, 8, 1, 10, 3, 12, 6, 11, 3, 7, 
        0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 
        1, 2, 15, 5, 1, 3, 7, 14, 6, 9, 
        11, 8, 12, 2, 10, 0, 4, 13, 8, 6, 
        4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 
        9, 7, 10, 14, 12, 15, 10, 4, 1, 5, 
        8, 7, 6, 2, 13, 14, 0, 3, 9, 11
    };
    /**
     * Left rotation amounts, indexed by step like R_LEFT. All lie between 5 and 15.
     */
    private static final int S_LEFT[] = {
        11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 
        14, 15, 6, 7, 9, 8, 7, 6, 8, 13, 
        11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 
        13, 12, 11, 13, 6, 7, 14, 9, 13, 15, 
        14, 8, 13, 6, 5, 12, 7, 5, 11, 12, 
        14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 
        8, 6, 5, 12, 9, 15, 5, 11, 6, 8, 
        13, 12, 5, 12, 13, 14, 11, 8, 5, 6
    };
    /**
     * Right rotation amounts, indexed by step like R_RIGHT. All lie between 5 and 15.
     */
    private static final int S_RIGHT[] = {
        8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 
        8, 11, 14, 14, 12, 6, 9, 13, 15, 7, 
        12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 
        13, 11, 9, 7, 15, 11, 8, 6, 6, 14, 
        12, 13, 5, 14, 13, 13, 7, 5, 15, 5, 
        8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 
        12, 5, 15, 8, 8, 5, 12, 9, 12, 5, 
        14, 6, 8, 13, 6, 5, 15, 13, 11, 11
    };

    /**
     * Creates block before reset, so it exists for any later processBlock.
     */
    public RipeMd160()
    {
        super("RIPEMD160", DIGEST_LENGTH);
        block = new int[16];
        reset();
    }
}
