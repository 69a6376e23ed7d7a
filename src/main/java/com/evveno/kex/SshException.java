/*
 * SSH error carrying a message, optionally with the throwable that caused it.
 */
package com.evveno.kex;

public class SshException extends BaseSshException {


    public SshException(String message) {
        super(message);
    }

    public SshException(String message, Throwable prev) {
        super(message, prev);
    }

}
