package com.evveno.security.core;

/** A key of any algorithm. */
public interface Key {
   String getAlgorithm();

   String getFormat();

   byte[] getEncoded();
}
