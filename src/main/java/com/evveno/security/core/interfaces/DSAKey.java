/*
 * Gives a DSA key access to its domain parameters p, q and g.
 */
package com.evveno.security.core.interfaces;

public interface DSAKey {
   DSAParams getParameters();
}
