/*
 * Checks a DER codec against a SEQUENCE of an INTEGER and an OBJECT IDENTIFIER whose byte form is
 * fixed. It encodes to exactly those bytes, decodes them back into a fresh sequence, and refuses
 * input with a wrong component, a truncated component or an indefinite length.
 */
package com.evveno.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

public class DerCodecTest {

    /**
     * The components are encoded and decoded in the order addComponent is called, INTEGER first.
     */
    static class IntOid extends Sequence {
        Asn1Integer i = new Asn1Integer();
        ObjectIdentifier oid = new ObjectIdentifier();
        IntOid() {
            addComponent(i);
            addComponent(oid);
        }
    }

    @Test
    public void sequenceOfIntegerAndOidHasItsKnownDer() throws IOException {
        // 128 takes two content bytes, 00 80, because a lone 0x80 would read as negative. The OID
        // starts with 0x2a = 1*40+2, then 840 as 86 48 (6*128+72), then 113549 as 86 f7 0d
        // (6*16384+119*128+13).
        byte[] der = {0x30, 0x0c, 0x02, 0x02, 0x00, (byte) 0x80, 0x06, 0x06,
                      0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d};
        IntOid s = new IntOid();
        s.i.setValue(BigInteger.valueOf(128));
        s.oid.setOid("1.2.840.113549");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both encode and decode return the number of bytes written or read, here 14.
        assertEquals(der.length, new DerCodec().encode(out, s));
        assertArrayEquals(der, out.toByteArray());

        IntOid back = new IntOid();
        assertEquals(der.length, new DerCodec().decode(new ByteArrayInputStream(der), back));
        assertEquals(BigInteger.valueOf(128), back.i.getValue());
        assertEquals("1.2.840.113549", back.oid.getOid());
    }

    @Test
    public void wrongOrMissingPartsAreRefused() {
        byte[][] bad = {
            {0x30, 0x03, 0x06, 0x01, 0x2a},                  // OID where the INTEGER must come
            {0x30, 0x05, 0x02, 0x01, 0x05, 0x06, 0x06},      // ends inside the OID
            {0x30, (byte) 0x80, 0x02, 0x01, 0x05, 0x00, 0x00} // indefinite length is BER only
        };
        // Each input must end in an IOException. Any other exception escapes the method and fails
        // the test.
        for (byte[] b : bad) {
            try {
                new DerCodec().decode(new ByteArrayInputStream(b), new IntOid());
                // BigInteger(1, b) reads the bytes as unsigned, so the message shows the input as
                // hex.
                fail("accepted " + new BigInteger(1, b).toString(16));
            } catch (IOException expected) {
            }
        }
    }
}
