package com.evveno.digest;

import com.evveno.crypto.error.CryptoException;

/**
 * Base of the tree's own digests over 64-byte blocks: update buffers the input and hands each
 * full block to processBlock.
 */
public abstract class AbstractDigest {
   private final String name;
   private final int length;
   protected long byteCount;
   protected int bufferLength;
   protected byte[] buffer = new byte[64];
   /** 0x80 then zeros: the padding doFinal feeds through update. */
   protected byte[] padding = new byte[128];

   protected AbstractDigest(String name, int length) {
      this.name = name;
      this.length = length;
      padding[0] = (byte) 0x80;
   }

   public String getName() {
      return name;
   }

   protected static int rotateLeft(int x, int n) {
      return (x << n) | (x >>> (32 - n));
   }

   public void update(byte[] in, int off, int len) {
      byteCount += len;
      while (len > 0) {
         int n = Math.min(64 - bufferLength, len);
         System.arraycopy(in, off, buffer, bufferLength, n);
         bufferLength += n;
         off += n;
         len -= n;
         if (bufferLength == 64) {
            processBlock(buffer, 0);
            bufferLength = 0;
         }
      }
   }

   /** Finishes the digest and readies the object for a new message. */
   public byte[] digest() {
      byte[] out = new byte[length];
      try {
         doFinal(out, 0, length);
      } catch (CryptoException e) {
         throw new IllegalStateException(e.getMessage());
      }
      return out;
   }

   /** Copies the count and the buffered bytes into a copy of the state words; returns it. */
   protected AbstractDigest copyState(AbstractDigest to) {
      to.byteCount = byteCount;
      to.bufferLength = bufferLength;
      System.arraycopy(buffer, 0, to.buffer, 0, 64);
      return to;
   }

   protected abstract void processBlock(byte[] input, int offset);

   protected abstract AbstractDigest copy();

   protected abstract void reset();

   protected abstract int doFinal(byte[] output, int offset, int length) throws CryptoException;
}
