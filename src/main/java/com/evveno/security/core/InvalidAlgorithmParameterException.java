/*
 * Thrown when algorithm parameters cannot be used, carrying only a message.
 */
package com.evveno.security.core;

public class InvalidAlgorithmParameterException extends java.security.GeneralSecurityException {
   public InvalidAlgorithmParameterException(String msg) {
      super(msg);
   }
}
