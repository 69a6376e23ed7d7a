/*
 * An RSA public key: the modulus from RSAKey plus the public exponent.
 */
package com.evveno.security.core.interfaces;

import com.evveno.security.core.PublicKey;

import java.math.BigInteger;

public interface RSAPublicKey extends RSAKey, PublicKey {
   BigInteger getPublicExponent();
}
