/*
 * Number helpers for Diffie-Hellman: drawing a private value and raising a base to an exponent
 * modulo a prime. Both power methods take the exponent first and the base second.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.RandomBytesStream;

import java.math.BigInteger;

public final class DhMath {
   private static final BigInteger ONE = BigInteger.valueOf(1L);

   public static BigInteger generatePrivateValue(BigInteger prime,
                                                 RandomBytesStream random)
   {
      return generatePrivateValue(prime, prime.bitLength(), random);
   }

   public static BigInteger generatePrivateValue(BigInteger prime,
                                                 int size,
                                                 RandomBytesStream random)
   {
      BigInteger k;
      // Draws random size-bit numbers until one lies in [1, (p-1)/2]; e.g. p = 23 gives t = 11, so
      // with 5-bit draws (0 to 31) only 1 through 11 are kept.
      BigInteger t = prime.subtract(ONE).divide(BigInteger.TWO);
      do {
         k = new BigInteger(size, random);
      } while (k.compareTo(ONE) < 0 || k.compareTo(t) > 0);
      return k;
   }

   public static BigInteger modPow(
      BigInteger exponent, BigInteger base, BigInteger prime)
   {
      return base.modPow(exponent, prime);
   }

   public static BigInteger computePublicValue(BigInteger privValue,
                                               BigInteger generator,
                                               BigInteger prime)
   {
      return generator.modPow(privValue, prime);
   }
}
