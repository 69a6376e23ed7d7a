package com.evveno.asn1;

import com.evveno.c.j;
import com.evveno.c.o;
import com.evveno.c.v;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** [tag] EXPLICIT, context-specific: a constructed wrapper around the inner value's whole encoding. */
public class ExplicitTag extends com.evveno.c.h {

    public ExplicitTag(int tag, o inner) {
        super(tag, 0xa0, inner);
    }

    @Override
    public int encode(v e, OutputStream p) throws IOException {
        return e.encodeObject(p, getInner());
    }

    @Override
    public void decode(j s, InputStream p, int code, int l) throws IOException {
        s.decodeInto(p, getInner());
    }
}
