/*
 * Exposes RC4 through the cipher interface by forwarding each operation to one Rc4Engine, whose
 * keystream state persists across calls. Keying runs the engine's key schedule and then draws 1536
 * keystream bytes, so output starts at stream byte 1536.
 */
package com.evveno.cipher;

import com.evveno.crypto.spi.CipherSpi;
import com.evveno.crypto.spi.spec.RawKey;
import com.evveno.security.core.Key;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.ParameterSpec;

/**
 * This class implements an Ron's Cipher Symmetric Key algorithmn
 *
 */
public final class Rc4Cipher extends CipherSpi
{
    /**
     * Single engine instance holding the permutation and indices for this cipher.
     */
    Rc4Engine		engine = new Rc4Engine();

    protected int processBytes( byte[] in, int inOff, int len, byte[] out, int outOff )
    {
        return	engine.processBytes( in, inOff, len, out, outOff );
    }

    public void	setKey( byte[] keyBytes )
    {
        engine.setKey( keyBytes );

        // Discard the first 1536 bytes of the key stream.
        byte[]	skip = new byte[1536];

        // Each nextKeyByte call advances the engine state by one keystream byte.
        for ( int i = 0; i < 1536; ++i )
        {
            skip[i] = (byte) engine.nextKeyByte();
        }
    }

    protected int	getBlockSize()
    {
        return	engine.getBlockSize();
    }

    protected byte[]	getIV()
    {
        return	engine.getIV();
    }

    protected int getOutputSize( int len )
    {
        return	engine.getOutputSize( len );
    }

    /**
     * Direction, IV and entropy play no part, because the same XOR stream both encrypts and
     * decrypts; each call rekeys and restarts the stream.
     */
    protected void initialise( int direction, Key key, ParameterSpec initIV,
                               RandomBytesStream entropy )
    {
        setKey( ((RawKey) key).getBytes() );
    }

    protected void	initialise( int direction, Key key,
                                RandomBytesStream entropy )
    {
        initialise( direction, key, null, entropy );
    }

    protected void setMode( String modeName )
    {
        engine.setMode( modeName );
    }

    protected void setPadding( String paddingName )
    {
        engine.setPadding( paddingName );
    }
}
