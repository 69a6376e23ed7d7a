/*
 * A sequence-of list whose element class, com.evveno.b.f.e, is resolved by name on first
 * construction and cached statically. getCertBag casts an element back to that type.
 */
package com.evveno.pkcs12.asn1;

import com.evveno.asn1.SequenceOf;

public final class CertBagList extends SequenceOf
{

    static Class elementClass;

    public com.evveno.b.f.e getCertBag(int i)
    {
        return (com.evveno.b.f.e)elementAt(i);
    }
    public CertBagList()
    {
        super(elementClass == null ? (elementClass = classForName("com.evveno.b.f.e")) : elementClass);
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turned into an Error, so constructors need not declare a checked exception.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
