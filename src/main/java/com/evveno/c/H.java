package com.evveno.c;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

// DER decoder
public class H implements j {

    public int decodeInto(InputStream is, o obj) throws IOException {
        CountingInputStream in = new CountingInputStream(this, is);
        int code = readTag(in);
        int l = readLength(in);
        int head = in.count;
        obj.decode(this, is, code, l);
        return head + l;
    }

    public void decodeTagged(InputStream is, int code, int l, o obj) throws IOException {
        obj.decode(this, is, code, l);
    }

    public boolean readBoolean(InputStream is, int l) throws IOException {
        return readBytes(is, l)[0] != 0;
    }

    public BigInteger readInteger(InputStream is, int l) throws IOException {
        return new BigInteger(readBytes(is, l));
    }

    public void skipBytes(InputStream is, int l) throws IOException {
        readBytes(is, l);
    }

    public int[] readOid(InputStream is, int l) throws IOException {
        byte[] b = readBytes(is, l);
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

    public byte[] readBytes(InputStream is, int l) throws IOException {
        byte[] b = new byte[l];
        int off = 0;
        while (off < l) {
            int n = is.read(b, off, l - off);
            if (n < 0) {
                throw new EOFException("ASN.1 value ends early");
            }
            off += n;
        }
        return b;
    }

    // the components in order; absent optional ones are passed over
    public void decodeConstructed(InputStream is, int l, E c) throws IOException {
        CountingInputStream in = new CountingInputStream(this, is);
        int next = 0;
        while (in.count < l) {
            int code = readTag(in);
            int len = readLength(in);
            if (c.componentClass != null) {
                o el = c.newElement();
                el.decode(this, in, code, len);
                c.add(el);
                continue;
            }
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
        c.setIndefinite();
    }

    int readTag(InputStream is) throws IOException {
        int code = is.read();
        if (code < 0) {
            throw new EOFException("ASN.1 value ends early");
        }
        return code;
    }

    int readLength(InputStream is) throws IOException {
        int l = readTag(is);
        if (l == 0x80) {
            throw new IOException("Indefinite length is not DER");
        }
        if (l > 0x80) {
            int n = l & 0x7f;
            l = 0;
            for (int i = 0; i < n; i++) {
                l = (l << 8) | readTag(is);
            }
        }
        return l;
    }
}
