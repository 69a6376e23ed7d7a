/*
 * Diffie-Hellman private key: group parameters plus the secret private value.
 */
package com.evveno.cipher.core.interfaces;

import com.evveno.security.core.PrivateKey;

import java.math.BigInteger;

public interface DHPrivateKey extends DHKey, PrivateKey {
   BigInteger getPrivateValue();
}
