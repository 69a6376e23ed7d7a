package com.evveno.crypto.key;

import com.evveno.kex.HostKeyException;

/** A host or user public key that can check its own values before it is stored. */
public interface PublicKey extends com.evveno.security.core.PublicKey {
   void check() throws HostKeyException;
}
