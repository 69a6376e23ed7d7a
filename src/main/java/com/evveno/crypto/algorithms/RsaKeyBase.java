/*
 * Shared base for the RSA key classes: holds the modulus, names the algorithm RSA and gives null
 * for both encoding and format, while subclasses add the exponents.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.Key;
import com.evveno.security.core.interfaces.RSAKey;

import java.math.BigInteger;

public abstract class RsaKeyBase implements RSAKey, Key {
   protected BigInteger modulus;

   protected RsaKeyBase(BigInteger modulus) {
      this.modulus = modulus;
   }

   public BigInteger getModulus() {
      return modulus;
   }

   public String getAlgorithm() {
      return "RSA";
   }

   public byte[] getEncoded() {
      return null;
   }

   public String getFormat() {
      return null;
   }
}
