package com.evveno.c;

// ASN.1 T61String
public class r extends F {

    public r() {
        super(20);
    }

    public void setString(String s) {
        setContent(s.getBytes());
    }

    public String getString() {
        return new String(content);
    }
}
