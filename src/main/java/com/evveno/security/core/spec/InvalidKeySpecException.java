/*
 * Checked GeneralSecurityException that carries only a message text.
 */
package com.evveno.security.core.spec;

public class InvalidKeySpecException extends java.security.GeneralSecurityException {
   public InvalidKeySpecException(String msg) {
      super(msg);
   }
}
