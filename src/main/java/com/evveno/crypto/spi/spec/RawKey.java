/*
 * Keeps its own copy of the key bytes and hands out a fresh copy on every read, so callers cannot
 * change the stored key.
 */
package com.evveno.crypto.spi.spec;

import com.evveno.security.core.Key;

/** A symmetric key given as its raw bytes. */
public class RawKey implements Key {
   private final byte[] bytes;

   public RawKey(byte[] bytes) {
      this.bytes = bytes.clone();
   }

   public byte[] getBytes() {
      return bytes.clone();
   }

   public String getAlgorithm() {
      return "RAW";
   }

   public String getFormat() {
      return "RAW";
   }

   public byte[] getEncoded() {
      return getBytes();
   }
}
