/*
 * An SFTP status error carrying code 3, with a default or caller-given message text.
 */
package com.evveno.kex;

/**
 * SFTP status: Permission denied.
 */
public class PermissionDeniedException extends CodedException {

    public PermissionDeniedException() {
        super("Permission denied", 3);
    }

    public PermissionDeniedException(String message) {
        super(message, 3);
    }
}
