package com.evveno.crypto.spi.spec;

import com.evveno.security.core.spec.ParameterSpec;

/** The initial vector of a block cipher mode. */
public class IvParameters implements ParameterSpec {
   private final byte[] iv;

   public IvParameters(byte[] iv) {
      this.iv = iv.clone();
   }

   public byte[] getIV() {
      return iv.clone();
   }
}
