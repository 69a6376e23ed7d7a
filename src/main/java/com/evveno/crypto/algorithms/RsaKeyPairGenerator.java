/*
 * Generates RSA key pairs by passing the stored strength and random source to
 * RsaMath.generateKeyPair; only the strength-based initialize is supported.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.KeyPair;
import com.evveno.security.core.KeyPairGenerator;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.AlgorithmParameterSpec;

public class RsaKeyPairGenerator extends KeyPairGenerator {
   protected RandomBytesStream random;
   protected int strength;

   public RsaKeyPairGenerator() {
      super("RSA");
   }

   public void initialize(int strength, RandomBytesStream random) {
      this.random = random;
      // If initialize is never called, strength keeps the int default of 0 and is passed on as is.
      this.strength = strength;
   }

   public void initialize(AlgorithmParameterSpec params, RandomBytesStream random) {
      throw new Error(
         "Not implemented: 'RSAKeyPairGenerator.initialize(int, SecureRandom)'");
   }

   public KeyPair generateKeyPair() {
      if (random == null) {
         // Created lazily and kept, so later calls reuse the same stream.
         random = new RandomBytesStream();
      }
      return RsaMath.generateKeyPair(strength, random);
   }
}
