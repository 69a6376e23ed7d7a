/*
 * Sequence of version, algorithmId and an optional macData. The fields exist before registration
 * because the initializer block runs before the constructor body.
 */
package com.evveno.pkcs12.asn1;

import com.evveno.asn1.Asn1Integer;
import com.evveno.c.OctetString;
import com.evveno.asn1.Sequence;

public final class PbeParameters extends Sequence
{

    public PbeParameters()
    {

        addComponent(version);
        addComponent(algorithmId);
        // macData is optional and may be left out of the encoding.
        addOptionalComponent(macData);
    }

    /**
     * Casts the parameter content, so a non-OctetString value throws ClassCastException.
     */
    public OctetString getAlgorithmParams()
    {
        return (OctetString)algorithmId.parameters.getContent();
    }
    public Asn1Integer version;
    public com.evveno.b.f.e algorithmId;
    public MacData macData;
    {
        version = new Asn1Integer();
        algorithmId = new com.evveno.b.f.e();
        macData = new MacData();
    }
}
