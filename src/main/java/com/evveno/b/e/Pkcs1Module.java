/*
 * Each row gives a dotted identifier, a long name and a short name.
 */
package com.evveno.b.e;

import com.evveno.c.OidRegistry;

/** PKCS#1 and digest algorithm identifiers; their parameters are NULL. */
public class Pkcs1Module extends OidRegistry {

    public Pkcs1Module() {
        String[][] algs = {
            {"1.2.840.113549.1.1.1", "rsaEncryption", "RSA"},
            {"1.2.840.113549.1.1.4", "md5WithRSAEncryption", "MD5withRSA"},
            {"1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "SHA1withRSA"},
            {"1.2.840.113549.2.5", "md5", "MD5"},
            {"1.3.14.3.2.26", "sha1", "SHA1"},
        };
        for (int i = 0; i < algs.length; i++) {
            putNames(algs[i][0], algs[i][1], algs[i][2]);
            // All five identifiers are also given the same class name through put.
            put(algs[i][0], "com.evveno.c.s");
        }
    }
}
