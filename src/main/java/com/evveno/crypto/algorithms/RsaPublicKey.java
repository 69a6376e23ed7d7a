package com.evveno.crypto.algorithms;

import com.evveno.security.core.interfaces.RSAPublicKey;

import java.math.BigInteger;

public class RsaPublicKey extends RsaKeyBase implements RSAPublicKey {
   protected BigInteger publicExponent;

   public RsaPublicKey(BigInteger modulus, BigInteger publicExponent) {
      super(modulus);
      this.publicExponent = publicExponent;
   }

   public BigInteger getPublicExponent() {
      return publicExponent;
   }
}
