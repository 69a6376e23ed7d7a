/*
 * Diffie-Hellman private key: holds the secret exponent, with the prime and generator kept by
 * DhKeyBase, which also makes the key its own parameter spec.
 */
package com.evveno.crypto.algorithms;

import com.evveno.cipher.core.interfaces.DHPrivateKey;

import java.math.BigInteger;

public class DhPrivateKey extends DhKeyBase implements DHPrivateKey {
   protected BigInteger privateValue;

   public DhPrivateKey(BigInteger privateValue, BigInteger prime,
                       BigInteger base)
   {
      super(prime, base);
      this.privateValue = privateValue;
   }

   public BigInteger getPrivateValue() {
      return privateValue;
   }
}
