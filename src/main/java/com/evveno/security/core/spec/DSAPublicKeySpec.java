/*
 * DSA public key material: the public value y plus p, q and g, which the constructor takes after y
 * and hands to the parent.
 */
package com.evveno.security.core.spec;

import java.math.BigInteger;

public class DSAPublicKeySpec extends DSAParameterSpec implements KeySpec {
   private final BigInteger y;

   public DSAPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
      super(p, q, g);
      this.y = y;
   }

   public BigInteger getPublicValue() {
      return y;
   }
}
