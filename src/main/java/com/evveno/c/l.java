/*
 * IA5String value whose text converts through the platform default charset in both directions.
 */
package com.evveno.c;

// ASN.1 IA5String
public class l extends F {

    public l() {
        super(22);
    }

    public void setString(String s) {
        setContent(s.getBytes());
    }

    public String getString() {
        return new String(content);
    }
}
