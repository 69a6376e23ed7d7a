/*
 * Generates Diffie-Hellman key pairs from a DHParameterSpec given to initialize, which must run
 * before generateKeyPair because params is dereferenced there. The private value comes from
 * DhMath.generatePrivateValue, and the public value is the generator raised to it modulo the
 * prime. Both keys carry the same prime and generator.
 */
package com.evveno.crypto.algorithms;

import com.evveno.cipher.core.spec.DHParameterSpec;
import com.evveno.security.core.InvalidAlgorithmParameterException;
import com.evveno.security.core.KeyPair;
import com.evveno.security.core.KeyPairGenerator;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.AlgorithmParameterSpec;

import java.math.BigInteger;

public class DhKeyPairGenerator extends KeyPairGenerator {
   protected DHParameterSpec params;
   protected RandomBytesStream random;

   public DhKeyPairGenerator() {
      super("DH");
   }

   public void initialize(int strength, RandomBytesStream random) {
      // Only parameter-spec initialization is supported; this overload throws on every call.
      throw new Error(
         "Not implemented: 'DHKeyPairGenerator.initialize(int, SecureRandom)'");
   }

   public void initialize(AlgorithmParameterSpec params, RandomBytesStream random)
      throws InvalidAlgorithmParameterException
   {
      if (!(params instanceof DHParameterSpec)) {
         throw new InvalidAlgorithmParameterException("Invalid params: " + params);
      }
      this.params = (DHParameterSpec) params;
      this.random = random;
   }

   public KeyPair generateKeyPair() {
      BigInteger generator = params.getGenerator();
      BigInteger prime = params.getPrime();

      int bitCount = params.getPrivateValueLength(); // private value size in bits
      // A private value length of zero means unset, so candidates fall back to the prime's size,
      // e.g. 1024 bits for a 1024-bit prime.
      if (bitCount == 0) {
         bitCount = prime.bitLength();
      }
      if (random == null) {
         // Created lazily and kept in the field, so later calls reuse the same stream.
         random = new RandomBytesStream();
      }
      BigInteger privateVal = DhMath.generatePrivateValue(prime, bitCount, random);
      BigInteger publicVal = DhMath.modPow(privateVal, generator, prime);

      return new KeyPair(new DhPublicKey(publicVal, prime, generator),
                                    new DhPrivateKey(privateVal, prime, generator));
   }
}
