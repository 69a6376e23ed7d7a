package com.evveno.pkcs12.pdu;

import com.evveno.asn1.Asn1Integer;
import com.evveno.asn1.ImplicitTag;
import com.evveno.c.OctetString;
import com.evveno.asn1.Sequence;
import com.evveno.asn1.SetOf;
import com.evveno.b.a.ContentInfo;

/**
 * Components are encoded in the order they are added: version, authSafe, contentInfo, then the
 * optional attributes under implicit tag 0.
 */
public final class PfxPdu extends Sequence{

    public Asn1Integer               version      = new Asn1Integer();
    public ContentInfo               authSafe     = new ContentInfo();
    public OctetString               contentInfo  = new OctetString();
    /**
     * The element class is loaded on first use and cached in the static attributeClass for later
     * instances.
     */
    public SetOf                     attributes   = new SetOf(attributeClass == null ? (attributeClass = classForName("com.evveno.b.a.j")) : attributeClass);
    static Class attributeClass;

    public PfxPdu() 
    {
        addComponent(version);
        addComponent(authSafe);
        addComponent(contentInfo);
        addOptionalComponent(new ImplicitTag(0, attributes));
    }
   /**
    * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can be called
    * from field initializers.
    */
   static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
  
}
