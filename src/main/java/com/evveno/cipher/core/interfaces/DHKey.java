/*
 * Common view of Diffie-Hellman keys: each exposes its group parameters.
 */
package com.evveno.cipher.core.interfaces;

import com.evveno.cipher.core.spec.DHParameterSpec;

public interface DHKey {
   DHParameterSpec getParams();
}
