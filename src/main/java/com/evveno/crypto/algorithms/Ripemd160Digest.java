/*
 * Only hands the name RIPEMD160 to DigestBase; it has no behaviour of its own.
 */
package com.evveno.crypto.algorithms;

public class Ripemd160Digest extends DigestBase {
   public Ripemd160Digest() {
      super("RIPEMD160");
   }
}
