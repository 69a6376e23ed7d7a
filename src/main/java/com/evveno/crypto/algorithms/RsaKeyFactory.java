/*
 * Builds RSA key objects from key specs. generatePublic maps an RSAPublicKeySpec to an
 * RsaPublicKey from its modulus and public exponent. generatePrivate first requires an
 * RSAPrivateKeySpec, then returns an RsaPrivateCrtKey with every CRT field when the spec is the
 * CRT kind, and otherwise an RsaPrivateKey with only the modulus and private exponent. Unsupported
 * spec types raise InvalidKeySpecException.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.Key;
import com.evveno.security.core.KeyFactorySpi;
import com.evveno.security.core.PrivateKey;
import com.evveno.security.core.PublicKey;
import com.evveno.security.core.spec.InvalidKeySpecException;
import com.evveno.security.core.spec.KeySpec;
import com.evveno.security.core.spec.RSAPrivateCrtKeySpec;
import com.evveno.security.core.spec.RSAPrivateKeySpec;
import com.evveno.security.core.spec.RSAPublicKeySpec;

public class RsaKeyFactory extends KeyFactorySpi {
   protected Key translateKey(Key key) {
      return null;
   }

   protected KeySpec getKeySpec(Key key, Class keySpec) {
      return null;
   }

   protected PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
      if (!(keySpec instanceof RSAPublicKeySpec)) {
         throw new InvalidKeySpecException(
            "KeySpec " + keySpec + ", not supported");
      }
      RSAPublicKeySpec rsaPubKeySpec = (RSAPublicKeySpec) keySpec;
      return new RsaPublicKey(rsaPubKeySpec.getModulus(), rsaPubKeySpec.getPublicExponent());
   }

   protected PrivateKey generatePrivate(KeySpec keySpec)
      throws InvalidKeySpecException
   {
      if (!(keySpec instanceof RSAPrivateKeySpec)) {
         throw new InvalidKeySpecException(
            "KeySpec " + keySpec + ", not supported");
      }
      // This test must come before the plain conversion below, because a CRT spec that reaches it
      // has also passed the RSAPrivateKeySpec test; without it the primes, prime exponents and
      // coefficient would be dropped.
      if (keySpec instanceof RSAPrivateCrtKeySpec) {
         RSAPrivateCrtKeySpec rsaCrtKeySpec = (RSAPrivateCrtKeySpec) keySpec;
         // Uses the eight-argument constructor, so the prime exponents are kept as the spec gives
         // them instead of being derived.
         return new RsaPrivateCrtKey(rsaCrtKeySpec.getModulus(),
                                          rsaCrtKeySpec.getPublicExponent(),
                                          rsaCrtKeySpec.getPrivateExponent(),
                                          rsaCrtKeySpec.getPrimeP(),
                                          rsaCrtKeySpec.getPrimeQ(),
                                          rsaCrtKeySpec.getPrimeExponentP(),
                                          rsaCrtKeySpec.getPrimeExponentQ(),
                                          rsaCrtKeySpec.getCrtCoefficient());
      }
      RSAPrivateKeySpec rsaKeySpec = (RSAPrivateKeySpec) keySpec;
      return new RsaPrivateKey(rsaKeySpec.getModulus(), rsaKeySpec.getPrivateExponent());
   }
}
