/*
 * RSA private key in CRT form: besides the modulus and private exponent kept by RsaPrivateKey, it
 * holds the public exponent, both primes, the two prime exponents and the CRT coefficient, each
 * with a getter. The six-argument constructor derives the prime exponents and then delegates to
 * the eight-argument one, which stores every value as given.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.interfaces.RSAPrivateCrtKey;

import java.math.BigInteger;

public class RsaPrivateCrtKey extends RsaPrivateKey implements RSAPrivateCrtKey {
   protected BigInteger publicExponent;
   protected BigInteger primeP;
   protected BigInteger primeQ;
   protected BigInteger primeExponentP;
   protected BigInteger primeExponentQ;
   protected BigInteger crtCoefficient;

   public RsaPrivateCrtKey(BigInteger modulus,
                           BigInteger publicExp,
                           BigInteger privExp,
                           BigInteger primeP,
                           BigInteger primeQ,
                           BigInteger coefficient)
   {
      // Each prime exponent comes from RsaMath.primeExponent applied to the private exponent and
      // one prime: p for the first, q for the second.
      this(modulus, publicExp, privExp,
           primeP, primeQ,
           RsaMath.primeExponent(privExp, primeP),
           RsaMath.primeExponent(privExp, primeQ),
           coefficient);
   }

   public RsaPrivateCrtKey(BigInteger modulus,
                           BigInteger publicExp,
                           BigInteger privExp,
                           BigInteger primeP,
                           BigInteger primeQ,
                           BigInteger exponentP,
                           BigInteger exponentQ,
                           BigInteger coefficient)
   {
      // Modulus and private exponent go to RsaPrivateKey, so getModulus and getPrivateExponent
      // behave as they do for a plain private key.
      super(modulus, privExp);
      this.publicExponent = publicExp;
      this.primeP = primeP;
      this.primeQ = primeQ;
      this.primeExponentP = exponentP;
      this.primeExponentQ = exponentQ;
      this.crtCoefficient = coefficient;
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
