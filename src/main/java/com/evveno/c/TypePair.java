package com.evveno.c;

/**
 * Holds two values and a flag; it has no behaviour of its own.
 */
class TypePair {

    protected o first;
    protected o second;
    protected boolean flag;

    protected TypePair(o first, o second, boolean flag) {
        this.first = first;
        this.second = second;
        this.flag = flag;
    }      // of constructor
}
