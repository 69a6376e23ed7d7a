/*
 * Adds only a constructor that hands the element class to its superclass.
 */
package com.evveno.asn1;

/** SET OF: com.evveno.c.f. */
public class SetOf extends com.evveno.c.f {

    public SetOf(Class componentClass) {
        super(componentClass);
    }
}
