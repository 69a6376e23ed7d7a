/*
 * Produces and checks DSA signatures over a precomputed digest, with SHA1 given to
 * DsaDigestSignerBase. Before signing or verifying casts the key, the check methods throw
 * InvalidKeyException for a null key or one that does not implement the matching DSA interface.
 * sign draws a fresh nonce, gets r and s from DsaMath.sign and packs each into digest.length
 * bytes. verify splits the signature into equal halves and hands the unsigned values to
 * DsaMath.verify.
 */
package com.evveno.crypto.algorithms;

import com.evveno.security.core.InvalidKeyException;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.interfaces.DSAParams;
import com.evveno.security.core.interfaces.DSAPrivateKey;
import com.evveno.security.core.interfaces.DSAPublicKey;
import java.math.BigInteger;

public class DsaWithSha1Signer extends DsaDigestSignerBase {

    public DsaWithSha1Signer() {
        super("SHA1");
    }

    @Override
    protected void checkPublicKey() throws InvalidKeyException {
        if (publicKey == null ||
                !(publicKey instanceof DSAPublicKey))
            throw new InvalidKeyException("Wrong key for DSAWithSHA1 verify: " + publicKey);
    }

    @Override
    protected void checkPrivateKey() throws InvalidKeyException {
        if (privateKey == null ||
                !(privateKey instanceof DSAPrivateKey))
            throw new InvalidKeyException("Wrong key for DSAWithSHA1 sign: " + privateKey);
    }

    @Override
    protected byte[] sign(byte[] digest) {
        DSAPrivateKey key = (DSAPrivateKey) privateKey;
        DSAParams params = key.getParameters();
        BigInteger x = key.getPrivateValue();
        BigInteger p = params.getP();
        BigInteger q = params.getQ();
        BigInteger g = params.getG();

        // fresh nonce in [1, q - 1] for every signature
        BigInteger k = DsaMath.randomBelow(q.subtract(BigInteger.ONE), new RandomBytesStream());
        BigInteger[] sig = DsaMath.sign(x, k, p, q, g, digest);
        // If DsaMath.sign returns null or an array of the wrong size, this method returns null
        // instead of a signature.
        if (sig != null && sig.length == 2) {
            BigInteger r = sig[0];
            BigInteger s = sig[1];
            int len = digest.length;
            // For a 20-byte digest the output is 40 bytes, with r in bytes 0 to 19 and s in bytes
            // 20 to 39.
            byte[] res = new byte[len * 2];
            System.arraycopy(toFixedLength(r, len), 0, res, 0, len);
            System.arraycopy(toFixedLength(s, len), 0, res, len, len);
            return res;
        }
        return null;
    }

    @Override
    protected boolean verify(byte[] signature, byte[] digest) {
        DSAPublicKey key = (DSAPublicKey) publicKey;
        DSAParams params = key.getParameters();
        BigInteger y = key.getPublicValue();
        BigInteger p = params.getP();
        BigInteger q = params.getQ();
        BigInteger g = params.getG();

        // The signature holds r and s as two halves of equal length.
        int len = signature.length / 2;
        byte[] rb = new byte[len];
        byte[] sb = new byte[len];
        System.arraycopy(signature, 0, rb, 0, len);
        System.arraycopy(signature, len, sb, 0, len);

        // Signum 1 reads each half as unsigned, so zero padding added by toFixedLength does not
        // change the value.
        BigInteger r = new BigInteger(1, rb);
        BigInteger s = new BigInteger(1, sb);

        return DsaMath.verify(y, p, q, g, r, s, digest);
    }

    // Truncates the leading bytes or left-pads with zeros to exactly length bytes.
    private static byte[] toFixedLength(BigInteger value, int length) {
        // toByteArray may add a leading zero sign byte: a 160-bit value with its top bit set
        // yields 21 bytes, and for length 20 that byte is dropped.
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
