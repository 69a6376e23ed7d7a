package com.evveno.crypto.keys;

/** A key pair could not be generated. */
public class KeyGenerationException extends Exception {
   public KeyGenerationException(String msg) {
      super(msg);
   }
}
