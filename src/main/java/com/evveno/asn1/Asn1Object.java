package com.evveno.asn1;

/**
 * The name the crypto code uses for an ASN.1 value; every com.evveno.c.o is one.
 */
public interface Asn1Object {
}
