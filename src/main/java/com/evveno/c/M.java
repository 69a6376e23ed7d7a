/*
 * A PrintableString with identifier octet 19. Text converts to and from the content as US-ASCII,
 * so characters outside ASCII become '?'.
 */
package com.evveno.c;

import java.nio.charset.StandardCharsets;

// ASN.1 PrintableString
public class M extends F {

    public M() {
        super(19);
    }

    public void setString(String s) {
        setContent(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public String getString() {
        return new String(content, StandardCharsets.US_ASCII);
    }
}
