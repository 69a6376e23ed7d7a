package com.evveno.kex;

/** A key type or algorithm that is not supported. */
public class KeyNotFoundException extends SshException {
    public KeyNotFoundException(String message) {
        super(message);
    }
}
