/*
 * Base of the key-related security exceptions; carries a message only.
 */
package com.evveno.security.core;

public class KeyException extends java.security.GeneralSecurityException {
   public KeyException(String msg) {
      super(msg);
   }
}
