package com.evveno.pkcs12.asn1;

import com.evveno.asn1.Asn1Integer;
import com.evveno.c.OctetString;
import com.evveno.asn1.Sequence;

public final class AlgorithmParams extends Sequence
{

    /**
     * salt is encoded as an octet string, then iterations as an integer, and both are
     * required.
     */
    public AlgorithmParams()
    {

        addComponent(salt);
        addComponent(iterations);

    }

    public OctetString salt;
    public Asn1Integer iterations;
    {
        salt = new OctetString();
        iterations = new Asn1Integer();
    }
}
