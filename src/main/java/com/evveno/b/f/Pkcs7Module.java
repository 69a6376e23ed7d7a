/*
 * Names content types 1.2.840.113549.1.7.1 to .6, giving each the same long and short name.
 */
package com.evveno.b.f;

import com.evveno.c.OidRegistry;

/** PKCS#7 content types. */
public class Pkcs7Module extends OidRegistry {

    public Pkcs7Module() {
        String p7 = "1.2.840.113549.1.7.";
        String[] names = {"data", "signedData", "envelopedData", "signedAndEnvelopedData", "digestedData", "encryptedData"};
        for (int i = 0; i < names.length; i++) {
            putNames(p7 + (i + 1), names[i], names[i]);
        }
        // Only data (.1) is given a class, through put.
        put(p7 + "1", "com.evveno.c.OctetString");
    }
}
