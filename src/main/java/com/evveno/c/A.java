/*
 * Holds an INTEGER as a BigInteger: decode reads it through readInteger, encode hands it to
 * encodeInteger, and setValue marks it present so that encodeConstructed keeps it.
 */
package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

// ASN.1 INTEGER
public class A extends o {

    private BigInteger value;

    public A() {
        // 2 is the universal, primitive INTEGER identifier octet.
        super(2);
    }

    public A(BigInteger value) {
        this();
        setValue(value);
    }

    public void setValue(BigInteger value) {
        markHasValue();
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return encoder.encodeInteger(out, value);
    }

    @Override
    public void decode(j decoder, InputStream in, int length) throws IOException {
        setValue(decoder.readInteger(in, length));
    }

    @Override
    public boolean equals(Object other) {
        // A value-less object equals nothing, while two set ones compare by number; this
        // comparison is what lets encodeConstructed drop a component equal to its default.
        return other instanceof A && value != null && value.equals(((A) other).value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toDisplayString() {
        return String.valueOf(value);
    }
}
