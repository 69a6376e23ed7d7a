/*
 * The explicit wrapper's content is the inner value's whole TLV, so encode writes it with
 * encodeObject and decode reads its header with decodeInto.
 */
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
        // 0xa0 holds the context-specific class bit and the constructed bit.
        super(tag, 0xa0, inner);
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return encoder.encodeObject(out, getInner());
    }

    @Override
    public void decode(j decoder, InputStream in, int code, int length) throws IOException {
        decoder.decodeInto(in, getInner());
    }
}
