/*
 * Immutable RSA private key spec that holds only the modulus and the private exponent;
 * RSAPrivateCrtKeySpec extends it with the CRT values.
 */
package com.evveno.security.core.spec;

import java.math.BigInteger;

public class RSAPrivateKeySpec implements KeySpec {
   private final BigInteger modulus, privateExponent;

   public RSAPrivateKeySpec(BigInteger modulus, BigInteger privateExponent) {
      this.modulus = modulus;
      this.privateExponent = privateExponent;
   }

   public BigInteger getModulus() {
      return modulus;
   }

   public BigInteger getPrivateExponent() {
      return privateExponent;
   }
}
