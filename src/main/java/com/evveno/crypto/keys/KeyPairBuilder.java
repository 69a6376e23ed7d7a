/*
 * Picks a generator by algorithm name, then init hands it the size and random source before build
 * asks it for a pair.
 */
package com.evveno.crypto.keys;

import com.evveno.crypto.algorithms.DsaKeyPairGenerator;
import com.evveno.crypto.algorithms.RsaKeyPairGenerator;
import com.evveno.crypto.keys.params.PrivateKeyParams;
import com.evveno.security.core.KeyPair;
import com.evveno.security.core.KeyPairGenerator;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.interfaces.RSAPrivateCrtKey;

/** Generates an RSA or DSA key pair of a given size. */
public class KeyPairBuilder {
   private final KeyPairGenerator generator;

   private KeyPairBuilder(KeyPairGenerator generator) {
      this.generator = generator;
   }

   public static KeyPairBuilder forAlgorithm(String algorithm) throws KeyGenerationException {
      if ("RSA".equalsIgnoreCase(algorithm)) {
         return new KeyPairBuilder(new RsaKeyPairGenerator());
      }
      if ("DSA".equalsIgnoreCase(algorithm)) {
         return new KeyPairBuilder(new DsaKeyPairGenerator());
      }
      // Any name other than RSA or DSA, in any letter case, ends here.
      throw new KeyGenerationException("Unsupported key algorithm " + algorithm);
   }

   public void init(int bits, RandomBytesStream random) throws KeyGenerationException {
      generator.initialize(bits, random);
   }

   public GeneratedKeyPair build() throws KeyGenerationException {
      KeyPair pair;
      try {
         // Runtime failures from the generator become KeyGenerationException with the cause's
         // text, so callers handle one checked type.
         pair = generator.generateKeyPair();
      } catch (RuntimeException e) {
         throw new KeyGenerationException("Key generation failed: " + e);
      }
      // RSA CRT private keys are rewrapped as PrivateKeyParams; GeneratedKeyPair takes the private
      // key first, unlike KeyPair.
      if (pair.getPrivate() instanceof RSAPrivateCrtKey) {
         return new GeneratedKeyPair(new PrivateKeyParams((RSAPrivateCrtKey) pair.getPrivate()),
                                     pair.getPublic());
      }
      // DSA and other key types pass through unchanged.
      return new GeneratedKeyPair(pair.getPrivate(), pair.getPublic());
   }
}
