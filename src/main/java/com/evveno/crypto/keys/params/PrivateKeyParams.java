package com.evveno.crypto.keys.params;

import com.evveno.crypto.algorithms.RsaPrivateCrtKey;
import com.evveno.security.core.interfaces.RSAPrivateCrtKey;

import java.math.BigInteger;

/** An RSA private key with the public values an SSH-1 identity file holds. */
public class PrivateKeyParams extends RsaPrivateCrtKey {
   public PrivateKeyParams(RSAPrivateCrtKey key) {
      super(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrimeP(),
            key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
   }

   /** The public exponent e. */
   public BigInteger getPublicValue() {
      return getPublicExponent();
   }

   /** The modulus n. */
   public BigInteger getParams() {
      return getModulus();
   }
}
