package com.evveno.pkcs12.pdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

import com.evveno.asn1.DerCodec;
import com.evveno.c.OctetString;
import com.evveno.c.OidRegistry;
import com.evveno.c.a;
import com.evveno.c.o;
import com.evveno.c.y;
import com.evveno.pkcs12.asn1.MacData;
import com.evveno.pkcs12.asn1.SafeBagList;
import com.evveno.pkcs12.asn1.e;

public class PfxPduTest {

    static final String BAG = "1.2.840.113549.1.12.10.1.";

    static {
        OidRegistry.loadModule("com.evveno.security.pkcs7");
        OidRegistry.loadModule("com.evveno.security.pkcs12");
        OidRegistry.loadModule("com.evveno.security.pkcs1");
    }

    static byte[] der(o obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DerCodec().encodeObject(out, obj);
        return out.toByteArray();
    }

    static <T extends o> T read(byte[] der, T obj) throws IOException {
        new DerCodec().decode(new ByteArrayInputStream(der), obj);
        return obj;
    }

    static e bag(String type, o value) {
        e b = new e();
        b.oid.setOid(type);
        b.bagValue.setContent(value);
        return b;
    }

    @Test
    public void pfxWithNestedSafeBagsRoundTrips() throws IOException {
        OctetString secret = new OctetString();
        secret.setContent("secret".getBytes());
        SafeBagList inner = new SafeBagList();
        inner.add(bag(BAG + "5", secret));
        e outer = bag(BAG + "6", inner);
        com.evveno.b.a.j friendlyName = new com.evveno.b.a.j();
        friendlyName.type.setOid("1.2.840.113549.1.9.20");
        a name = new a();
        name.setString("my key");
        y any = new y();
        any.setValue(name);
        friendlyName.values.add(any);
        outer.bagAttributes.add(friendlyName);
        SafeBagList bags = new SafeBagList();
        bags.add(outer);
        OctetString data = new OctetString();
        data.setContent(der(bags));

        PfxPdu pfx = new PfxPdu();
        pfx.version.setValue(BigInteger.valueOf(3));
        pfx.authSafe.contentType.setOid("1.2.840.113549.1.7.1");
        pfx.authSafe.content.setContent(data);
        pfx.contentInfo.setContent(new byte[] {1, 2, 3});
        byte[] first = der(pfx);

        PfxPdu back = read(first, new PfxPdu());
        assertArrayEquals(first, der(back));
        assertEquals(3, back.version.getValue().intValue());
        assertFalse(back.attributes.hasValue());
        // the registry types the data content and the safe-contents bag
        byte[] content = ((OctetString) back.authSafe.content.getContent()).getContent();
        e got = read(content, new SafeBagList()).getSafeBag(0);
        SafeBagList nested = (SafeBagList) got.bagValue.getContent();
        assertEquals(BAG + "5", nested.getSafeBag(0).oid.getOid());
        // a bag type the registry does not know is read by its universal tag
        o secretValue = ((y) nested.getSafeBag(0).bagValue.getContent()).getValue();
        assertArrayEquals("secret".getBytes(), ((OctetString) secretValue).getContent());
        y value = (y) ((com.evveno.b.a.j) got.bagAttributes.elementAt(0)).values.elementAt(0);
        assertEquals("my key", ((a) value.getValue()).getString());
    }

    @Test
    public void macDataLeavesOutTheDefaultIterationCount() throws IOException {
        MacData mac = new MacData();
        mac.mac.digestAlgorithm.algorithm.setOid("1.3.14.3.2.26");
        mac.mac.digestAlgorithm.parameters.setContent(new com.evveno.c.s());
        mac.mac.digest.setContent(new byte[20]);
        mac.macSalt.setContent(new byte[8]);
        mac.iterations.setValue(BigInteger.ONE);
        byte[] withDefault = der(mac);
        MacData back = read(withDefault, new MacData());
        assertFalse(back.iterations.hasValue());
        assertEquals(1, back.getIterations());
        assertArrayEquals(withDefault, der(back));

        mac.iterations.setValue(BigInteger.valueOf(2048));
        byte[] counted = der(mac);
        assertEquals(withDefault.length + 4, counted.length);
        assertEquals(2048, read(counted, new MacData()).getIterations());
    }
}
