/*
 * A BMPString with identifier octet 30.
 */
package com.evveno.c;

import java.nio.charset.StandardCharsets;

// ASN.1 BMPString (UTF-16 big endian)
public class a extends F {

    public a() {
        super(30);
    }

    public void setString(String s) {
        // Each character becomes two big-endian octets with no byte-order mark: "A" is 00 41.
        setContent(s.getBytes(StandardCharsets.UTF_16BE));
    }

    @Override
    public String getString() {
        return new String(content, StandardCharsets.UTF_16BE);
    }
}
