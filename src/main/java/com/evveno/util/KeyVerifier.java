/*
 * Checks a DSA signature against one fixed public key built from base-36 constants. The
 * constructor loads that key into an "ssh-dss" HostKeyInfo, so verify can only run on an object
 * whose constructor succeeded. verify rebuilds the signed text from its arguments and hands the
 * decoded signature to that verifier.
 */
package com.evveno.util;

import com.evveno.crypto.algorithms.DsaPublicKey;
import com.evveno.kex.BaseSshException;
import com.evveno.kex.HostKeyException;
import com.evveno.kex.HostKeyInfo;

import java.io.IOException;
import java.math.BigInteger;

public class KeyVerifier {
    /**
     * Set once in the constructor and used by every verify call.
     */
    private HostKeyInfo verifier;
    // DSA public key parameters, encoded in base 36
    String prime = "r68wtljwx4yx56v898tteqrfh14kqrp8j1lm4ml4o7sv71htso3voho8gf1oxvmcdrhp94vbq0qpv7caleq4xuj3oybiklh01731rqndyrdeejgsjepepboqgqnmjkvi62ku9lz2g2lhdvtvx1cafqs3qjzesu4y09kdteyp7irn5h0jl4f68cr9k3l03eypjyfpthuga27iaj928vfv6ej55ravp0f0znknrgt290ajjexwf0opqjv66b2g3zhaumiq3ovoiph98127sw7w9zjiea88shh9h1rcrifw4vr6x4rmuxgnrk6x39b3wca4ib2i1opz20fvy9kdyrj4dzyz2gek9jbk63vcq9oe7fi7xxw8upd0se4bgnim2cey6m103wufu5jn";
    String publicValue = "e4bu5b4x05tnt7oxnr5s885bz5l2466jah1jzbn337j6m774520z5p4zwetnngl6nv067utltx1f7ksfhil6amw70odb3zwhdwtzbmrpotq3jf2rd3fhdj0g936balckn9ccrbj3j72ptthln7z5yfui5y3pygsd23bhnckirc16oaou3bkn80uw2lu2mekv3ni406apxaw5yrtklnk4wcq3zy6iimy4jtf9hus0h5xci4dc41pskobzyjvmj75znmwlhnnhrzfs6f0swzfizdwwdlkmzn80o24anfjwk3wf0a4nq25r1h9hx2mv7snq4iter6umi8m1cei1tvertiv1a1dilkmav81wikjky1fw6ti3zhzatyq1xj0r94dgwu2cky5a84t2";
    String subprime = "1bp58390p97t99ov71az0gby17fivtojxs9qxe2t0l5spvt5h4b76rydk5fjyqzh7b6ze0w8360v0y5owlkoxpsx6yeuqvgg247vqbjj3bmuqfahyz6gdhl626pw5xfxndtd9ljwz15kfj931qug527fihl1e4ht9vc9ny9dnk3977u9zn91bq889unzsf0hmwquf47gaivcumbnguoog2jje7ahanzoy0fk1fkvahydphj8iu88heqxj0rtd7dykkpdawx3vih52mcc3b3cpvcs9wk2vrntnxk15qtmbtau4hw9g74pihxnx30w9xm1h7934cop4o68xleke2l5881m86pkzzrw2vbo6npf1k5joj31j0rtemrcttxrmtfyz5k746x6byicb";
    String generator = "fkgiguoj46dq20xmpqxmqp6zgxdnnbn";
public KeyVerifier(String algorithm) throws IOException {
    try
    {
        verifier = HostKeyInfo.forType("ssh-dss");
        // Parses each constant with radix 36 and passes them in the order prime, subprime,
        // generator, public value.
        DsaPublicKey pk = new DsaPublicKey(new BigInteger(prime,36), new BigInteger(subprime,36), new BigInteger(generator,36), new BigInteger(publicValue,36));
        verifier.setPublicKey(pk);
    }
    catch(BaseSshException e)
    {
        // The key-setup failure is reported to callers as a checked IOException.
        e.printStackTrace();
        throw new IOException("Invalid Key!");
    }
}
public boolean verify(String version, String kexType, String signatureType, String timestamp, String nonce, String signature) throws HostKeyException
{
// The fields are joined in this fixed order, e.g. "1", "a", "b", "t" gives "1\na\nb\nt", and a
// nonce adds "\n" plus the nonce. The signer must build exactly the same text.
String data = version + "\n" + kexType + "\n" + signatureType + "\n" + timestamp;
if(nonce != null)
    data = data + "\n" + nonce;
// The signature string is turned into bytes with the default charset and decoded by ByteCodec; a
// null signature throws NullPointerException.
return verifier.verify(ByteCodec.decode(signature.getBytes()), data.getBytes());
}
}
