/*
 * Passes putNames each identifier with a long and a short name, covering name attributes, DSA and
 * emailAddress; unlike Pkcs1Module and Pkcs7Module, it never calls put.
 */
package com.evveno.b.a;

import com.evveno.c.OidRegistry;

/** X.509 name attribute types and key algorithms. */
public class X509Module extends OidRegistry {

    public X509Module() {
        putNames("2.5.4.3", "commonName", "CN");
        putNames("2.5.4.6", "countryName", "C");
        putNames("2.5.4.7", "localityName", "L");
        putNames("2.5.4.8", "stateOrProvinceName", "ST");
        putNames("2.5.4.10", "organizationName", "O");
        putNames("2.5.4.11", "organizationalUnitName", "OU");
        putNames("1.2.840.10040.4.1", "dsa", "DSA");
        putNames("1.2.840.10040.4.3", "dsaWithSha1", "SHA1withDSA");
        putNames("1.2.840.113549.1.9.1", "emailAddress", "E");
    }
}
