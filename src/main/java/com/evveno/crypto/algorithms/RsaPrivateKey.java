/*
 * RSA private key made of just the modulus, which RsaKeyBase holds, and the private exponent;
 * RsaPrivateCrtKey extends it with the CRT values.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.interfaces.RSAPrivateKey;

import java.math.BigInteger;

public class RsaPrivateKey extends RsaKeyBase implements RSAPrivateKey {
   protected BigInteger privateExponent;

   public RsaPrivateKey(BigInteger modulus, BigInteger privateExp) {
      super(modulus);
      this.privateExponent = privateExp;
   }

   public BigInteger getPrivateExponent() {
      return privateExponent;
   }
}
