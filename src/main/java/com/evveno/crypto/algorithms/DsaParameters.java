/*
 * Holds DSA p, q and g as a parameter spec that also passes as a DSAKey and Key, reporting the
 * algorithm "DSA". getParameters returns this same object, and getEncoded and getFormat return
 * null, so it has no encoded form.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.Key;
import com.evveno.security.core.interfaces.DSAKey;
import com.evveno.security.core.interfaces.DSAParams;
import com.evveno.security.core.spec.DSAParameterSpec;
import java.math.BigInteger;

public class DsaParameters
        extends DSAParameterSpec
        implements DSAKey, Key {
    protected DsaParameters(BigInteger p,
                            BigInteger q,
                            BigInteger g) {
        super(p, q, g);
    }

    public String getAlgorithm() {
        return "DSA";
    }

    public byte[] getEncoded() {
        return null;
    }

    public String getFormat() {
        return null;
    }

    public DSAParams getParameters() {
        return this;
    }
}
