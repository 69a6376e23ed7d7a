/*
 * Marker interface with no methods, implemented by the RSA and DSA key spec classes.
 */
package com.evveno.security.core.spec;

public interface KeySpec {
}
