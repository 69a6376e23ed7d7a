package com.evveno.security.core;

import java.security.SecureRandom;

/**
 * The one source of random bytes. The constructors call none of the byte methods, so subclasses
 * (ArcFourRandom) may override them.
 */
public class RandomBytesStream extends SecureRandom {
   public RandomBytesStream() {
      super();
   }

   public RandomBytesStream(byte[] seed) {
      super(seed);
   }

   public byte[] generateBytes(int len) {
      byte[] b = new byte[len];
      nextBytes(b);
      return b;
   }

   public void nextBytes(byte[] buf) {
      super.nextBytes(buf);
   }

   public void fillBytes(byte[] buf) {
      super.nextBytes(buf);
   }
}
