package com.evveno.crypto.error;

/** A cryptographic operation failed. */
public class CryptoException extends Exception {
   public CryptoException(String msg) {
      super(msg);
   }
}
