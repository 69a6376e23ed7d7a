/*
 * Writes DER for a tree of o values and reads it through the methods inherited from H.
 * encodeObject buffers a value's content, which the value writes by calling back into the encode
 * methods for its type. It then writes the identifier octet, the length and the content.
 * encodeConstructed repeats encodeObject for each component, so nested values are encoded depth
 * first.
 */
package com.evveno.asn1;

import com.evveno.c.E;
import com.evveno.c.H;
import com.evveno.c.o;
import com.evveno.c.v;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/** DER encoder (com.evveno.c.v) and decoder (com.evveno.c.H) in one. */
public class DerCodec extends H implements v {

    /**
     * obj must be an o, or the cast fails.
     */
    public int encode(OutputStream out, Asn1Object obj) throws IOException {
        return encodeObject(out, (o) obj);
    }

    public int decode(InputStream is, o obj) throws IOException {
        return decodeInto(is, obj);
    }

    // identifier, length, content
    public int encodeObject(OutputStream out, o obj) throws IOException {
        // The content goes into a buffer first because the length octets come before it and depend
        // on its size.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        obj.encode(this, content);
        int length = content.size();
        out.write(obj.getTag());
        int n = 1;
        if (length < 0x80) {
            out.write(length);
            n++;
        } else {
            // This is the number of length octets: 300 has 23 leading zeros, (39 - 23) / 8 = 2, so
            // it is written as 82 01 2c.
            int bytes = (39 - Integer.numberOfLeadingZeros(length)) / 8;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                // write(int) keeps only the low 8 bits, so each shift emits one length byte, most
                // significant first.
                out.write(length >>> (8 * i));
            }
            n += 1 + bytes;
        }
        content.writeTo(out);
        return n + length;
    }

    public int encodeBoolean(OutputStream out, boolean b) throws IOException {
        // DER writes TRUE as 0xff.
        out.write(b ? 0xff : 0);
        return 1;
    }

    public int encodeInteger(OutputStream out, BigInteger value) throws IOException {
        // toByteArray gives the minimal two's complement that DER needs: 128 becomes 00 80 and -1
        // becomes ff.
        return encodeBytes(out, value.toByteArray());
    }

    public int encodeNull(OutputStream out) {
        return 0;
    }

    public int encodeOid(OutputStream out, int[] oid) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 1; i < oid.length; i++) {
            // the first two arcs share one subidentifier
            int val = i == 1 ? oid[0] * 40 + oid[1] : oid[i];
            // Each arc is written in seven-bit groups, high to low, with the top bit set on all
            // but the last group; empty high groups are skipped. For 1.2.840, 1*40+2 = 42 gives 2a
            // and 840 gives 86 48.
            for (int shift = 28; shift > 0; shift -= 7) {
                if ((val >>> shift) != 0) {
                    b.write(0x80 | ((val >>> shift) & 0x7f));
                }
            }
            b.write(val & 0x7f);
        }
        return encodeBytes(out, b.toByteArray());
    }

    public int encodeBytes(OutputStream out, byte[] b) throws IOException {
        out.write(b);
        return b.length;
    }

    // components in order, absent optional ones and defaults left out; SET OF sorted as DER asks
    public int encodeConstructed(OutputStream out, E c) throws IOException {
        byte[][] parts = new byte[c.size()][];
        int n = 0;
        for (int i = 0; i < c.size(); i++) {
            o comp = c.elementAt(i);
            o def = c.getDefaultValue(i);
            // A component is dropped when it is optional and either unset or equal to its default,
            // e.g. an INTEGER with default 0 that is set to 0.
            if (c.isOptional(i) && (!comp.hasValue() || comp.equals(def))) {
                continue;
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            encodeObject(b, comp);
            parts[n++] = b.toByteArray();
        }
        parts = Arrays.copyOf(parts, n);
        // 0x31 is the constructed SET identifier octet; DER orders its elements by their whole
        // encodings, compared as unsigned bytes.
        if (c.getTag() == 0x31) {
            Arrays.sort(parts, Arrays::compareUnsigned);
        }
        int total = 0;
        for (int i = 0; i < n; i++) {
            out.write(parts[i]);
            total += parts[i].length;
        }
        return total;
    }
}
