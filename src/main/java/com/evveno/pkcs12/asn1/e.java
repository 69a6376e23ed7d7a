package com.evveno.pkcs12.asn1;

import com.evveno.asn1.AnyDefinedBy;
import com.evveno.asn1.ExplicitTag;
import com.evveno.asn1.ObjectIdentifier;
import com.evveno.asn1.Sequence;
import com.evveno.asn1.SetOf;

public final class e extends Sequence
{
    static Class attributeClass;
    
    /**
     * These are the values getAlgorithmId returns, and UNKNOWN also covers an unset identifier.
     */
    public static final int UNKNOWN = 0;
    public static final int RC4_128 = 1;
    public static final int RC4_40 = 2;
    public static final int TDES_3KEY = 3;
    public static final int TDES_2KEY = 4;
    public static final int RC2_128 = 5;
    public static final int RC2_40 = 6;
    /**
     * bagValue is read according to the identifier in oid, under explicit tag 0, and bagAttributes
     * may be absent.
     */
    public e()
    {

        addComponent(oid);
        addComponent(new ExplicitTag(0, bagValue));
        addOptionalComponent(bagAttributes);
    }

    // maps the object identifier to one of the constants above
    public int getAlgorithmId()
    {
        // This stays 0 (UNKNOWN) when oid is null or matches none of the six identifiers.
        int i = 0;
        if(oid != null)
        {
            String s = oid.getOid();
            if("1.2.840.113549.1.12.10.1.1".equals(s))
                i = 1;
            else
            if("1.2.840.113549.1.12.10.1.2".equals(s))
                i = 2;
            else
            if("1.2.840.113549.1.12.10.1.3".equals(s))
                i = 3;
            else
            if("1.2.840.113549.1.12.10.1.4".equals(s))
                i = 4;
            else
            if("1.2.840.113549.1.12.10.1.5".equals(s))
                i = 5;
            else
            if("1.2.840.113549.1.12.10.1.6".equals(s))
                i = 6;
        }
        return i;
    }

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

    public ObjectIdentifier oid;
    public AnyDefinedBy bagValue;
    public SetOf bagAttributes;
    {
        oid = new ObjectIdentifier();
        // oid must be created before bagValue, which is bound to it.
        bagValue = new AnyDefinedBy(oid);
        // The element class is loaded once and cached in the static attributeClass.
        bagAttributes = new SetOf(attributeClass == null ? (attributeClass = classForName("com.evveno.b.a.j")) : attributeClass);
    }
}
