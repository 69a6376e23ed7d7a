/*
 * A DSA public key: the shared domain parameters plus the public value.
 */
package com.evveno.security.core.interfaces;

import com.evveno.security.core.PublicKey;

import java.math.BigInteger;

public interface DSAPublicKey extends DSAKey, PublicKey {
   BigInteger getPublicValue();
}
