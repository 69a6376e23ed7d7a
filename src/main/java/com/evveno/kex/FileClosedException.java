package com.evveno.kex;

/**
 * A file handle was closed while operations on it were pending.
 */
public class FileClosedException extends CodedException {

    public FileClosedException() {
        super("File closed", -1);
    }

    public FileClosedException(String message) {
        super(message, -1);
    }
}
