/*
 * Two-part sequence, a ContentInfo then an OctetString. The field initializers create both before
 * the constructor registers them in order.
 */
package com.evveno.pkcs12.pdu;

import com.evveno.c.OctetString;
import com.evveno.asn1.Sequence;
import com.evveno.b.a.ContentInfo;

public class AuthenticatedSafe extends Sequence 
{
    public ContentInfo safeBagList     = new ContentInfo();
    public OctetString               macInfo        = new OctetString();

    public AuthenticatedSafe()
    {
        addComponent(safeBagList);              // ContentInfo
        addComponent(macInfo);
    }  
}
