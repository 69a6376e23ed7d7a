/*
 * A list of com.evveno.pkcs12.asn1.e bags, each an oid, a tagged value and optional attributes.
 * The element class is loaded by name once and cached statically.
 */
package com.evveno.pkcs12.asn1;

import com.evveno.asn1.SequenceOf;

public final class SafeBagList extends SequenceOf
{

    static Class elementClass;

    public e getSafeBag(int i)
    {
        return (e)elementAt(i);
    }

    public SafeBagList()
    {
        // The first construction resolves and stores the class, and later ones reuse it.
        super(elementClass == null ? (elementClass = classForName("com.evveno.pkcs12.asn1.e")) : elementClass);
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
}
