package com.evveno.c;

// SET OF values resolved through y
public class m extends f {

    public m() {
        // The Class is stored in y.ownClass, which is shared with other users of that field.
        super(y.ownClass == null  ? (y.ownClass = y.classForName("com.evveno.c.y")) : y.ownClass);
    }
}
