/*
 * Both components are added with addComponent rather than the optional form, in DER order: the
 * algorithm, then the digest octets.
 */
package com.evveno.b.f;

import com.evveno.asn1.Sequence;
import com.evveno.c.OctetString;

/** PKCS#1/PKCS#7 DigestInfo: digestAlgorithm, digest. */
public class DigestInfo extends Sequence {

    public e digestAlgorithm = new e();
    public OctetString digest = new OctetString();

    public DigestInfo() {
        addComponent(digestAlgorithm);
        addComponent(digest);
    }
}
