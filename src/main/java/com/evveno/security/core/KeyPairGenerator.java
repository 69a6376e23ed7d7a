/*
 * Base for key pair generators that remember their algorithm name. A subclass is set up through
 * one of the two initialize methods, from a strength or from parameters plus a random source, and
 * then generateKeyPair() is called.
 */
package com.evveno.security.core;

import com.evveno.security.core.spec.AlgorithmParameterSpec;

/** Base of the key pair generators of one algorithm. */
public abstract class KeyPairGenerator {
   private final String algorithm;

   protected KeyPairGenerator(String algorithm) {
      this.algorithm = algorithm;
   }

   public String getAlgorithm() {
      return algorithm;
   }

   /**
    * The meaning of strength is left to each subclass.
    */
   public abstract void initialize(int strength, RandomBytesStream random);

   public abstract void initialize(AlgorithmParameterSpec params, RandomBytesStream random)
      throws InvalidAlgorithmParameterException;

   public abstract KeyPair generateKeyPair();
}
