/*
 * Generates DSA key pairs from either a strength value or a supplied DSAParameterSpec. Each
 * initialize overload stores the random source. generateKeyPair then supplies a default
 * RandomBytesStream and, when no parameters were set, derives them through
 * DsaMath.generateParameters and keeps them in params for later calls. Each pair uses a private x
 * drawn below q and a public y computed from g, p and x.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.InvalidAlgorithmParameterException;
import com.evveno.security.core.KeyPair;
import com.evveno.security.core.KeyPairGenerator;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.AlgorithmParameterSpec;
import com.evveno.security.core.spec.DSAParameterSpec;
import java.math.BigInteger;

public class DsaKeyPairGenerator extends KeyPairGenerator {
    protected int strength;
    protected DSAParameterSpec params;
    protected RandomBytesStream random;

    public DsaKeyPairGenerator() {
        super("DSA");
    }

    /**
     * Leaves params untouched, so strength only takes effect while no parameters have been set.
     */
    public void initialize(int strength, RandomBytesStream random) {
        this.random = random;
        this.strength = strength;
    }

    public void initialize(AlgorithmParameterSpec params, RandomBytesStream random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof DSAParameterSpec))
            throw new InvalidAlgorithmParameterException("Invalid params: " + params);
        this.params = (DSAParameterSpec) params;
        this.random = random;
    }

    public KeyPair generateKeyPair() {
        if (random == null)
            random = new RandomBytesStream();
        if (params == null)
            params = DsaMath.generateParameters(strength, 160, random);

        BigInteger p = params.getP();
        BigInteger q = params.getQ();
        BigInteger g = params.getG();
        BigInteger x = DsaMath.randomBelow(q, random);
        BigInteger y = DsaMath.modPow(g, p, x);

        return new KeyPair(
                new DsaPublicKey(y, p, q, g),
                new DsaPrivateKey(x, p, q, g));
    }
}
