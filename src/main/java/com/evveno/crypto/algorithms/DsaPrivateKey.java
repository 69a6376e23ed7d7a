/*
 * DSA private key: stores the secret value x, with p, q and g passed to and held by the
 * DsaParameters superclass.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.interfaces.DSAPrivateKey;

import java.math.BigInteger;

public class DsaPrivateKey extends DsaParameters implements DSAPrivateKey {
   protected BigInteger privateValue;

   public DsaPrivateKey(BigInteger privateValue, BigInteger prime,
                        BigInteger subPrime, BigInteger base)
   {
      super(prime, subPrime, base);
      this.privateValue = privateValue;
   }

   public BigInteger getPrivateValue() {
      return privateValue;
   }
}
