/*
 * parameters is bound to this object's own algorithm, so the identifier decoded first chooses
 * their class.
 */
package com.evveno.b.f;

import com.evveno.asn1.AnyDefinedBy;
import com.evveno.asn1.ObjectIdentifier;
import com.evveno.asn1.Sequence;

/** AlgorithmIdentifier: algorithm, optional parameters defined by it. */
public class e extends Sequence {

    public ObjectIdentifier algorithm = new ObjectIdentifier();
    public AnyDefinedBy parameters = new AnyDefinedBy(algorithm);

    public e() {
        addComponent(algorithm);
        // Because it is optional, a SEQUENCE holding only the algorithm decodes and encodes
        // without it.
        addOptionalComponent(parameters);
    }
}
