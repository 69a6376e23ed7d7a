/*
 * Raw-content value built on z with universal tag number 4.
 */
package com.evveno.c;

public class OctetString extends z {

    public OctetString() {
        super(4);
    }
}
