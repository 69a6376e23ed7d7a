package com.evveno.pkcs12.asn1;

import com.evveno.asn1.Asn1Integer;
import com.evveno.c.OctetString;
import com.evveno.asn1.Sequence;

public final class AlgorithmParams extends Sequence
{

    /**
     * algorithm is encoded as an octet string, then parameters as an integer, and both are
     * required.
     */
    public AlgorithmParams()
    {

        addComponent(algorithm);
        addComponent(parameters);

    }

    public OctetString algorithm;
    public Asn1Integer parameters;
    {
        algorithm = new OctetString();
        parameters = new Asn1Integer();
    }
}
