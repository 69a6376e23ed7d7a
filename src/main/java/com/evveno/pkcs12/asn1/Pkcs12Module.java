/*
 * Registers PKCS#12 object identifiers with their names. These are the six bag types, the six
 * password-based encryption schemes and the friendlyName and localKeyID attributes. Some
 * identifiers are also mapped to the class that parses their value.
 */
package com.evveno.pkcs12.asn1;

import com.evveno.c.OidRegistry;

/** PKCS#12 identifiers: the bag types and the password-based encryption algorithms. */
public class Pkcs12Module extends OidRegistry {

    public Pkcs12Module() {
        String bag = "1.2.840.113549.1.12.10.1.";
        putNames(bag + "1", "keyBag", "keyBag");
        putNames(bag + "2", "pkcs8ShroudedKeyBag", "pkcs8ShroudedKeyBag");
        putNames(bag + "3", "certBag", "certBag");
        putNames(bag + "4", "crlBag", "crlBag");
        putNames(bag + "5", "secretBag", "secretBag");
        putNames(bag + "6", "safeContentsBag", "safeContentsBag");
        // The safe-contents bag is also mapped to a parser class, because its value is itself a
        // list of bags.
        put(bag + "6", "com.evveno.pkcs12.asn1.SafeBagList");
        String pbe = "1.2.840.113549.1.12.1.";
        String[] names = {"pbeWithSHAAnd128BitRC4", "pbeWithSHAAnd40BitRC4", "pbeWithSHAAnd3-KeyTripleDES-CBC",
                          "pbeWithSHAAnd2-KeyTripleDES-CBC", "pbeWithSHAAnd128BitRC2-CBC", "pbeWithSHAAnd40BitRC2-CBC"};
        for (int i = 0; i < names.length; i++) {
            // Identifier suffixes follow the array order, starting at 1; for example, i = 2 gives
            // ...12.1.3 for pbeWithSHAAnd3-KeyTripleDES-CBC.
            putNames(pbe + (i + 1), names[i], names[i]);
            // pkcs-12PbeParams: salt, iterations
            put(pbe + (i + 1), "com.evveno.pkcs12.asn1.AlgorithmParams");
        }
        putNames("1.2.840.113549.1.9.20", "friendlyName", "friendlyName");
        put("1.2.840.113549.1.9.20", "com.evveno.c.a");
        putNames("1.2.840.113549.1.9.21", "localKeyID", "localKeyID");
        put("1.2.840.113549.1.9.21", "com.evveno.c.OctetString");
    }
}
