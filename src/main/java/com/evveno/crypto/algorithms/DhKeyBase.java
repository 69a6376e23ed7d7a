/*
 * Base for Diffie-Hellman keys that is itself the parameter spec, so getParams returns the key
 * object. It reports the algorithm as DiffieHellman and gives null for both format and encoding.
 */
package com.evveno.crypto.algorithms;

import com.evveno.cipher.core.interfaces.DHKey;
import com.evveno.cipher.core.spec.DHParameterSpec;
import com.evveno.security.core.Key;

import java.math.BigInteger;

public class DhKeyBase extends DHParameterSpec implements DHKey, Key {
   protected DhKeyBase(BigInteger prime, BigInteger generator) {
      super(prime, generator);
   }

   public String getAlgorithm() {
      return "DiffieHellman";
   }

   public String getFormat() {
      return null;
   }

   public byte[] getEncoded() {
      return null;
   }

   public DHParameterSpec getParams() {
      return this;
   }
}
