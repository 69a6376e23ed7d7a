/*
 * Builds contentType first and then content, wrapped in [0] EXPLICIT and optional.
 */
package com.evveno.b.a;

import com.evveno.asn1.AnyDefinedBy;
import com.evveno.asn1.ExplicitTag;
import com.evveno.asn1.ObjectIdentifier;
import com.evveno.asn1.Sequence;

/** PKCS#7 ContentInfo: contentType, [0] EXPLICIT content defined by contentType, optional. */
public class ContentInfo extends Sequence {

    public ObjectIdentifier contentType = new ObjectIdentifier();
    /**
     * The content is bound to contentType, so the identifier decoded first chooses the class that
     * reads the content.
     */
    public AnyDefinedBy content = new AnyDefinedBy(contentType);

    public ContentInfo() {
        addComponent(contentType);
        addOptionalComponent(new ExplicitTag(0, content));
    }
}
