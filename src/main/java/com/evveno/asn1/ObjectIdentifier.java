package com.evveno.asn1;

/** OBJECT IDENTIFIER: com.evveno.c.D. */
public class ObjectIdentifier extends com.evveno.c.D {
}
