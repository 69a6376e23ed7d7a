package com.evveno.c;

// base of the character string types
public class F extends z {

    public F(int tagnum) {
        super(tagnum);
    }

    public String getString() {
        return new String(content);
    }

    @Override
    public String toDisplayString() {
        return content == null ? "" : getString();
    }
}
