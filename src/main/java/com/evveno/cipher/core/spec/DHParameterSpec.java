/*
 * Holds a Diffie-Hellman group as algorithm parameters in final fields that only the constructors
 * set, so a spec never changes once built.
 */
package com.evveno.cipher.core.spec;

import com.evveno.security.core.spec.AlgorithmParameterSpec;

import java.math.BigInteger;

/** Diffie-Hellman group: prime, generator and the private value length in bits (0: any). */
public class DHParameterSpec implements AlgorithmParameterSpec {
   private final BigInteger prime, generator;
   private final int privateValueLength;

   public DHParameterSpec(BigInteger prime, BigInteger generator) {
      // Delegates with 0 so both constructors share one assignment path.
      this(prime, generator, 0);
   }

   /**
    * Stores the values as given; nothing checks null or range.
    */
   public DHParameterSpec(BigInteger prime, BigInteger generator, int privateValueLength) {
      this.prime = prime;
      this.generator = generator;
      this.privateValueLength = privateValueLength;
   }

   public BigInteger getPrime() {
      return prime;
   }

   public BigInteger getGenerator() {
      return generator;
   }

   public int getPrivateValueLength() {
      return privateValueLength;
   }
}
