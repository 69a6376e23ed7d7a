package com.evveno.crypto.algorithms;

import com.evveno.security.core.interfaces.DSAPublicKey;

import java.math.BigInteger;

public class DsaPublicKey extends DsaParameters implements DSAPublicKey {
   protected BigInteger publicValue;

   public DsaPublicKey(BigInteger publicValue, BigInteger prime,
                       BigInteger subPrime, BigInteger base)
   {
      super(prime, subPrime, base);
      this.publicValue = publicValue;
   }

   public BigInteger getPublicValue() {
      return publicValue;
   }
}
