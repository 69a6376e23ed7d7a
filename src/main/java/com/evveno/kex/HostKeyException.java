package com.evveno.kex;

/** Host key data that is invalid, or a signature that cannot be checked. */
public class HostKeyException extends SshException {
    public HostKeyException(String message) {
        super(message);
    }
}
