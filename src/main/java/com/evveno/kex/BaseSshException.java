package com.evveno.kex;

/**
 * Common base of the SSH layer's own exceptions (SshException, SshRuntimeException).
 */
public class BaseSshException extends Exception {

    public BaseSshException(String message) {
        super(message);
    }

    public BaseSshException(String message, Throwable prev) {
        super(message, prev);
    }
}
