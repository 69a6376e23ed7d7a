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
    public int encode(v e, OutputStream p) {
        // Encoded through encodeIndefinite, which v documents as the Null encoding.
        return e.encodeIndefinite(p);
    }

    @Override
    public void decode(j s, InputStream i, int l) throws IOException {
        setIndefinite();
        // The content bytes are read and discarded.
        s.skipBytes(i, l);
    }
}
