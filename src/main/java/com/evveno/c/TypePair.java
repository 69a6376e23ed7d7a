package com.evveno.c;

/**
 * One component of a constructed value: the value, its default and whether it may be absent; it
 * has no behaviour of its own.
 */
class TypePair {

    protected o component;
    protected o defaultValue;
    protected boolean optional;

    protected TypePair(o component, o defaultValue, boolean optional) {
        this.component = component;
        this.defaultValue = defaultValue;
        this.optional = optional;
    }      // of constructor
}
