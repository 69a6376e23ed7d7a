/*
 * An RSA private key: the modulus from RSAKey plus the private exponent.
 */
package com.evveno.security.core.interfaces;

import com.evveno.security.core.PrivateKey;

import java.math.BigInteger;

public interface RSAPrivateKey extends RSAKey, PrivateKey {
   BigInteger getPrivateExponent();
}
