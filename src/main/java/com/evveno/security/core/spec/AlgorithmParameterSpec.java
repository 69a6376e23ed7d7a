/*
 * Marker interface with no methods, implemented by parameter sets such as DSAParameterSpec.
 */
package com.evveno.security.core.spec;

public interface AlgorithmParameterSpec {
}
