package com.evveno.b.a;

import com.evveno.asn1.ObjectIdentifier;
import com.evveno.asn1.Sequence;
import com.evveno.c.m;

/** Attribute: type, SET OF values of any type. */
public class j extends Sequence {

    public ObjectIdentifier type = new ObjectIdentifier();
    public m values = new m();

    public j() {
        addComponent(type);
        addComponent(values);
    }
}
