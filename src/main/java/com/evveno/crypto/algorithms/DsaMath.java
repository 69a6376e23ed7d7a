/*
 * DSA arithmetic: generating domain parameters, signing a digest with the private value, checking
 * a signature with the public value, and drawing nonces. Signing and checking both read the digest
 * as an unsigned integer reduced modulo q, so the two sides agree.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.DSAParameterSpec;
import com.evveno.util.PrimeUtil;

import java.math.BigInteger;

public final class DsaMath {
   private static final BigInteger ONE = BigInteger.valueOf(1L);

   // signs with the private value x and a fresh nonce k in [1, q - 1]
   public static BigInteger[] sign(
      BigInteger x,
      BigInteger p, BigInteger q,
      BigInteger g, byte[] digest)
   {
      // Creates its own RandomBytesStream on each call, so callers cannot choose the source.
      BigInteger k = randomBelow(q.subtract(ONE), new RandomBytesStream());
      BigInteger m = new BigInteger(1, digest).mod(q);
      BigInteger r = g.modPow(k, p).mod(q);

      BigInteger s =
         k.modInverse(q).multiply(m.add(x.multiply(r))).mod(q);

      return new BigInteger[] { r, s };
   }

   // r = (g^k mod p) mod q, s = k^-1 (m + x r) mod q with a per-signature nonce k
   public static BigInteger[] sign(
      BigInteger x, BigInteger k,
      BigInteger p, BigInteger q,
      BigInteger g, byte[] digest)
   {
      BigInteger m = new BigInteger(1, digest).mod(q);
      BigInteger r = g.modPow(k, p).mod(q);

      BigInteger s =
         k.modInverse(q).multiply(m.add(x.multiply(r))).mod(q);

      return new BigInteger[] { r, s };
   }

   public static boolean verify(
      BigInteger y, BigInteger p, BigInteger q,
      BigInteger g, BigInteger r, BigInteger s, byte[] digest)
   {
      // r and s lie in [1, q - 1]; any other value is no signature
      if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0 || s.compareTo(q) >= 0)
         return false;
      BigInteger m = new BigInteger(1, digest).mod(q);
      BigInteger w = s.modInverse(q);
      BigInteger u1 = m.multiply(w).mod(q);
      BigInteger u2 = r.multiply(w).mod(q);
      // Example with p = 23, q = 11, g = 4, y = 18 (from x = 3), m = 5, r = 5, s = 10: w = 10, u1
      // = u2 = 6, then 4^6 * 18^6 = 2 * 8 = 16 mod 23, and 16 mod 11 = 5, which equals r.
      BigInteger v = g.modPow(u1, p).multiply(y.modPow(u2, p)).mod(p).mod(q);
      return v.compareTo(r) == 0;
   }

   public static DSAParameterSpec generateParameters(
      int primeBits, int subPrimeBits, RandomBytesStream random)
   {
      // pair[0] is the prime p and pair[1] the subprime q, matching the spec built below;
      // findGenerator takes q first.
      BigInteger[] pair = PrimeUtil.generatePrimes(primeBits, subPrimeBits, random);
      BigInteger g = PrimeUtil.findGenerator(pair[1], pair[0], random);
      return new DSAParameterSpec(pair[0], pair[1], g);
   }

   public static BigInteger randomBelow(BigInteger bound, RandomBytesStream random)
   {
      BigInteger k;
      do {
         k = new BigInteger(bound.bitLength(), random);
      } while (k.compareTo(ONE) < 0 || k.compareTo(bound) > 0);
      return k;
   }

   /**
    * The parameter order is base, then modulus, then exponent.
    */
   public static BigInteger modPow(BigInteger base, BigInteger modulus, BigInteger exponent) {
      return base.modPow(exponent, modulus);
   }
}
