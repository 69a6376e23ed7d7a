package com.evveno.c;

// base of SET values
public class w extends E {

    protected w() {
        // 17 is the SET tag number. With the constructed bit 0x20 it becomes 49, which y maps to
        // m.
        super(17);
    }
}
