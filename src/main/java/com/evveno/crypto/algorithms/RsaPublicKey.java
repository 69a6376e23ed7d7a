/*
 * RSA public key: the modulus from RsaKeyBase plus the public exponent, with a check that throws
 * HostKeyException on bad values.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.interfaces.RSAPublicKey;

import java.math.BigInteger;

public class RsaPublicKey extends RsaKeyBase implements RSAPublicKey, com.evveno.crypto.key.PublicKey {
   protected BigInteger publicExponent;

   public RsaPublicKey(BigInteger modulus, BigInteger publicExponent) {
      super(modulus);
      this.publicExponent = publicExponent;
   }

   public BigInteger getPublicExponent() {
      return publicExponent;
   }

   public void check() throws com.evveno.kex.HostKeyException {
      // A null, zero or negative value fails, e.g. an exponent of 0, while a positive modulus with
      // exponent 65537 passes.
      if (modulus == null || publicExponent == null || modulus.signum() <= 0 || publicExponent.signum() <= 0) {
         throw new com.evveno.kex.HostKeyException("Invalid RSA public key");
      }
   }
}
