package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

// constructed value: fixed components, or elements of componentClass (SEQUENCE OF / SET OF)
public class E extends o {

    protected Class componentClass;
    // TypePair(component, default value, optional)
    private Vector components = new Vector();

    public E(int tagnum) {
        super(tagnum | 0x20);
    }

    public void add(o c) {
        add(c, null, false);
    }

    // an optional component may be absent; one with a default is left out when it equals it
    public void add(o c, o def, boolean optional) {
        components.addElement(new TypePair(c, def, optional || def != null));
        if (componentClass != null) {
            markHasValue();
        }
    }

    public int size() {
        return components.size();
    }

    public o elementAt(int i) {
        return ((TypePair) components.elementAt(i)).component;
    }

    public o getDefaultValue(int i) {
        return ((TypePair) components.elementAt(i)).defaultValue;
    }

    public boolean isOptional(int i) {
        return ((TypePair) components.elementAt(i)).optional;
    }

    // a new element of componentClass
    public o newElement() throws IOException {
        try {
            return (o) componentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Can't create " + componentClass.getName() + ": " + e);
        }
    }

    // set once decoded, or when any component holds a value
    @Override
    public boolean hasValue() {
        if (super.hasValue()) {
            return true;
        }
        for (int i = 0; i < size(); i++) {
            if (elementAt(i).hasValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return encoder.encodeConstructed(out, this);
    }

    @Override
    public void decode(j decoder, InputStream in, int length) throws IOException {
        decoder.decodeConstructed(in, length, this);
    }

    @Override
    public String toDisplayString() {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(elementAt(i).toDisplayString());
        }
        return sb.append('}').toString();
    }
}
