/*
 * Decodes a value whose type depends on an object identifier decoded before it. decode asks
 * OidRegistry for the class filed under the definedBy identifier, creates it reflectively, lets it
 * read the content octets and stores it as content. Tag, encoding and display then all defer to
 * that stored value.
 */
package com.evveno.asn1;

import com.evveno.c.OidRegistry;
import com.evveno.c.j;
import com.evveno.c.o;
import com.evveno.c.v;
import com.evveno.c.y;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ANY DEFINED BY an object identifier: the class OidRegistry files under the identifier reads
 * the value; an identifier it does not know reads it as any universal type (com.evveno.c.y).
 */
public class AnyDefinedBy extends o {

    private final com.evveno.c.D definedBy;
    private o content;

    public AnyDefinedBy(com.evveno.c.D definedBy) {
        super(0);
        this.definedBy = definedBy;
    }

    public o getContent() {
        return content;
    }

    public void setContent(o content) {
        markHasValue();
        this.content = content;
    }

    @Override
    public int getTag() {
        // Until a value is decoded or set, the tag is the 0 given to super.
        return content == null ? super.getTag() : content.getTag();
    }

    @Override
    public boolean matchesTag(int code) {
        // Any identifier octet is accepted, so when decodeConstructed reaches this component it
        // always takes the next TLV.
        return true;
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return content.encode(encoder, out);
    }

    @Override
    public void decode(j decoder, InputStream in, int code, int length) throws IOException {
        Class c = OidRegistry.classForOid(definedBy);
        o val;
        try {
            // A registered class needs a no-argument constructor; if creating it fails, decoding
            // ends in an IOException.
            val = c == null ? new y() : (o) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Can't create " + c.getName() + ": " + e);
        }
        val.decode(decoder, in, code, length);
        setContent(val);
    }

    @Override
    public String toDisplayString() {
        return content == null ? "" : content.toDisplayString();
    }
}
