/*
 * Exposes the three DSA domain parameters p, q and g as BigIntegers.
 */
package com.evveno.security.core.interfaces;

import java.math.BigInteger;

public interface DSAParams {
   BigInteger getP();

   BigInteger getQ();

   BigInteger getG();
}
