package com.evveno.util;

import java.math.BigInteger;
import java.util.Random;

/** Primes for DSA: a qBits prime q and a pBits prime p with q dividing p - 1. */
public final class PrimeUtil {
   private static final BigInteger TWO = BigInteger.valueOf(2L);

   /** @return { p, q } */
   public static BigInteger[] generatePrimes(int pBits, int qBits, Random random) {
      BigInteger q = new BigInteger(qBits, 80, random);
      while (true) {
         // p = 2 k q + 1 for a random pBits value, rounded down
         BigInteger x = new BigInteger(pBits, random).setBit(pBits - 1);
         BigInteger p = x.subtract(x.mod(q.multiply(TWO))).add(BigInteger.ONE);
         if (p.bitLength() == pBits && p.isProbablePrime(80)) {
            return new BigInteger[] { p, q };
         }
      }
   }

   /** A generator g = h^((p - 1) / q) mod p of the order-q subgroup, g &gt; 1. */
   public static BigInteger findGenerator(BigInteger q, BigInteger p, Random random) {
      BigInteger e = p.subtract(BigInteger.ONE).divide(q);
      while (true) {
         BigInteger h = new BigInteger(p.bitLength() - 1, random);
         if (h.compareTo(BigInteger.ONE) <= 0) {
            continue;
         }
         BigInteger g = h.modPow(e, p);
         if (g.compareTo(BigInteger.ONE) > 0) {
            return g;
         }
      }
   }
}
