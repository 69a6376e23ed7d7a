package com.evveno.c;

// base of SEQUENCE values
public class p extends E {

    protected p() {
        // 16 is the SEQUENCE tag number. With the constructed bit 0x20 it becomes 48, which y
        // registers.
        super(16);
    }
}
