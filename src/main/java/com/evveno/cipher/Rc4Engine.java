/*
 * Generates the RC4 keystream from a 256-entry permutation and two indices, and XORs it over data.
 * setKey resets the indices and mixes the key into the permutation. Each nextKeyByte call then
 * swaps two entries and yields one byte, so state carries across processBytes calls, and splitting
 * input across calls gives the same output as a single call. It reports a block size of 1, no IV
 * and an output length equal to the input length, and it ignores mode and padding names.
 */
package com.evveno.cipher;

import com.evveno.crypto.spi.CipherSpi;
import com.evveno.crypto.spi.spec.RawKey;
import com.evveno.security.core.Key;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.ParameterSpec;

/**
 * This class implements an Ron's Engine Symmetric Key algorithmn
 *
 */
public final class Rc4Engine extends CipherSpi
{
    /**
     * The two stream positions, kept within 0 to 255 by masking.
     */
    int	iIndex, jIndex;
    int[] sBox = new int[256];

    /**
     * Advances the state and returns the next key stream byte.
     */
    int nextKeyByte()
    {
        int	id, jd;

        // Steps i by one and j by S[i], swaps the two entries, and returns the entry at their sum
        // modulo 256.
        id = (iIndex + 1) & 0x0FF;
        iIndex = id;
        jd = (jIndex + sBox[id]) & 0x0FF;
        jIndex = jd;
        // id now holds the old sBox[i], kept for the swap and for the output index.
        id = sBox[id];
        sBox[iIndex] = sBox[jd] & 0x0FF;
        sBox[jd] = id & 0x0FF;
        return	sBox[(id + sBox[iIndex]) & 0x0FF];
    }

    protected int processBytes( byte[] in, int inOff, int len, byte[] out, int outOff )
    {
        int	i,	stop, o;

        i = inOff;
        stop = i + len;
        o	= outOff;

        while ( i < stop )
        {
            // Each input byte consumes one keystream byte, so the same call both encrypts and
            // decrypts.
            out[o] = (byte) ( ( in[i] ^ nextKeyByte() ) & 0x0FF );
            ++i;
            ++o;
        }
        return	len;
    }

    public void	setKey( byte[] keyBytes )
    {
        int	i, j, k, t;

        // Resetting both indices makes a rekey start the stream afresh.
        iIndex = jIndex = 0;

        for ( i = 0; i < 256; ++i )
        {
            sBox[i] = (byte) i;
        }

        j =	0;

        // Key bytes repeat cyclically: a 5-byte key supplies bytes 0 to 4, then starts again at 0.
        // An empty key throws ArrayIndexOutOfBoundsException at keyBytes[0]. Masking with 0xFF
        // keeps j in range despite signed key bytes.
        for ( i = 0, k = 0; i < 256; ++i )
        {
            j = (j + keyBytes[k] + sBox[i]) & 0x0FF;
            t = sBox[j];
            sBox[j] = sBox[i];
            sBox[i] = t;
            if ( ++k >= keyBytes.length )
            {
                k	= 0;
            }
        }
    }

    protected int	getBlockSize()
    {
        return	1;
    }

    protected byte[]	getIV()
    {
        return	null;
    }

    protected int getOutputSize( int len )
    {
        return	len;
    }

    protected void initialise( int direction, Key key,
                               ParameterSpec initIV, RandomBytesStream entropy )
    {
        setKey( ((RawKey) key).getBytes() );
    }

    protected void initialise( int direction, Key key,
                               RandomBytesStream entropy )
    {
        initialise( direction, key, null, entropy );
    }

    protected void setMode( String modeName )
    {
    }

    protected void setPadding( String paddingName )
    {
    }
}
