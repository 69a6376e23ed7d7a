package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// base of every ASN.1 value: its identifier octet and whether it holds a value
public abstract class o implements com.evveno.asn1.Asn1Object {

    private int tag;
    private boolean hasValue;

    public o(int tag) {
        this.tag = tag;
    }

    // the identifier octet: class bits, constructed bit 0x20 and tag number
    public int getTag() {
        return tag;
    }

    // marks the value as set
    public void markHasValue() {
        hasValue = true;
    }

    public boolean hasValue() {
        return hasValue;
    }

    // whether a value read with this identifier octet goes into this object
    public boolean matchesTag(int code) {
        return code == getTag();
    }

    // writes the content octets through the encoder; returns their number
    public abstract int encode(v encoder, OutputStream out) throws IOException;

    // reads length content octets
    public void decode(j decoder, InputStream in, int length) throws IOException {
        throw new IOException("Can't decode " + getClass().getName());
    }

    // reads length content octets that came under the identifier code
    public void decode(j decoder, InputStream in, int code, int length) throws IOException {
        decode(decoder, in, length);
    }

    public String toDisplayString() {
        return "[" + getTag() + "]";
    }

    @Override
    public String toString() {
        return toDisplayString();
    }
}
