package ui;

import java.util.Enumeration;

/** The empty enumeration class. Used by the resource finder. */
class EmptyEnumeration implements Enumeration {

    /**
     * Never has elements.
     */
    public boolean hasMoreElements() {
        return false;
    }

    /**
     * Returns null instead of throwing NoSuchElementException.
     */
    public Object nextElement() {
        return null;
    }
}
