/*
 * Fills a tag lookup table with value classes for the tags used here. Each class is loaded once
 * into a static field shared by all instances. When an exact tag has no entry, lookups widen by
 * stripping first the class bits and then the 0x20 bit.
 */
package com.evveno.c;

// registry of the universal tags and their value classes
public class y extends x {

    /**
     * Class of y itself; m fills and reads this field when it builds its component class.
     */
    static Class ownClass;
    static Class booleanClass;
    static Class integerClass;
    static Class bitStringClass;
    static Class octetStringClass;
    static Class nullClass;
    static Class oidClass;
    static Class sequenceClass;
    static Class setOfClass;
    static Class ia5StringClass;
    static Class bmpStringClass;
    static Class printableStringClass;
    static Class explicitTagClass;

    public y() {
        // Keys 48 and 49 are 16 and 17 with bit 0x20 set, and 32 is that bit alone, which findTag
        // reaches when a tag such as 0xA0 loses its number and class bits.
        register(1,  booleanClass == null ? (booleanClass  = classForName ("com.evveno.c.t")) : booleanClass);
        register(2,  integerClass == null ? (integerClass = classForName("com.evveno.c.A")) : integerClass);
        register(3,  bitStringClass == null ? (bitStringClass = classForName("com.evveno.c.d")) : bitStringClass);
        register(4,  octetStringClass == null ? (octetStringClass = classForName("com.evveno.c.OctetString")) : octetStringClass);
        register(5,  nullClass == null ? (nullClass = classForName("com.evveno.c.s")) : nullClass);
        register(6,  oidClass == null ? (oidClass = classForName("com.evveno.c.D")) : oidClass);
        register(48, sequenceClass == null ? (sequenceClass = classForName("com.evveno.c.I")) : sequenceClass);
        register(49, setOfClass == null ? (setOfClass = classForName("com.evveno.c.m")) : setOfClass);
        register(22, ia5StringClass == null ? (ia5StringClass = classForName("com.evveno.c.l")) : ia5StringClass);
        register(30, bmpStringClass == null ? (bmpStringClass = classForName("com.evveno.c.a")) : bmpStringClass);
        register(19, printableStringClass == null ? (printableStringClass = classForName("com.evveno.c.M")) : printableStringClass);
        register(32, explicitTagClass == null ? (explicitTagClass = classForName("com.evveno.c.g")) : explicitTagClass);
    }

    // falls back to the tag without the class bits, then to the bare tag number
    @Override
    protected Object findTag(int tag) {
        Object retval = super.findTag(tag);
        if (retval == null) {
            // Keeps the 0x20 bit and the tag number. Example: 0xA1 misses, becomes 0x21, then
            // 0x01, which finds the entry registered for 1.
            tag &= 0x3f;
            retval = super.findTag(tag);
        }
        if (retval == null) {
            // Keeps only the tag number, so a tag whose 0x20 form has no entry falls back to its
            // primitive entry.
            tag &= 0x1f;
            retval = super.findTag(tag);
        }
        return retval;
    }


    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError so it can be used inside
     * the constructor's conditional expressions.
     */
    static Class classForName(String name) {
        try {
           return Class.forName(name);
        } catch (ClassNotFoundException t) {
            throw new NoClassDefFoundError(t.getMessage());
        }
    }}
