/*
 * Immutable RSA public key spec that holds the modulus and public exponent, in that constructor
 * order, stored as given.
 */
package com.evveno.security.core.spec;

import java.math.BigInteger;

public class RSAPublicKeySpec implements KeySpec {
   private final BigInteger modulus, publicExponent;

   public RSAPublicKeySpec(BigInteger modulus, BigInteger publicExponent) {
      this.modulus = modulus;
      this.publicExponent = publicExponent;
   }

   public BigInteger getModulus() {
      return modulus;
   }

   public BigInteger getPublicExponent() {
      return publicExponent;
   }
}
