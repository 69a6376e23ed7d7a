/*
 * Contract for turning key specifications into public or private keys and back, and for
 * re-expressing a key in this provider's form. Each method signals unusable input with the
 * exception it declares.
 */
package com.evveno.security.core;

import com.evveno.security.core.spec.InvalidKeySpecException;
import com.evveno.security.core.spec.KeySpec;

/** Builds keys of one algorithm from key specifications. */
public abstract class KeyFactorySpi {
   protected abstract Key translateKey(Key key) throws InvalidKeyException;

   protected abstract KeySpec getKeySpec(Key key, Class keySpec) throws InvalidKeySpecException;

   protected abstract PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException;

   protected abstract PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException;
}
