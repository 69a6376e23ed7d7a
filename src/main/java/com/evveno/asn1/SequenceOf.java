/*
 * Adds only a constructor that hands the element class to its superclass.
 */
package com.evveno.asn1;

/** SEQUENCE OF: com.evveno.c.k. */
public class SequenceOf extends com.evveno.c.k {

    public SequenceOf(Class componentClass) {
        super(componentClass);
    }
}
