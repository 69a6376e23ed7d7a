package com.evveno.pkcs12.asn1;

import com.evveno.asn1.AnyDefinedBy;
import com.evveno.asn1.ExplicitTag;
import com.evveno.asn1.ObjectIdentifier;
import com.evveno.asn1.Sequence;

public final class EncryptedContentInfo extends Sequence
{

 
    /**
     * The object identifier in contentType decides how encryptedData, under explicit tag 0, is read.
     */
    public EncryptedContentInfo()
    {

        addComponent(contentType);
        addComponent(new ExplicitTag( 0, encryptedData));

    }

    public AnyDefinedBy encryptedData;
    public ObjectIdentifier contentType;
    {
        // contentType must be created first because encryptedData is bound to it.
        contentType = new ObjectIdentifier();
        encryptedData = new AnyDefinedBy(contentType);
    }
}
