package com.evveno.asn1;

/** ASN.1 INTEGER: com.evveno.c.A. */
public class Asn1Integer extends com.evveno.c.A {
}
