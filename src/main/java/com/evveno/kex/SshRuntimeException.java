/*
 * Exception built with an optional message; its cause is always passed as null.
 */
package com.evveno.kex;

public class SshRuntimeException extends BaseSshException {
    public SshRuntimeException() {
        super(null, null);
    }

    public SshRuntimeException(String message) {
        super(message, null);
    }

}
