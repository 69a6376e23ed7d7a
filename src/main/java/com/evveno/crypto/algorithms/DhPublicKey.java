/*
 * Diffie-Hellman public key: holds the public value, which DhKeyPairGenerator computes as
 * generator to the private exponent modulo the prime, with prime and generator kept by DhKeyBase.
 */
package com.evveno.crypto.algorithms;

import com.evveno.cipher.core.interfaces.DHPublicKey;

import java.math.BigInteger;

public class DhPublicKey extends DhKeyBase implements DHPublicKey {
   protected BigInteger publicValue;

   public DhPublicKey(BigInteger publicValue, BigInteger prime,
                      BigInteger base)
   {
      super(prime, base);
      this.publicValue = publicValue;
   }

   public BigInteger getPublicValue() {
      return publicValue;
   }
}
