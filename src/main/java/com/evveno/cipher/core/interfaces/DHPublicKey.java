/*
 * Diffie-Hellman public key: group parameters plus the value sent to peers.
 */
package com.evveno.cipher.core.interfaces;

import com.evveno.security.core.PublicKey;

import java.math.BigInteger;

public interface DHPublicKey extends DHKey, PublicKey {
   BigInteger getPublicValue();
}
