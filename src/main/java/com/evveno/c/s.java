package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ASN.1 NULL
public class s extends o {

    public s() {
        super(5);
    }

    @Override
    public int encode(v encoder, OutputStream out) {
        // Encoded through encodeNull, which v documents as the Null encoding.
        return encoder.encodeNull(out);
    }

    @Override
    public void decode(j decoder, InputStream in, int length) throws IOException {
        markHasValue();
        // The content bytes are read and discarded.
        decoder.skipBytes(in, length);
    }
}
