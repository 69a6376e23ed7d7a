package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

// a value of any type: the identifier octet read picks the class registered for it
public class x extends o {

    private Hashtable tags = new Hashtable();
    private o value;

    public x() {
        super(0);
    }

    public void register(int tag, Class c) {
        tags.put(Integer.valueOf(tag), c);
    }

    protected Object findTag(int tag) {
        return tags.get(Integer.valueOf(tag));
    }

    public o getValue() {
        return value;
    }

    public void setValue(o value) {
        markHasValue();
        this.value = value;
    }

    @Override
    public int getTag() {
        return value == null ? super.getTag() : value.getTag();
    }

    @Override
    public boolean matchesTag(int code) {
        return true;
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return value.encode(encoder, out);
    }

    @Override
    public void decode(j decoder, InputStream in, int code, int length) throws IOException {
        Class c = (Class) findTag(code);
        o val;
        try {
            // an unregistered tag keeps its content octets as they are
            val = c == null ? new z(code) : (o) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Can't create " + c.getName() + ": " + e);
        }
        val.decode(decoder, in, code, length);
        // a value found under another tag than its own keeps that tag
        setValue(val.getTag() == code ? val : new h(code & 0x1f, code & 0xc0, val));
    }

    @Override
    public String toDisplayString() {
        return value == null ? "" : value.toDisplayString();
    }
}
