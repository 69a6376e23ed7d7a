/*
 * Performs triple DES on 8-byte blocks with three DesCore instances, one per 8-byte slice of a
 * 24-byte key. Each block is read little-endian, initially permuted, run through sixteen rounds of
 * each key in turn, then finally permuted and written little-endian. Decryption runs the three
 * keys in reverse order, with each key's index direction flipped.
 */
package com.evveno.cipher;

import com.evveno.security.core.KeyException;

/**
 * Here we shall implement an engine for triple DES transformations
 */
public final class TripleDesEngine extends BlockCipherMode
{
    private static final int BLOCK_SIZE = 8;
    private DesCore des1 = new DesCore();
    private DesCore des2 = new DesCore();
    private DesCore des3 = new DesCore();

    public int	getBlockLength()
    {
        return	BLOCK_SIZE;
    }

    public synchronized void setKey( byte[] keyBytes ) throws KeyException
    {
        // Bytes past the first 24 are ignored; des1, des2 and des3 take bytes 0 to 7, 8 to 15 and
        // 16 to 23.
        if ( keyBytes.length < 3 * BLOCK_SIZE )
        {
            throw new KeyException( "Key too short for 3des" );
        }
        else
        {
            // One scratch array is refilled for each of the three keys.
            byte[]	key = new byte[BLOCK_SIZE];

            System.arraycopy( keyBytes, 0, key, 0, BLOCK_SIZE );
            this.des1.setKey( key );
            System.arraycopy( keyBytes, BLOCK_SIZE, key, 0, BLOCK_SIZE );
            this.des2.setKey( key );
            System.arraycopy( keyBytes, 2 * BLOCK_SIZE, key, 0, BLOCK_SIZE );
            this.des3.setKey( key );
        }
    }

    public void	encryptBlock( byte[] inBytes, int inOff, byte[] outBytes, int outOff )
    {
        int[]	block = new int[2];
        int	t;
        int	i;

        block[0] = readLittleEndianInt( inBytes, inOff );
        block[1] = readLittleEndianInt( inBytes, inOff + 4 );
        DesCore.initialPermutation( block );
        // After the initial permutation the halves are swapped and each is rotated left by one
        // bit.
        t = (block[1] << 1) | (block[1] >>> 31);
        block[1] = (block[0] << 1) | (block[0] >>> 31);
        block[0] = t;
        /*
        ** Perform operation.
        */
        for ( i = 0; i < 32; i += 4 )
        {
            // Each pass runs a left and a right round at indices i and i + 2, so eight passes give
            // sixteen rounds over indices 0 to 30.
            this.des1.leftRound( block, i );
            this.des1.rightRound( block, i + 2 );
        }
        // des2 walks the indices downward from 30, opposite to des1 and des3.
        for ( i = 30; i > 0; i -= 4 )
        {
            this.des2.rightRound( block, i );
            this.des2.leftRound( block, i - 2 );
        }
        for ( i = 0; i < 32; i += 4 )
        {
            this.des3.leftRound( block, i );
            this.des3.rightRound( block, i + 2 );
        }
        // Rotating each half right by one bit undoes the left rotations applied before the rounds.
        block[0] = (block[0] >>> 1) | (block[0] << 31);
        block[1] = (block[1] >>> 1) | (block[1] << 31);
        DesCore.finalPermutation( block );
        writeLittleEndianInt( block[0], outBytes, outOff );
        writeLittleEndianInt( block[1], outBytes, outOff + 4 );
    }

    public void	decryptBlock( byte[] inBytes, int inOff,
                              byte[] outBytes, int outOff )
    {
        int[]	block = new int[2];
        int	t;
        int	i;

        /*
        ** Prepare the block.
        */
        block[0] = readLittleEndianInt( inBytes, inOff );
        block[1] = readLittleEndianInt( inBytes, inOff + 4 );
        DesCore.initialPermutation( block );
        t = (block[1] << 1) | (block[1] >>> 31);
        block[1] = (block[0] << 1) | (block[0] >>> 31);
        block[0] = t;
        /*
        ** Perform operation.
        */
        for ( i = 30; i > 0; i -= 4 )
        {
            // Keys run in the reverse order of encryptBlock: des3 and des1 with indices
            // descending, des2 with indices ascending.
            this.des3.leftRound( block, i );
            this.des3.rightRound( block, i - 2 );
        }
        for ( i = 0; i < 32; i += 4 )
        {
            this.des2.rightRound( block, i );
            this.des2.leftRound( block, i + 2 );
        }
        for ( i = 30; i > 0; i -= 4 )
        {
            this.des1.leftRound( block, i );
            this.des1.rightRound( block, i - 2 );
        }
        block[0] = (block[0] >>> 1) | (block[0] << 31);
        block[1] = (block[1] >>> 1) | (block[1] << 31);
        DesCore.finalPermutation( block );
        writeLittleEndianInt( block[0], outBytes, outOff );
        writeLittleEndianInt( block[1], outBytes, outOff + 4 );
    }
}
