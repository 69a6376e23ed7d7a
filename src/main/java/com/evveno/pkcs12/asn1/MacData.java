/*
 * Sequence of mac, macSalt and an iteration count that defaults to 1. The instance initializer
 * creates all three fields before the constructor body registers them.
 */
package com.evveno.pkcs12.asn1;

import com.evveno.asn1.Asn1Integer;
import com.evveno.c.OctetString;
import com.evveno.asn1.Sequence;
import com.evveno.b.f.DigestInfo;

public final class MacData extends Sequence
{


    public MacData()
    {

        addComponent(mac);
        addComponent(macSalt);
        addDefaultComponent(iterations, 1);
    }

    /**
     * Reads the default through getDefaultValue(2), the index of iterations as third component.
     */
    public int getIterations()
    {
        // an absent iteration count falls back to the component's default
        return ((iterations.hasValue() ? iterations : (Asn1Integer)getDefaultValue(2)).getValue()).intValue();
    }

    public DigestInfo mac;
    public OctetString macSalt;
    public Asn1Integer iterations;
{
    mac = new DigestInfo();
    macSalt = new OctetString();
    iterations = new Asn1Integer();
}
}
