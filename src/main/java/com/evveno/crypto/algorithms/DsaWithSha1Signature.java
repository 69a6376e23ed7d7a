/*
 * DSA signer and verifier that passes SHA1 to its base class and works on the hash given to sign
 * and verify. Signing draws a nonce, computes r and s through DsaMath and DER-encodes them as a
 * DsaSignatureSequence. Verifying decodes that sequence and checks it with DsaMath.verify against
 * the public key's y, p, q and g.
 */
package com.evveno.crypto.algorithms;

import com.evveno.asn1.DerCodec;
import com.evveno.security.core.InvalidKeyException;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.interfaces.DSAParams;
import com.evveno.security.core.interfaces.DSAPrivateKey;
import com.evveno.security.core.interfaces.DSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public final class DsaWithSha1Signature extends DsaDigestSignerBase {
   public DsaWithSha1Signature() {
      super("SHA1");
   }

   protected void checkPublicKey() throws InvalidKeyException {
      // Anything other than a DSAPublicKey is refused here, because verify casts publicKey without
      // further checks.
      if (publicKey == null || !(publicKey instanceof DSAPublicKey)) {
         throw new InvalidKeyException(
            "Wrong key for DSAWithSHA1 verify: " + publicKey);
      }
   }

   protected void checkPrivateKey() throws InvalidKeyException {
      // Likewise, sign casts privateKey to DSAPrivateKey and relies on this test.
      if (privateKey == null || !(privateKey instanceof DSAPrivateKey)) {
         throw new InvalidKeyException(
            "Wrong key for DSAWithSHA1 sign: " + privateKey);
      }
   }

   protected byte[] sign(byte[] hash) {
      DSAPrivateKey privKey = (DSAPrivateKey) privateKey;
      DSAParams params = privKey.getParameters();

      // fresh nonce in [1, q - 1] for every signature
      BigInteger k = DsaMath.randomBelow(params.getQ().subtract(BigInteger.ONE),
                                         new RandomBytesStream());
      BigInteger[] sig = DsaMath.sign(privKey.getPrivateValue(),
                                           k,
                                           params.getP(),
                                           params.getQ(),
                                           params.getG(),
                                           hash);
      if (sig != null && sig.length == 2) {
         BigInteger r = sig[0];
         BigInteger s = sig[1];
         DsaSignatureSequence dsaSig = new DsaSignatureSequence(r, s);
         // 128 is only the starting buffer size; the stream grows when the encoding is longer.
         ByteArrayOutputStream bos = new ByteArrayOutputStream(128);
         DerCodec codec = new DerCodec();
         try {
            codec.encode(bos, dsaSig);
         } catch (IOException e) {
         }
         // Returns the DER bytes of SEQUENCE { r, s }.
         return bos.toByteArray();
      } else {
         return null;
      }
   }

   protected boolean verify(byte[] sig, byte[] hash) {
      DSAPublicKey pubKey = (DSAPublicKey) publicKey;
      DSAParams params = pubKey.getParameters();
      BigInteger y = pubKey.getPublicValue();
      BigInteger p = params.getP();
      BigInteger q = params.getQ();
      BigInteger g = params.getG();

      DsaSignatureSequence sval = new DsaSignatureSequence();
      try {
         // The empty sequence is filled in place by decoding, after which rValue and sValue hold
         // the parsed integers.
         new DerCodec().decode(new ByteArrayInputStream(sig), sval);
      } catch (IOException e) {
         System.err.println("DSAWithSHA1.verify: " + e);
         // Signature bytes that cannot be decoded count as a failed verification, not as an
         // exception.
         return false;
      }
      BigInteger r = sval.rValue.getValue();
      BigInteger s = sval.sValue.getValue();

      // DsaMath.verify rejects r and s outside [1, q - 1] before doing any arithmetic.
      return DsaMath.verify(y, p, q, g, r, s, hash);
   }
}
