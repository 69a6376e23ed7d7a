/*
 * Immutable holder that pairs a public key with its private key; it returns the same references it
 * was given.
 */
package com.evveno.security.core;

/** A public key and its private key. */
public class KeyPair {
   private final PublicKey publicKey;
   private final PrivateKey privateKey;

   public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
      this.publicKey = publicKey;
      this.privateKey = privateKey;
   }

   public PublicKey getPublic() {
      return publicKey;
   }

   public PrivateKey getPrivate() {
      return privateKey;
   }
}
