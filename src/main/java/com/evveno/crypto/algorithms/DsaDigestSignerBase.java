/*
 * Gives signers one shared flow: initVerify or initSign stores the key, asks the subclass to check
 * it, then resets the digest so bytes fed before init are dropped. update only feeds the digest,
 * and sign or verify finish it and hand the hash to the subclass hooks.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.InvalidKeyException;
import com.evveno.security.core.PrivateKey;
import com.evveno.security.core.PublicKey;

/**
 * A signature over a digest of the data; subclasses give the key checks and the signature
 * format (DsaWithSha1Signer: raw r and s, DsaWithSha1Signature: DER sequence).
 */
public abstract class DsaDigestSignerBase {
   protected PublicKey publicKey;
   protected PrivateKey privateKey;
   protected final DigestBase digest;

   protected DsaDigestSignerBase(String digestName) {
      digest = new DigestBase(digestName);
   }

   public void initVerify(PublicKey key) throws InvalidKeyException {
      // Assigned before the check, since the check hooks take no argument and read the field.
      publicKey = key;
      checkPublicKey();
      digest.reset();
   }

   public void initSign(PrivateKey key) throws InvalidKeyException {
      privateKey = key;
      checkPrivateKey();
      digest.reset();
   }

   public void update(byte[] data, int off, int len) {
      digest.update(data, off, len);
   }

   public byte[] sign() {
      return sign(digest.digest());
   }

   public boolean verify(byte[] signature) {
      return verify(signature, digest.digest());
   }

   protected abstract void checkPublicKey() throws InvalidKeyException;

   protected abstract void checkPrivateKey() throws InvalidKeyException;

   protected abstract byte[] sign(byte[] hash);

   protected abstract boolean verify(byte[] signature, byte[] hash);
}
