/*
 * An SFTP status error carrying code 2, with a default or caller-given message.
 */
package com.evveno.kex;

/**
 * SFTP status: No such file.
 */
public class NoSuchFileException extends CodedException {

    public NoSuchFileException() {
        super("No such file", 2);
    }

    public NoSuchFileException(String message) {
        super(message, 2);
    }
}
