/*
 * Runs a subclass's single-block encryptBlock and decryptBlock over byte ranges in ECB, CBC, CFB,
 * OFB or CTR mode, with optional PKCS#5 padding on CBC encryption. initialise has to run before
 * processBytes: it sets the key through the subclass and fixes blockSize, iv and buffer, which the
 * modes read. processBytes then dispatches on the mode chosen by setMode. The iv array is the
 * running chaining value: CBC, CFB and OFB overwrite it in place on each block, so state carries
 * from one processBytes call to the next until initialise runs again. CTR keeps its own counter,
 * seeded from iv on first use.
 */
package com.evveno.cipher;

import com.evveno.crypto.spi.CipherSpi;
import com.evveno.crypto.spi.spec.IvParameters;
import com.evveno.crypto.spi.spec.RawKey;
import com.evveno.security.core.Key;
import com.evveno.security.core.KeyException;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.ParameterSpec;

/**
 * Base class for symmetric key block ciphers. Implements the ECB, CBC,
 * CFB, OFB and CTR modes on top of the single block operations.
 * A direction of ENCRYPT selects encryption.
 */
public abstract class BlockCipherMode extends CipherSpi
{
    static final int	MODE_ECB = 0;
    static final int	MODE_CBC = 1;
    static final int	MODE_CFB = 2;
    static final int	MODE_OFB = 3;
    static final int	MODE_CTR = 4;
    /**
     * Working chaining value, replaced by initialise and then changed block by block; getIV
     * returns this same array, so a caller sees its current contents.
     */
    byte[] iv;
    /**
     * Scratch block of blockSize bytes for decrypted or keystream data.
     */
    byte[] buffer;
    /**
     * CTR counter, treated as a big-endian number and incremented after each block it produces.
     */
    byte[] counter;
    int direction;
    int mode;
    int reserved;
    int blockSize;
    boolean padded;
    /**
     * Stays false until processCtr copies iv into counter; initialise clears it, so a new key or
     * IV restarts the count.
     */
    boolean counterReady = false;

    /**
     * Returns the number of output bytes the selected mode produced; a mode value outside 0 to 4
     * writes nothing and returns 0.
     */
    protected int processBytes( byte[] input, int inOff, int inLen,
                                byte[] output, int outOff )
    {
        int	result = 0;

        switch ( mode )
        {
        case MODE_ECB:
            result	= processEcb( input, inOff, inLen, output, outOff );
            break;

        case MODE_CBC:
            result	= processCbc( input, inOff, inLen, output, outOff );
            break;

        case MODE_CFB:
            result	= processCfb( input, inOff, inLen, output, outOff );
            break;

        case MODE_OFB:
            result	= processOfb( input, inOff, inLen, output, outOff );
            break;

        case MODE_CTR:
            result	= processCtr( input, inOff, inLen, output, outOff );
            break;

        default:
            break;
        }
        return	result;
    }

    private final int processEcb( byte[] inBuff, int inOff, int inLen,
                                  byte[] outBuff, int outOff )
    {
        // Only inLen / blockSize whole blocks are transformed: 20 bytes with an 8-byte block gives
        // 2 blocks, and the last 4 bytes are not written, yet inLen is still returned.
        int	block = inLen / blockSize;
        int	bytes = inLen;
        int	i;

        if ( direction != ENCRYPT )
        {
            for ( i = 0; i < block; ++i )
            {
                decryptBlock( inBuff, inOff, outBuff, outOff );
                inOff += blockSize;
                outOff += blockSize;
            }
        }
        else
        {
            for ( i = 0; i < block; ++i )
            {
                encryptBlock( inBuff, inOff, outBuff, outOff );
                inOff += blockSize;
                outOff += blockSize;
            }
        }
        return	bytes;
    }

    private final int processCbc( byte[] inBuff, int inOff, int inLen,
                                  byte[] outBuff, int outOff )
    {
        int	block = inLen / blockSize;
        int	bytes = inLen;
        int	i, j;

        // Decryption returns inLen and leaves any PKCS#5 padding bytes in the output.
        if ( direction != ENCRYPT )
        {
            for ( i = 0; i < block; ++i )
            {
                decryptBlock( inBuff, inOff, buffer, 0 );

                // Per byte, the previous ciphertext in iv is XORed in before iv takes the current
                // ciphertext byte. The input byte is also read before the output byte is stored,
                // so decrypting in place, with inBuff equal to outBuff at the same offset, still
                // gives correct output.
                for ( j = 0; j < blockSize; ++j )
                {
                    buffer[j] ^= iv[j];
                    iv[j] = inBuff[inOff + j];
                    outBuff[outOff + j] = buffer[j];
                }

                inOff += blockSize;
                outOff += blockSize;
            }
        }
        else
        {
            for ( i = 0; i < block; ++i )
            {
                // The plaintext block is XORed into iv, that sum is encrypted into the output, and
                // the ciphertext is copied back into iv to chain into the next block.
                xorBlock( inBuff, inOff, blockSize, iv, 0 );
                encryptBlock( iv, 0, outBuff, outOff );
                System.arraycopy( outBuff, outOff, iv, 0, blockSize );
                inOff += blockSize;
                outOff += blockSize;
            }

            // Padding is appended on every encrypting call while padded is set, so a message split
            // across several calls gets padding on each piece.
            if ( padded )
            {
                // With an 8-byte block and inLen 13, one full block is done above, modulo is 5 and
                // pad is 3. The last block is then the 5 leftover bytes plus three bytes of value
                // 3, and 16 is returned. When inLen is a multiple of the block, modulo is 0 and a
                // whole extra block of value 8 is added.
                int	modulo = inLen % blockSize;
                int	pad = blockSize - modulo;

                /*
                 * PKCS#5 padding on the last block.
                 */
                for ( i = 0; i < blockSize; ++i )
                {
                    if ( i < modulo )
                    {
                        // The loop above left inOff just past the last full block, so this reads
                        // the modulo leftover bytes.
                        iv[i] ^= inBuff[inOff++];
                    }
                    else
                    {
                        iv[i] ^= pad;
                    }
                }

                encryptBlock( iv, 0, outBuff, outOff );
                System.arraycopy( outBuff, outOff, iv, 0, blockSize );
                bytes += blockSize - modulo;
            }
        }

        return	bytes;
    }

    private final int processCfb( byte[] inBuff, int inOff, int inLen,
                                  byte[] outBuff, int outOff )
    {
        int	end = inOff + inLen;
        int	step = blockSize;

        // iv is encrypted in place into a keystream block and the plaintext is XORed into it. The
        // resulting ciphertext stays in iv as the feedback for the next block.
        if ( direction == ENCRYPT )
        {
            while ( inOff < end )
            {
                encryptBlock( iv, 0, iv, 0 );

                // A tail shorter than a block uses a short step. Only the first step bytes of iv
                // then hold ciphertext; the rest keep keystream bytes, which become feedback for a
                // later call.
                if ( inOff + step > end )
                    step = end - inOff;

                xorBlock( inBuff, inOff, step, iv, 0 );
                System.arraycopy( iv, 0, outBuff, outOff, step );
                inOff += step;
                outOff += step;
            }
        }
        else
        {
            // The keystream goes to buffer because iv has to take the incoming ciphertext as the
            // next feedback. That ciphertext is then XORed into buffer to give the plaintext.
            while ( inOff < end )
            {
                encryptBlock( iv, 0, buffer, 0 );

                if ( inOff + step > end )
                    step = end - inOff;

                System.arraycopy( inBuff, inOff, iv, 0, step );
                xorBlock( iv, 0, step, buffer, 0 );
                System.arraycopy( buffer, 0, outBuff, outOff, step );
                inOff += step;
                outOff += step;
            }
        }

        return	inLen;
    }

    private final int processOfb( byte[] inBuff, int inOff, int inLen,
                                  byte[] outBuff, int outOff )
    {
        int	end = inOff + inLen;
        int	step;
        int	i;

        while ( inOff < end )
        {
            // Each keystream block is the encryption of the previous one and does not depend on
            // the data, so encryption and decryption share this path.
            encryptBlock( iv, 0, iv, 0 );

            if ( inOff + blockSize <= end )
                step = blockSize;
            else
                step = end - inOff;

            for ( i = 0; i < step; ++i )
            {
                outBuff[outOff + i] = inBuff[inOff + i];
                outBuff[outOff + i] ^= iv[i];
            }

            // Advancing a full block after a short step simply ends the loop. The unused keystream
            // bytes of that block are dropped, and a later call starts from a fresh block.
            inOff += blockSize;
            outOff += blockSize;
        }

        return	inLen;
    }

    /**
     * Counter mode; the counter starts from a copy of the IV.
     */
    private final int processCtr( byte[] inBuff, int inOff, int inLen,
                                  byte[] outBuff, int outOff )
    {
        int	end = inOff + inLen;
        int	step = blockSize;

        // The counter is seeded only once per initialise, so successive calls continue the count
        // instead of restarting from the IV.
        if ( counterReady == false )
        {
            counter = new byte[blockSize];
            System.arraycopy( iv, 0, counter, 0, blockSize );
            counterReady = true;
        }

        while ( inOff < end )
        {
            encryptBlock( counter, 0, buffer, 0 );

            if ( inOff + step > end )
                step = end - inOff;

            System.arraycopy( inBuff, inOff, outBuff, outOff, step );
            xorBlock( buffer, 0, step, outBuff, outOff );
            inOff += step;
            outOff += step;
            // The counter advances even after a short final step, so the leftover keystream bytes
            // of that block are never used.
            incrementCounter( counter );
        }

        return	inLen;
    }

    /**
     * XORs len bytes of inBuff into outBuff; the second array is the one changed.
     */
    private static final void xorBlock( byte[] inBuff, int inOff, int len,
                                        byte[] outBuff, int outOff )
    {
        while ( len > 0 )
        {
            outBuff[outOff++] ^= inBuff[inOff++];
            --len;
        }
    }

    /**
     * Bytes are masked with 0xFF before shifting to stop sign extension. Bytes 0x12 0x34 0x56 0x78
     * read as 0x12345678 here, and readLittleEndianInt reads the same bytes as 0x78563412.
     */
    protected static final int readBigEndianInt( byte[] data, int off )
    {
        return	( (data[off] & 0xFF) << 24 ) |
                ( (data[off + 1] & 0xFF) << 16 ) |
                ( (data[off + 2] & 0xFF) << 8 ) |
                (data[off + 3] & 0xFF);
    }

    protected static final int readLittleEndianInt( byte[] data, int off )
    {
        return	(data[off] & 0xFF) |
                ( (data[off + 1] & 0xFF) << 8 ) |
                ( (data[off + 2] & 0xFF) << 16 ) |
                ( (data[off + 3] & 0xFF) << 24 );
    }


    /**
     * Inverse of readBigEndianInt: 0x12345678 is stored as 0x12 0x34 0x56 0x78, and
     * writeLittleEndianInt stores the bytes in reverse order.
     */
    protected static final void	writeBigEndianInt( int val, byte[] data,
                                                   int off )
    {
        data[off] = (byte) ( (val >>> 24) & 0xFF );
        data[off + 1] = (byte) ( (val >>> 16) & 0xFF );
        data[off + 2] = (byte) ( (val >>> 8) & 0xFF );
        data[off + 3] = (byte) (val & 0xFF);
    }

    protected static final void	writeLittleEndianInt( int val, byte[] data,
                                                      int off )
    {
        data[off] = (byte) (val & 0xFF);
        data[off + 1] = (byte) ( (val >>> 8) & 0xFF );
        data[off + 2] = (byte) ( (val >>> 16) & 0xFF );
        data[off + 3] = (byte) ( (val >>> 24) & 0xFF );
    }

    /**
     * Adds one to the array as a big-endian unsigned number. The last byte is incremented, and the
     * carry moves left while a byte wraps to 0, so {0x00, 0xFF} becomes {0x01, 0x00}, and all 0xFF
     * bytes wrap to all zeros.
     */
    protected static final void	incrementCounter( byte[] ctr )
    {
        int	i;

        i = ctr.length - 1;

        while ( i >= 0 && 0 == ++ctr[i] )
        {
            --i;
        }
    }

    protected int getBlockSize()
    {
        return	getBlockLength();
    }

    protected byte[]	getIV()
    {
        return	iv;
    }

    /**
     * Rounds len up to a whole block, and with padding set always adds at least one byte. With an
     * 8-byte block, 13 gives 16, and 16 gives 16 unpadded or 24 padded.
     */
    protected int getOutputSize( int len )
    {
        int	block = getBlockLength();

        if ( len % block > 0 || this.padded == true )
            len	+= block - (len % block);
        return	len;
    }

    /**
     * key must be a RawKey and initIV, when given, an IvParameters, or the casts throw
     * ClassCastException.
     */
    protected void initialise( int direction, Key key, ParameterSpec initIV,
                               RandomBytesStream entropy ) throws KeyException
    {
        setKey( ((RawKey) key).getBytes() );
        this.blockSize = getBlockLength();

        // Without an IV, encryption draws one from the random source; with no source
        // (SSH-1) or for decryption the IV is zero.
        if ( initIV == null )
            initIV = new IvParameters( direction == ENCRYPT && entropy != null
                                       ? entropy.generateBytes( this.blockSize )
                                       : new byte[this.blockSize] );

        this.direction = direction;
        this.iv = ((IvParameters) initIV).getIV();
        this.buffer = new byte[this.blockSize];
        // Clearing counterReady makes the next CTR call reseed counter from this IV.
        this.counterReady = false;
    }

    protected void initialise( int direction, Key key,
                               RandomBytesStream entropy ) throws KeyException
    {
        initialise( direction, key, null, entropy );
    }

    /**
     * Names match case-insensitively. An unknown name leaves mode unchanged, which is MODE_ECB (0)
     * if no name has matched yet.
     */
    protected void setMode( String modeName )
    {
        if ( "CBC".equalsIgnoreCase( modeName ) )
            mode = MODE_CBC;
        else if ( "ECB".equalsIgnoreCase( modeName ) )
        {
            mode = MODE_ECB;
        }
        else if ( "CFB".equalsIgnoreCase( modeName ) )
        {
            mode = MODE_CFB;
        }
        else if ( "OFB".equalsIgnoreCase( modeName ) )
        {
            mode = MODE_OFB;
        }
        else if ( "CTR".equalsIgnoreCase( modeName ) )
        {
            mode = MODE_CTR;
        }
    }

    /**
     * Any other name leaves padded as it was; nothing here turns padding off again.
     */
    protected void setPadding( String paddingName )
    {
        if ( "PKCS5Padding".equalsIgnoreCase( paddingName ) )
            this.padded = true;
    }

    /**
     * Block length in bytes; initialise copies it into blockSize, which each mode method uses.
     */
    public abstract int getBlockLength();

    public abstract void	setKey( byte[] keyBytes ) throws KeyException;

    /**
     * The CFB and OFB paths pass the same array as input and output, so implementations have to
     * allow in-place use.
     */
    public abstract void	encryptBlock( byte[] input, int inOff,
                                          byte[] output, int outOff );

    public abstract void	decryptBlock( byte[] input, int inOff,
                                          byte[] output, int outOff );
}
