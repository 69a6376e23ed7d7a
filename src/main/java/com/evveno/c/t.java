/*
 * BOOLEAN value. Decoding reads a flag through the decoder and stores it via setValue, which also
 * marks the value present; encoding writes the stored flag.
 */
package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ASN.1 BOOLEAN
public class t extends o {

    private boolean value;

    public t() {
        super(1);
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return encoder.encodeBoolean(out, value);
    }

    @Override
    public void decode(j decoder, InputStream in, int length) throws IOException {
        setValue(decoder.readBoolean(in, length));
    }

    public void setValue ( boolean value ) {
        // Until this runs or a decode happens, getValue returns false.
        markHasValue();
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
