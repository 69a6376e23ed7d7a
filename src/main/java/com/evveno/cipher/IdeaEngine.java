/*
 * Encrypts and decrypts 8-byte blocks with IDEA, as four 16-bit words, under the modes of
 * BlockCipherMode. setKey expands a 16-byte key into 52 encryption subkeys, then inverts them into
 * 52 decryption subkeys. encryptBlock and decryptBlock run the same cryptBlock routine with one
 * schedule or the other. The rounds mix XOR, addition modulo 65536 and multiplication modulo 65537
 * through mulMod.
 */
package com.evveno.cipher;

/**
 * Implements a block cipher for the IDEA algorithm
 * (International Data Encryption Algorithm).
 */
public final class IdeaEngine extends BlockCipherMode
{
    private static final int BLOCK_SIZE = 8;
    /**
     * 16-bit subkeys held in int slots: six for each of the eight rounds plus four for the output
     * step.
     */
    private int[] encKey = new int[52];
    private int[] decKey = new int[52];

    public int	getBlockLength()
    {
        return	BLOCK_SIZE;
    }

    public synchronized void setKey( byte[] keyBytes )
    {
        // The decryption schedule is derived from encKey, so expandKey has to run first.
        expandKey( keyBytes, encKey );
        invertKey( encKey, decKey );
    }

    /**
     * Expands the 128 bit user key into the 52 encryption subkeys.
     */
    private void expandKey( byte[] userKey, int[] key )
    {
        int		i, j, off;

        // Only the first 16 bytes of userKey are read, big-endian in pairs; a shorter key throws
        // ArrayIndexOutOfBoundsException.
        for ( i = 0; i < 8; ++i )
        {
            key[i] = ((userKey[2 * i] & 0x0FF) << 8) | (userKey[2 * i + 1] & 0xFF);
        }

        off = 0;
        j = 0;

        // Each subkey takes 16 bits from two neighbouring words of the previous group of eight,
        // shifted by 9 and 7 bits. j runs 1 to 8; on reaching 8, off jumps by 8 and j resets. So
        // key[15] comes from key[0] and key[1], and then key[16] from key[9] and key[10].
        for ( i = 8; i < 52; ++i )
        {
            ++j;
            key[off + j + 7] = ((key[off + (j & 7)] << 9) | (key[off + ((j + 1) & 7)] >>> 7)) & 0x0FFFF;
            off += (j & 8);
            j &= 7;
        }
    }

    /**
     * Derives the decryption subkeys from the encryption subkeys.
     */
    private void invertKey( int[] inKey, int[] outKey )
    {
        int		i, r;
        int		ui, ai, aj, ti;

        // outKey is filled from index 51 downward, so the last encryption round's keys come first.
        // Multiplicative keys are replaced by mulInverse, and additive ones by their negation
        // masked to 16 bits, so 1 becomes 0xFFFF. In the seven middle rounds the two additive keys
        // are stored in swapped order, and the remaining pair of each round is copied unchanged.
        i = 0;
        ui = 51;
        ai = mulInverse( inKey[i++] );
        aj = -inKey[i++] & 0x0FFFF;
        ti = -inKey[i++] & 0x0FFFF;
        outKey[ui--] = mulInverse( inKey[i++] );
        outKey[ui--] = ti;
        outKey[ui--] = aj;
        outKey[ui--] = ai;

        for ( r = 1; r < 8; ++r )
        {
            ai = inKey[i++];
            outKey[ui--] = inKey[i++];
            outKey[ui--] = ai;
            ai = mulInverse( inKey[i++] );
            aj = -inKey[i++] & 0x0FFFF;
            ti = -inKey[i++] & 0x0FFFF;
            outKey[ui--] = mulInverse( inKey[i++] );
            outKey[ui--] = aj;
            outKey[ui--] = ti;
            outKey[ui--] = ai;
        }

        ai = inKey[i++];
        outKey[ui--] = inKey[i++];
        outKey[ui--] = ai;
        ai = mulInverse( inKey[i++] );
        aj = -inKey[i++] & 0x0FFFF;
        ti = -inKey[i++] & 0x0FFFF;
        outKey[ui--] = mulInverse( inKey[i++] );
        outKey[ui--] = ti;
        outKey[ui--] = aj;
        outKey[ui--] = ai;
    }

    /**
     * Encryption and decryption differ only in the schedule passed as key.
     */
    private void cryptBlock( byte[] input, int inOff, byte[] output,
                             int outOff, int[] key )
    {
        int		x1, x2, x3, x4, t0, t1, t2, r;
        int		keyOff;

        keyOff = 0;
        // x1 and x2 come from the first 4 bytes and x3 and x4 from the next 4.
        x1 = readBigEndianInt( input, inOff );
        x3 = readBigEndianInt( input, inOff + 4 );
        x2 = x1 & 0x0FFFF;
        x1 = x1 >>> 16;
        x4 = x3 & 0x0FFFF;
        x3 = x3 >>> 16;

        // Each round uses six subkeys. x2 and x3 are left unmasked, because the low 16 bits of a
        // sum or XOR depend only on the operands' low 16 bits; masking happens where words enter
        // mulMod or the output.
        for ( r = 0; r < 8; ++r )
        {
            x1 = mulMod( x1 & 0x0FFFF, key[keyOff++] );
            x2 = x2 + key[keyOff++];
            x3 = x3 + key[keyOff++];
            x4 = mulMod( x4 & 0x0FFFF, key[keyOff++] );
            t0 = mulMod( ( x1 ^ x3 ) & 0x0FFFF, key[keyOff++] );
            t1 = mulMod( ( t0 + ( x2 ^ x4 ) ) & 0x0FFFF, key[keyOff++] );
            t0 += t1;
            x1 ^= t1;
            x4 ^= t0;
            t2 = t0 ^ x2;
            x2 = t1 ^ x3;
            x3 = t2;
        }

        // Output transformation; the two middle words are swapped back.
        x1 = mulMod( x1 & 0x0FFFF, key[keyOff++] );
        t2 = x3 + key[keyOff++];
        x2 = (x2 + key[keyOff++]) & 0x0FFFF;
        x4 = mulMod( x4 & 0x0FFFF, key[keyOff] );
        writeBigEndianInt( (x1 << 16) | (t2 & 0x0FFFF), output, outOff );
        writeBigEndianInt( (x2 << 16) | (x4 & 0x0FFFF), output, outOff + 4 );
    }

    public void	encryptBlock( byte[] input, int inOff, byte[] output, int outOff )
    {
        cryptBlock( input, inOff, output, outOff, encKey );
    }

    public void	decryptBlock( byte[] input, int inOff, byte[] output, int outOff )
    {
        cryptBlock( input, inOff, output, outOff, decKey );
    }

    /**
     * Multiplication modulo 65537, with 0 standing for 65536.
     */
    private static final int mulMod( int x, int y )
    {
        int		t0, t1;
        int		r;

        // The result can be negative or wider than 16 bits, and callers mask it with 0xFFFF.
        r = x * y;
        if ( r != 0 )
        {
            t0 = r & 0x0FFFF;
            t1 = (r >>> 16) & 0x0FFFF;
            // For a nonzero product, low minus high, plus one when low is smaller, equals the
            // remainder modulo 65537 once masked to 16 bits.
            r = t0 - t1 + ( t0 < t1 ? 1 : 0 );
        }
        else
        {
            // A zero product means an operand is 0, which stands for 65536, that is -1, so the
            // result is 1 - y. For x 0 and y 2 that is -1, which masks to 65535.
            if ( x == 0 )
                r = 1 - y;
            else
                r = 1 - x;
        }
        return	r;
    }

    /**
     * Multiplicative inverse modulo 65537.
     */
    private static final int mulInverse( int x )
    {
        int		t0, t1;
        int		q, y;

        // 0 and 1 are their own inverses; 0 stands for 65536, which is -1.
        if ( x <= 1 )
            return	x;
        // Extended Euclid on 65537 and x, tracking coefficients t0 and t1. When t1 finishes the
        // search, the inverse is 65537 - t1, computed as (1 - t1) masked to 16 bits, since & binds
        // after the subtraction. For x 2, t1 is 32768 and y is 1, so 32769 is returned, and 2
        // times 32769 is 65538, which is 1 modulo 65537.
        t1 = 0x010001 / x;
        y = (0x010001 % x);
        if ( y == 1 )
            return	1 - t1 & 0x0FFFF;

        t0 = 1;
        do
        {

            q = x / y;
            x = (x % y);
            t0 += (q * t1);

            if ( x == 1 )
                return	t0;
            q = y / x;
            y = (y % x);
            t1 += (q * t0);
        }
        while ( y != 1 );
        return	1 - t1 & 0x0FFFF;
    }
}
