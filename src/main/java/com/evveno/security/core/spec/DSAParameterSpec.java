/*
 * Immutable holder of the DSA domain parameters p, q and g, usable both as a parameter spec and as
 * DSAParams; the DSA key specs extend it.
 */
package com.evveno.security.core.spec;

import com.evveno.security.core.interfaces.DSAParams;

import java.math.BigInteger;

public class DSAParameterSpec implements AlgorithmParameterSpec, DSAParams {
   private final BigInteger p, q, g;

   public DSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
      this.p = p;
      this.q = q;
      this.g = g;
   }

   public BigInteger getP() {
      return p;
   }

   public BigInteger getQ() {
      return q;
   }

   public BigInteger getG() {
      return g;
   }
}
