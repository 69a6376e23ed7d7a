/*
 * Builds DSA key objects from key specs: generatePublic turns a DSAPublicKeySpec into a
 * DsaPublicKey, and generatePrivate turns a DSAPrivateKeySpec into a DsaPrivateKey. Each copies
 * the key value plus the p, q and g domain parameters. Any other spec type is rejected with an
 * InvalidKeySpecException that names the spec.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.Key;
import com.evveno.security.core.KeyFactorySpi;
import com.evveno.security.core.PrivateKey;
import com.evveno.security.core.PublicKey;
import com.evveno.security.core.spec.DSAPrivateKeySpec;
import com.evveno.security.core.spec.DSAPublicKeySpec;
import com.evveno.security.core.spec.InvalidKeySpecException;
import com.evveno.security.core.spec.KeySpec;

public class DsaKeyFactory extends KeyFactorySpi {
   protected Key translateKey(Key key) {
      return null;
   }

   protected KeySpec getKeySpec(Key key, Class keySpec) {
      return null;
   }

   protected PublicKey generatePublic(KeySpec keySpec)
      throws InvalidKeySpecException
   {
      // A null spec also fails this instanceof test, so it is reported as not supported instead of
      // causing a null dereference.
      if (!(keySpec instanceof DSAPublicKeySpec)) {
         throw new InvalidKeySpecException(
            "KeySpec " + keySpec + ", not supported");
      }
      DSAPublicKeySpec dsaKeySpec = (DSAPublicKeySpec) keySpec;
      // Argument order matches the DsaPublicKey constructor: value, then prime p, subprime q, base
      // g.
      return new DsaPublicKey(dsaKeySpec.getPublicValue(),
                                   dsaKeySpec.getP(),
                                   dsaKeySpec.getQ(),
                                   dsaKeySpec.getG());
   }

   protected PrivateKey generatePrivate(KeySpec keySpec)
      throws InvalidKeySpecException
   {
      if (!(keySpec instanceof DSAPrivateKeySpec)) {
         throw new InvalidKeySpecException(
            "KeySpec " + keySpec + ", not supported");
      }
      DSAPrivateKeySpec dsaPrivKeySpec = (DSAPrivateKeySpec) keySpec;
      return new DsaPrivateKey(dsaPrivKeySpec.getPrivateValue(),
                                    dsaPrivKeySpec.getP(),
                                    dsaPrivKeySpec.getQ(),
                                    dsaPrivKeySpec.getG());
   }
}
