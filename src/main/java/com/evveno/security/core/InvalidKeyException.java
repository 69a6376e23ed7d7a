/*
 * A KeyException for a key that cannot be used.
 */
package com.evveno.security.core;

public class InvalidKeyException extends KeyException {
   public InvalidKeyException(String msg) {
      super(msg);
   }
}
