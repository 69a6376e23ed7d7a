package com.evveno.asn1;

/** SEQUENCE with fixed components: com.evveno.c.p. */
public class Asn1Sequence extends com.evveno.c.p {
}
