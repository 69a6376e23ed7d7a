package com.evveno.kex;

/**
 * SFTP status: End of file.
 */
public class EndOfFileException extends CodedException {

    public EndOfFileException() {
        super("End of file", 1);
    }

    public EndOfFileException(String message) {
        super(message, 1);
    }
}
