package com.evveno.cipher;

/**
 * One DES key schedule and the DES building blocks as TripleDesEngine runs them. A block is two
 * ints read little-endian from the 8 bytes; initialPermutation leaves the left half in [1] and
 * the right half in [0], which TripleDesEngine rotates left by one bit and swaps before the
 * rounds (so the rounds see values rotated left by one bit) and rotates back before
 * finalPermutation, which reads the pre-output R16 in [1] and L16 in [0].
 */
final class DesCore
{
    private static final int[] PC1 = {
        57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35, 27, 19, 11, 3,
        60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37,
        29, 21, 13, 5, 28, 20, 12, 4 };
    private static final int[] PC2 = {
        14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
        41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
    private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
    private static final int[] IP = {
        58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38, 30, 22, 14, 6,
        64, 56, 48, 40, 32, 24, 16, 8, 57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
        61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };
    private static final int[] P = {
        16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
        2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };
    private static final String[] S = {
        "14 4 13 1 2 15 11 8 3 10 6 12 5 9 0 7 0 15 7 4 14 2 13 1 10 6 12 11 9 5 3 8 4 1 14 8 13 6 2 11 15 12 9 7 3 10 5 0 15 12 8 2 4 9 1 7 5 11 3 14 10 0 6 13",
        "15 1 8 14 6 11 3 4 9 7 2 13 12 0 5 10 3 13 4 7 15 2 8 14 12 0 1 10 6 9 11 5 0 14 7 11 10 4 13 1 5 8 12 6 9 3 2 15 13 8 10 1 3 15 4 2 11 6 7 12 0 5 14 9",
        "10 0 9 14 6 3 15 5 1 13 12 7 11 4 2 8 13 7 0 9 3 4 6 10 2 8 5 14 12 11 15 1 13 6 4 9 8 15 3 0 11 1 2 12 5 10 14 7 1 10 13 0 6 9 8 7 4 15 14 3 11 5 2 12",
        "7 13 14 3 0 6 9 10 1 2 8 5 11 12 4 15 13 8 11 5 6 15 0 3 4 7 2 12 1 10 14 9 10 6 9 0 12 11 7 13 15 1 3 14 5 2 8 4 3 15 0 6 10 1 13 8 9 4 5 11 12 7 2 14",
        "2 12 4 1 7 10 11 6 8 5 3 15 13 0 14 9 14 11 2 12 4 7 13 1 5 0 15 10 3 9 8 6 4 2 1 11 10 13 7 8 15 9 12 5 6 3 0 14 11 8 12 7 1 14 2 13 6 15 0 9 10 4 5 3",
        "12 1 10 15 9 2 6 8 0 13 3 4 14 7 5 11 10 15 4 2 7 12 9 5 6 1 13 14 0 11 3 8 9 14 15 5 2 8 12 3 7 0 4 10 1 13 11 6 4 3 2 12 9 5 15 10 11 14 1 7 6 0 8 13",
        "4 11 2 14 15 0 8 13 3 12 9 7 5 10 6 1 13 0 11 7 4 9 1 10 14 3 5 12 2 15 8 6 1 4 11 13 12 3 7 14 10 15 6 8 0 5 9 2 6 11 13 8 1 4 10 7 9 5 0 15 14 2 3 12",
        "13 2 8 4 6 15 11 1 10 9 3 14 5 0 12 7 1 15 13 8 10 3 7 4 12 5 6 11 0 14 9 2 7 11 4 1 9 12 14 2 0 6 10 13 15 3 5 8 2 1 14 7 4 10 8 13 15 12 9 0 3 5 6 11" };

    /** SP[k][v]: S-box k on the 6-bit value v, placed and run through P. */
    private static final int[][] SP = new int[8][64];

    static
    {
        for ( int k = 0; k < 8; ++k )
        {
            String[] vals = S[k].split( " " );
            for ( int v = 0; v < 64; ++v )
            {
                int row = ((v >> 4) & 2) | (v & 1);
                int s = Integer.parseInt( vals[row * 16 + ((v >> 1) & 15)] );
                SP[k][v] = (int) permute( (long) s << (28 - 4 * k), 32, P );
            }
        }
    }

    /** Six-bit subkey chunks for the 16 rounds. */
    private final int[][] subKeys = new int[16][8];

    /** Bit i of the result (from the top, 1-based) is bit table[i] of the width-bit input. */
    private static long permute( long in, int width, int[] table )
    {
        long out = 0;
        for ( int i = 0; i < table.length; ++i )
        {
            out = (out << 1) | ((in >>> (width - table[i])) & 1);
        }
        return out;
    }

    void setKey( byte[] key )
    {
        long k = 0;
        for ( int i = 0; i < 8; ++i )
        {
            k = (k << 8) | (key[i] & 0xFF);
        }
        long cd = permute( k, 64, PC1 );
        int c = (int) (cd >>> 28) & 0x0FFFFFFF;
        int d = (int) cd & 0x0FFFFFFF;
        for ( int r = 0; r < 16; ++r )
        {
            c = ((c << SHIFTS[r]) | (c >>> (28 - SHIFTS[r]))) & 0x0FFFFFFF;
            d = ((d << SHIFTS[r]) | (d >>> (28 - SHIFTS[r]))) & 0x0FFFFFFF;
            long sub = permute( ((long) c << 28) | d, 56, PC2 );
            for ( int j = 0; j < 8; ++j )
            {
                subKeys[r][j] = (int) (sub >>> (42 - 6 * j)) & 0x3F;
            }
        }
    }

    private static long toLong( int[] block )
    {
        return ((long) block[1] << 32) | (block[0] & 0xFFFFFFFFL);
    }

    static void initialPermutation( int[] block )
    {
        long in = ((long) Integer.reverseBytes( block[0] ) << 32)
                  | (Integer.reverseBytes( block[1] ) & 0xFFFFFFFFL);
        long out = permute( in, 64, IP );
        block[1] = (int) (out >>> 32);
        block[0] = (int) out;
    }

    static void finalPermutation( int[] block )
    {
        long in = toLong( block );
        long out = 0;
        for ( int i = 0; i < 64; ++i )
        {
            out |= ((in >>> (63 - i)) & 1) << (64 - IP[i]);
        }
        block[0] = Integer.reverseBytes( (int) (out >>> 32) );
        block[1] = Integer.reverseBytes( (int) out );
    }

    /** The DES f function of round subkey i / 2 over a value rotated left by one bit. */
    private int f( int rotated, int i )
    {
        int r = (rotated >>> 1) | (rotated << 31);
        long x = ((long) (r & 1) << 33) | ((r & 0xFFFFFFFFL) << 1) | ((r >>> 31) & 1);
        int[] sub = subKeys[i >> 1];
        int out = 0;
        for ( int k = 0; k < 8; ++k )
        {
            out |= SP[k][(int) (x >>> (28 - 4 * k)) & 0x3F ^ sub[k]];
        }
        return (out << 1) | (out >>> 31);
    }

    void leftRound( int[] block, int i )
    {
        block[0] ^= f( block[1], i );
    }

    void rightRound( int[] block, int i )
    {
        block[1] ^= f( block[0], i );
    }
}
