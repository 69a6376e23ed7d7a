/*
 * Holds a value's content as a raw byte array. Decoding stores the bytes read for the given
 * length, encoding writes them back, and setContent marks the value present.
 */
package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// value whose content is kept as raw bytes
public class z extends o {

    protected byte[] content;

    public z(int tagnum) {
        super(tagnum);
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return encoder.encodeBytes(out, content);
    }

    @Override
    public void decode(j decoder, InputStream in, int length) throws IOException {
        setContent(decoder.readBytes(in, length));
    }

    public void setContent(byte[] b) {
        markHasValue();
        // Keeps the caller's array by reference without copying, and getContent returns that same
        // array.
        content  = b;
    }

    public byte[] getContent() {
        return content;
    }
}
