/*
 * A DSA private key: the shared domain parameters plus the private value.
 */
package com.evveno.security.core.interfaces;

import com.evveno.security.core.PrivateKey;

import java.math.BigInteger;

public interface DSAPrivateKey extends DSAKey, PrivateKey {
   BigInteger getPrivateValue();
}
