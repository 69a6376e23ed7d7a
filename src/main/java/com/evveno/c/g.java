package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;

// constructed value whose elements are resolved through y
public class g extends E {

    public g() {
        super(0);
        // The single y element is used to pick each inner value's type from its tag.
        add(new y());
    }

    @Override
    public void decode(j decoder, InputStream in, int code, int length) throws IOException {
        // The received tag code is dropped, and only the length is passed on.
        decode(decoder, in, length);
    }
}
