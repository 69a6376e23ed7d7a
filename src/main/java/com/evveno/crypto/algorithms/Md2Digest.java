/*
 * Only hands the name MD2 to DigestBase; it has no behaviour of its own.
 */
package com.evveno.crypto.algorithms;

public class Md2Digest extends DigestBase {
   public Md2Digest() {
      super("MD2");
   }
}
