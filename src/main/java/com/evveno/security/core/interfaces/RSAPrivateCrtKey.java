/*
 * An RSA private key in CRT form: the public exponent, both primes, their prime exponents and the
 * CRT coefficient.
 */
package com.evveno.security.core.interfaces;

import java.math.BigInteger;

public interface RSAPrivateCrtKey extends RSAPrivateKey {
   BigInteger getPublicExponent();

   BigInteger getPrimeP();

   BigInteger getPrimeQ();

   BigInteger getPrimeExponentP();

   BigInteger getPrimeExponentQ();

   BigInteger getCrtCoefficient();
}
