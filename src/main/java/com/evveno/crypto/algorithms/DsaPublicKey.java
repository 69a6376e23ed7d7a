/*
 * DSA public key: stores the public value y, with p, q and g held by DsaParameters. check throws a
 * HostKeyException when y is out of range.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.interfaces.DSAPublicKey;

import java.math.BigInteger;

public class DsaPublicKey extends DsaParameters implements DSAPublicKey, com.evveno.crypto.key.PublicKey {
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

   public void check() throws com.evveno.kex.HostKeyException {
      // Accepts only 1 < y < p: with p = 23, y = 1 and y = 23 are rejected and y = 18 passes; a
      // null y or p also fails.
      if (publicValue == null || getP() == null || publicValue.compareTo(BigInteger.ONE) <= 0
          || publicValue.compareTo(getP()) >= 0) {
         throw new com.evveno.kex.HostKeyException("Invalid DSA public key");
      }
   }
}
