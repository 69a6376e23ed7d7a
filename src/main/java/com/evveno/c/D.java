/*
 * Holds an OBJECT IDENTIFIER as an array of arcs. The arcs come from dotted text or from readOid
 * when decoding, and are written by encodeOid. getOid returns the dotted form once the identifier
 * is set.
 */
package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

// ASN.1 OBJECT IDENTIFIER
public class D extends o {

    private int[] oid;

    public D() {
        // 6 is the OBJECT IDENTIFIER identifier octet.
        super(6);
    }

    public D(String dotted) {
        this();
        setOid(dotted);
    }

    // "1.2.840.113549" form
    public void setOid(String dotted) {
        StringTokenizer st = new StringTokenizer(dotted, ".");
        int[] arcs = new int[st.countTokens()];
        for (int i = 0; i < arcs.length; i++) {
            // StringTokenizer skips empty tokens, so "1..2" gives {1, 2}; a non-numeric arc makes
            // parseInt throw NumberFormatException.
            arcs[i] = Integer.parseInt(st.nextToken());
        }
        setOid(arcs);
    }

    public void setOid(int[] oid) {
        markHasValue();
        // The array is stored as given, without a copy.
        this.oid = oid;
    }

    public String getOid() {
        // This is null until arcs are set.
        return oid == null ? null : toDisplayString();
    }

    @Override
    public int encode(v encoder, OutputStream out) throws IOException {
        return encoder.encodeOid(out, oid);
    }

    @Override
    public void decode(j decoder, InputStream in, int length) throws IOException {
        setOid(decoder.readOid(in, length));
    }

    @Override
    public boolean equals(Object other) {
        // Two unset identifiers (both null) are equal here, unlike two unset A values.
        return other instanceof D && java.util.Arrays.equals(oid, ((D) other).oid);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(oid);
    }

    // the dotted form, the key OidRegistry files classes under
    @Override
    public String toDisplayString() {
        StringBuffer sb = new StringBuffer();
        // {1, 2, 840} gives "1.2.840"; with no arcs the result is "".
        for (int i = 0; oid != null && i < oid.length; i++) {
            sb.append(i == 0 ? "" : ".").append(oid[i]);
        }
        return sb.toString();
    }
}
