/*
 * Draws two probable primes until their product has exactly the requested bit length, then derives
 * the private exponent and CRT coefficient for the pair.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.KeyPair;
import com.evveno.security.core.RandomBytesStream;

import java.math.BigInteger;

/** RSA key generation with the public exponent 65537. */
public final class RsaMath {
   private static final BigInteger E = BigInteger.valueOf(65537L);

   public static KeyPair generateKeyPair(int bits, RandomBytesStream random) {
      BigInteger p, q, n;
      do {
         // For bits 1025, p gets 513 bits and q 512; their product has 1024 or 1025 bits, so the
         // loop redraws until it is 1025.
         p = new BigInteger(bits - bits / 2, 80, random);
         q = new BigInteger(bits / 2, 80, random);
         n = p.multiply(q);
      } while (p.equals(q) || n.bitLength() != bits
               || !p.subtract(BigInteger.ONE).gcd(E).equals(BigInteger.ONE)
               || !q.subtract(BigInteger.ONE).gcd(E).equals(BigInteger.ONE));
      if (p.compareTo(q) < 0) {
         BigInteger t = p;
         p = q;
         q = t;
      }
      BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
      // The inverse exists because both gcd tests passed, making 65537 coprime to phi.
      BigInteger d = E.modInverse(phi);
      return new KeyPair(new RsaPublicKey(n, E),
                         new RsaPrivateCrtKey(n, E, d, p, q, q.modInverse(p)));
   }

   /** d mod (prime - 1), the CRT exponent for one prime. */
   public static BigInteger primeExponent(BigInteger d, BigInteger prime) {
      return d.mod(prime.subtract(BigInteger.ONE));
   }
}
