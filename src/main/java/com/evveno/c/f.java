package com.evveno.c;

// SET OF values built from the given class
public class f extends w {

    /**
     * Each element is of componentClass; the SET tag 17 comes from w.
     */
    public f(Class componentClass) {
        this.componentClass = componentClass;
    }

    protected f() {
    }
}
