/*
 * Marker interface for private keys; it adds no methods to Key.
 */
package com.evveno.security.core;

public interface PrivateKey extends Key {
}
