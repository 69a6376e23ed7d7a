/*
 * Marker interface for public keys; it adds no methods to Key.
 */
package com.evveno.security.core;

public interface PublicKey extends Key {
}
