/*
 * Wraps another value under a new tag. Value state, encoding and equality all delegate to the
 * inner value, while decoding hands the inner value to the decoder's tagged path.
 */
package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// tagged wrapper around another value; context-specific class (128) by default
public class h extends o {

    private o inner;

    public h(int tag, o inner) {
        this(tag, 128, inner);
    }

    public h(int tag, int clazz, o inner) {
        // Example: tag 0 in the default class 128 around an inner tag with bit 0x20 set gives
        // 0xA0; without that bit it gives 0x80.
        super(tag | clazz | (inner.getTag() & 0x20));
        this.inner = inner;
    }

    @Override
    public void markHasValue() {
        inner.markHasValue();
    }

    @Override
    public boolean hasValue() {
        return inner.hasValue();
    }

    public o getInner() {
        return inner;
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return inner.encode(encoder, out);
    }

    @Override
    public void decode(j decoder, InputStream in, int code, int length) throws IOException {
        // Passes the received 0x20 bit joined with the inner tag, so the decoder reads the inner
        // value under its own tag.
        decoder.decodeTagged(in, (code & 0x20) | inner.getTag(), length, inner);
    }

    @Override
    public boolean equals(Object other) {
        // Compares inner values and unwraps another h first, so an h equals its own unwrapped
        // inner value; hashCode follows inner to match.
        return inner.equals(other instanceof h ? ((h) other).inner : other);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
