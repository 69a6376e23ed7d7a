/*
 * DSA private key material: the private value x plus p, q and g, which the constructor takes after
 * x and hands to the parent.
 */
package com.evveno.security.core.spec;

import java.math.BigInteger;

public class DSAPrivateKeySpec extends DSAParameterSpec implements KeySpec {
   private final BigInteger x;

   public DSAPrivateKeySpec(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {
      super(p, q, g);
      this.x = x;
   }

   public BigInteger getPrivateValue() {
      return x;
   }
}
