/*
 * UTF8String value that stores text as UTF-8 bytes and turns charset failures into Error.
 */
package com.evveno.c;

import java.io.UnsupportedEncodingException;

// ASN.1 UTF8String
public class n extends F {

    public n() {
        super(12);
    }

    public void setString(String s) {
        try {
            setContent(s.getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
            // The JVM must support UTF-8, so this branch is not expected to run; the same holds in
            // getString.
            throw new Error("Can't handle UTF8String");
        }
    }

    public String getString() {
        try {
            return new String(content, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new Error("Can't handle UTF8String");
        }
    }
}
