package com.evveno.crypto.algorithms;

import com.evveno.security.api.InvalidKeyException;
import com.evveno.security.api.interfaces.DSAParams;
import com.evveno.security.api.interfaces.DSAPrivateKey;
import com.evveno.security.api.interfaces.DSAPublicKey;
import java.math.BigInteger;

public class DsaWithSha1Signer extends DsaDigestSignerBase {

    public DsaWithSha1Signer() {
        super("SHA1");
    }

    @Override
    protected void checkVerifyKey() throws InvalidKeyException {
        if (verifyKey == null ||
                !(verifyKey instanceof DSAPublicKey))
            throw new InvalidKeyException("Wrong key for DSAWithSHA1 verify: " + verifyKey);
    }

    @Override
    protected void checkSigningKey() throws InvalidKeyException {
        if (signingKey == null ||
                !(signingKey instanceof DSAPrivateKey))
            throw new InvalidKeyException("Wrong key for DSAWithSHA1 sign: " + signingKey);
    }

    @Override
    protected byte[] signDigest(byte[] digest) {
        DSAPrivateKey k = (DSAPrivateKey) signingKey;
        DSAParams p = k.getParameters();
        BigInteger x = k.getX();
        BigInteger pp = p.getP();
        BigInteger q = p.getQ();
        BigInteger g = p.getG();

        BigInteger[] sig = DsaMath.sign(x, pp, q, g, digest);
        if (sig != null && sig.length == 2) {
            BigInteger r = sig[0];
            BigInteger s = sig[1];
            int len = digest.length;
            byte[] res = new byte[len * 2];
            System.arraycopy(toFixedLength(r, len), 0, res, 0, len);
            System.arraycopy(toFixedLength(s, len), 0, res, len, len);
            return res;
        }
        return null;
    }

    @Override
    protected boolean verifyDigest(byte[] signature, byte[] digest) {
        DSAPublicKey k = (DSAPublicKey) verifyKey;
        DSAParams p = k.getParameters();
        BigInteger y = k.getY();
        BigInteger pp = p.getP();
        BigInteger q = p.getQ();
        BigInteger g = p.getG();

        // The signature holds r and s as two halves of equal length.
        int len = signature.length / 2;
        byte[] rb = new byte[len];
        byte[] sb = new byte[len];
        System.arraycopy(signature, 0, rb, 0, len);
        System.arraycopy(signature, len, sb, 0, len);

        BigInteger r = new BigInteger(1, rb);
        BigInteger s = new BigInteger(1, sb);

        return DsaMath.verify(y, pp, q, g, r, s, digest);
    }

    // Truncates the leading bytes or left-pads with zeros to exactly length bytes.
    private static byte[] toFixedLength(BigInteger value, int length) {
        byte[] b = value.toByteArray();
        byte[] res = null;
        if (b.length > length) {
            res = new byte[length];
            System.arraycopy(b, b.length - length, res, 0, length);
        } else if (b.length < length) {
            res = new byte[length];
            System.arraycopy(b, 0, res, length - b.length, b.length);
        } else
            res = b;
        return res;
    }
}
