/*
 * Reads DER. decodeInto reads an identifier octet and a definite length, then lets the target
 * object read its own content. The object calls back into readInteger, readOid, readBytes or
 * decodeConstructed as its type needs. decodeConstructed walks a constructed value's content TLV
 * by TLV. For a class with componentClass it creates one new element per TLV; otherwise it matches
 * each TLV by tag to the next fixed component. The decoder keeps no fields, so one instance can
 * serve any number of values.
 */
package com.evveno.c;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

// DER decoder
public class H implements j {

    public int decodeInto(InputStream is, o obj) throws IOException {
        // The wrapper only counts the header octets; the content is then read from is directly.
        CountingInputStream in = new CountingInputStream(is);
        int code = readTag(in);
        int length = readLength(in);
        int head = in.count;
        obj.decode(this, is, code, length);
        // This is the whole TLV size: 06 03 2a 86 48 has a 2-octet header plus 3 content octets, 5
        // in all.
        return head + length;
    }

    public void decodeTagged(InputStream is, int code, int length, o obj) throws IOException {
        obj.decode(this, is, code, length);
    }

    public boolean readBoolean(InputStream is, int length) throws IOException {
        return readBytes(is, length)[0] != 0;
    }

    public BigInteger readInteger(InputStream is, int length) throws IOException {
        return new BigInteger(readBytes(is, length));
    }

    public void skipBytes(InputStream is, int length) throws IOException {
        readBytes(is, length);
    }

    public int[] readOid(InputStream is, int length) throws IOException {
        byte[] b = readBytes(is, length);
        // Each octet with its top bit clear ends one subidentifier, and the first subidentifier
        // holds two arcs, hence the extra one: 2a 86 48 has two and yields 3 arcs.
        int n = 1;
        for (int i = 0; i < b.length; i++) {
            if ((b[i] & 0x80) == 0) {
                n++;
            }
        }
        int[] oid = new int[n];
        int k = 1;
        int val = 0;
        for (int i = 0; i < b.length; i++) {
            // Seven bits come from each octet: 86 48 gives (6 << 7) | 0x48 = 840.
            val = (val << 7) | (b[i] & 0x7f);
            if ((b[i] & 0x80) == 0) {
                if (k == 1) {
                    // the first subidentifier holds the first two arcs
                    oid[0] = Math.min(val / 40, 2);
                    oid[1] = val - oid[0] * 40;
                    k = 2;
                } else {
                    oid[k++] = val;
                }
                val = 0;
            }
        }
        return oid;
    }

    public byte[] readBytes(InputStream is, int length) throws IOException {
        byte[] b = new byte[length];
        int off = 0;
        // read may return fewer octets than asked, so the loop keeps reading until length octets
        // are in and throws EOFException at end of stream.
        while (off < length) {
            int n = is.read(b, off, length - off);
            if (n < 0) {
                throw new EOFException("ASN.1 value ends early");
            }
            off += n;
        }
        return b;
    }

    // the components in order; absent optional ones are passed over
    public void decodeConstructed(InputStream is, int length, E c) throws IOException {
        // Components are read through this wrapper, so its count covers their headers and
        // contents, and reaching length ends the loop.
        CountingInputStream in = new CountingInputStream(is);
        int next = 0;
        while (in.count < length) {
            int code = readTag(in);
            int len = readLength(in);
            // Every TLV becomes a new element appended with add, whatever its tag.
            if (c.componentClass != null) {
                o el = c.newElement();
                el.decode(this, in, code, len);
                c.add(el);
                continue;
            }
            // Optional components whose tag does not match are passed over as absent, and a
            // required one that does not match fails. In e, a TLV after the algorithm goes to
            // parameters, whose matchesTag accepts any tag.
            while (next < c.size() && !c.elementAt(next).matchesTag(code)) {
                if (!c.isOptional(next)) {
                    throw new IOException("Unexpected tag " + code + " in " + c.getClass().getName());
                }
                next++;
            }
            if (next == c.size()) {
                throw new IOException("Unexpected tag " + code + " after the last component of " + c.getClass().getName());
            }
            c.elementAt(next++).decode(this, in, code, len);
        }
        // The container is marked even if no TLV was read, so an empty SEQUENCE OF still counts as
        // present.
        c.markHasValue();
    }

    int readTag(InputStream is) throws IOException {
        // This reads a single octet and turns -1 into EOFException; readLength also uses it for
        // every length octet.
        int code = is.read();
        if (code < 0) {
            throw new EOFException("ASN.1 value ends early");
        }
        return code;
    }

    int readLength(InputStream is) throws IOException {
        int length = readTag(is);
        if (length == 0x80) {
            throw new IOException("Indefinite length is not DER");
        }
        // In the short form the octet is the length itself. In the long form its low 7 bits count
        // the big-endian length octets that follow: 82 01 2c gives 300.
        if (length > 0x80) {
            int n = length & 0x7f;
            length = 0;
            for (int i = 0; i < n; i++) {
                length = (length << 8) | readTag(is);
            }
        }
        return length;
    }
}
