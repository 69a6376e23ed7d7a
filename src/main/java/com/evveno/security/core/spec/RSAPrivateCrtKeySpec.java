/*
 * Immutable holder of an RSA private key in CRT form. RSAPrivateKeySpec keeps the modulus and
 * private exponent, and this class adds the public exponent, the primes p and q, their prime
 * exponents and the CRT coefficient. All values are stored as given, and none is checked against
 * another.
 */
package com.evveno.security.core.spec;

import java.math.BigInteger;

public class RSAPrivateCrtKeySpec extends RSAPrivateKeySpec {
   private final BigInteger publicExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient;

   /**
    * The order is modulus, public exponent, private exponent, p, q, the two prime exponents, then
    * the coefficient; with eight BigIntegers, swapping two of them still compiles.
    */
   public RSAPrivateCrtKeySpec(BigInteger modulus, BigInteger publicExponent,
                               BigInteger privateExponent, BigInteger primeP, BigInteger primeQ,
                               BigInteger primeExponentP, BigInteger primeExponentQ,
                               BigInteger crtCoefficient) {
      super(modulus, privateExponent);
      this.publicExponent = publicExponent;
      this.primeP = primeP;
      this.primeQ = primeQ;
      this.primeExponentP = primeExponentP;
      this.primeExponentQ = primeExponentQ;
      this.crtCoefficient = crtCoefficient;
   }

   public BigInteger getPublicExponent() {
      return publicExponent;
   }

   public BigInteger getPrimeP() {
      return primeP;
   }

   public BigInteger getPrimeQ() {
      return primeQ;
   }

   public BigInteger getPrimeExponentP() {
      return primeExponentP;
   }

   public BigInteger getPrimeExponentQ() {
      return primeExponentQ;
   }

   public BigInteger getCrtCoefficient() {
      return crtCoefficient;
   }
}
