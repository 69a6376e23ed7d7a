package com.evveno.crypto.keys;

import com.evveno.security.core.PrivateKey;
import com.evveno.security.core.PublicKey;

/** A newly generated key pair; an RSA private key is a PrivateKeyParams. */
public class GeneratedKeyPair {
   private final PrivateKey privateKey;
   private final PublicKey publicKey;

   public GeneratedKeyPair(PrivateKey privateKey, PublicKey publicKey) {
      this.privateKey = privateKey;
      this.publicKey = publicKey;
   }

   public PrivateKey getPrivateKey() {
      return privateKey;
   }

   public PublicKey getPublicKey() {
      return publicKey;
   }
}
