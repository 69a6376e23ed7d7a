/*
 * Only hands the name MD5 to DigestBase; it has no behaviour of its own.
 */
package com.evveno.crypto.algorithms;

public class Md5Digest extends DigestBase {
   public Md5Digest() {
      super("MD5");
   }
}
