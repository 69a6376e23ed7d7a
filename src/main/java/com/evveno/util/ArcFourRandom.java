package com.evveno.util;

import com.evveno.security.core.RandomBytesStream;

/**
 * <p><code>ArcFourRandom</code> implements the ArcFour encryption algorithm.
 * </p>
 * <p>Random byte requests that are not part of the ArcFour keystream are passed
 * on to the wrapped random source.
 * </p>
 */
public class ArcFourRandom extends RandomBytesStream {
    /**
     * Source for generateBytes, nextBytes and fillBytes; the keystream produced by nextByte and
     * xorBytes never draws from it.
     */
    private RandomBytesStream delegate;
    
    private byte[] state;
    private int swapIndex;
    private int swapOffset;
    
    /**
     * Generates the next byte of the ArcFour keystream.
     * @return next byte of the keystream
     */
    private int nextByte() {
        // One keystream step: i advances by one, j advances by S[i], S[i] and S[j] swap, and
        // S[(S[i]+S[j]) mod 256] is the output. Stored bytes read back signed, so every index is
        // masked with 0xFF to stay in 0..255.
        int idx1 = (swapIndex + 1) & 0xFF;
        int b1 = state[idx1];
        int idx2 = (swapOffset + b1) & 0xFF;
        int b2 = state[idx2];
        swapIndex = idx1;
        swapOffset = idx2;
        state[idx2] = (byte)(b1 & 0xFF);
        state[idx1] = (byte)(b2 & 0xFF);
        // b1 and b2 were read before the swap; the swap only exchanges them, so their sum still
        // names the output slot.
        return state[(b1 + b2) & 0xFF];
    }
    
    /**
     * Constructs an <code>ArcFourRandom</code> using the default random source.
     */
    public ArcFourRandom() {
        this(new RandomBytesStream());
    }

    /**
     * Constructs an <code>ArcFourRandom</code> using the specified random source.
     */
    public ArcFourRandom(RandomBytesStream randomSource) {
        this.delegate = randomSource;
        this.state = new byte[256];
        
        // Initialize state
        for (int i = 0; i < 256; i++) {
            // Start from the identity permutation 0..255; setKey then shuffles it.
            state[i] = (byte)(i);
        }        
    }

    /**
     * Sets the key to be used to initialize the state of the algorithm.
     * @param key the key 
     */    
    public void setKey(byte[] key) {
        // Key schedule: position i swaps with j, where j is the running sum of j, the key byte and
        // S[i], mod 256. The key is reused cyclically, so it must hold at least one byte; an empty
        // array throws ArrayIndexOutOfBoundsException.
        int idx = 0;
        int b = 0;
        for (int i = 0 ; i < 256; i ++) {
            int b2 = state[i];
            b = (b + key[idx] + b2) & 0xFF;
            int b3 = state[b];
            state[b] = (byte)(b2 & 0xFF);
            state[i] = (byte)(b3 & 0xFF);
            if (++idx >= key.length)
                idx = 0;
        }
    }

    /**
     * Performs an exclusive-OR of the given byte array with random bytes generated
     * by this object.
     * @param buf the buffer whose content is to be encrypted
     * @param off the offset where encryption is to start
     * @param len the number of bytes to encrypt
     */
    public void xorBytes(byte[] buf, int off, int len) {
        int end = off + len;
        for (int i = off; i < end; i ++) {
            // One keystream byte per buffer byte. XOR undoes itself, so a second instance keyed
            // the same way and run over the output restores the input.
            buf[i] = (byte)((buf[i] ^ nextByte()) & 0xFF);
        }
    }
    
    /**
     * Returns a byte array filled with random bytes.
     * @param len the number of bytes to generate
     * @return a byte array filled with random bytes from the wrapped source
     */
    public byte[] generateBytes(int len) {
        return delegate.generateBytes(len);
    }

    /**
     * Fills the given buffer with random bytes from the wrapped source.
     * @param buf the byte array to place the generated random numbers
     */
    public void nextBytes(byte[] buf) {
        delegate.nextBytes(buf);
    }

    /**
     * Fills the given buffer with random bytes.
     * @param buf the byte array to place the generated random numbers
     */
    public void fillBytes(byte[] buf) {
        delegate.fillBytes(buf);
    }
}
