/*
 * Signs a SHA-1 digest with DsaMath using a JDK-generated DSA key, checks that DsaMath.verify
 * accepts the result, and checks that two signatures of the same digest differ.
 */
package com.evveno.crypto.algorithms;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import org.junit.Test;

public class DsaMathTest {
    @Test
    public void signWithThePrivateValueVerifiesAndTakesAFreshNonce() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        // 1024-bit parameters are generated on each run, which makes this test slow.
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        DSAParams d = ((DSAPrivateKey) pair.getPrivate()).getParams();
        BigInteger x = ((DSAPrivateKey) pair.getPrivate()).getX();
        BigInteger y = ((DSAPublicKey) pair.getPublic()).getY();
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("data".getBytes());

        // The result holds r at index 0 and s at index 1, the order verify takes them in.
        BigInteger[] a = DsaMath.sign(x, d.getP(), d.getQ(), d.getG(), digest);
        BigInteger[] b = DsaMath.sign(x, d.getP(), d.getQ(), d.getG(), digest);
        assertTrue(DsaMath.verify(y, d.getP(), d.getQ(), d.getG(), a[0], a[1], digest));
        // the nonce is not the private value: the same digest signs to another r
        assertNotEquals(a[0], b[0]);
    }
}
