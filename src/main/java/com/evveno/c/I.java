package com.evveno.c;

// SEQUENCE whose elements are resolved through y
public class I extends k {

    public I() {
        super(y.ownClass == null  ? (y.ownClass = y.classForName("com.evveno.c.y")) : y.ownClass);
    }
}
