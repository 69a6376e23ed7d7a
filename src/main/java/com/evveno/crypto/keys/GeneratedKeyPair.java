package com.evveno.crypto.keys;

import com.evveno.security.core.KeyPair;
import com.evveno.security.core.PrivateKey;
import com.evveno.security.core.PublicKey;

/** A newly generated key pair; an RSA private key is a PrivateKeyParams. */
public class GeneratedKeyPair extends KeyPair {

   public GeneratedKeyPair(PrivateKey privateKey, PublicKey publicKey) {
      super(publicKey, privateKey);
   }

   public PrivateKey getPrivateKey() {
      return getPrivate();
   }

   public PublicKey getPublicKey() {
      return getPublic();
   }
}
