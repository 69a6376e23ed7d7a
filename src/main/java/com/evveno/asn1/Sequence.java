package com.evveno.asn1;

import com.evveno.c.o;

import java.math.BigInteger;

/** SEQUENCE with fixed components, under the names the PKCS#12 classes call. */
public class Sequence extends Asn1Sequence {

    public void addComponent(o c) {
        add(c);
    }

    public void addOptionalComponent(o c) {
        add(c, null, true);
    }

    // an INTEGER component whose absence means def
    public void addDefaultComponent(o c, int def) {
        Asn1Integer defaultValue = new Asn1Integer();
        defaultValue.setValue(BigInteger.valueOf(def));
        add(c, defaultValue, true);
    }
}
