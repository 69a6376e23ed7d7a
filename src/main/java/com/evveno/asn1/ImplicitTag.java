/*
 * An implicit tag that only passes the tag number and inner value on.
 */
package com.evveno.asn1;

import com.evveno.c.o;

/** [tag] IMPLICIT, context-specific: com.evveno.c.h. */
public class ImplicitTag extends com.evveno.c.h {

    public ImplicitTag(int tag, o inner) {
        super(tag, inner);
    }
}
