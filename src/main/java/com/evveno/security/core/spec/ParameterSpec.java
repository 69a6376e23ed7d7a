package com.evveno.security.core.spec;

/** Parameters of a cipher (an IV). */
public interface ParameterSpec extends AlgorithmParameterSpec {
}
