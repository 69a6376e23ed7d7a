package com.evveno.c;

// SEQUENCE OF values built from the given class
public class k extends p {

    /**
     * SEQUENCE OF: elements are of componentClass, and the tag 16 comes from p.
     */
    public k(Class componentClass) {
        this.componentClass = componentClass;
    }
}
