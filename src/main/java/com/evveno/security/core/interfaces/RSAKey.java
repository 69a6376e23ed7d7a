/*
 * Common base of the RSA key interfaces, exposing the shared modulus.
 */
package com.evveno.security.core.interfaces;

import java.math.BigInteger;

public interface RSAKey {
   BigInteger getModulus();
}
