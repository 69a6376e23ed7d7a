/*
 * Both constructors give CodedException status code 7, one with a fixed message, one with the
 * caller's.
 */
package com.evveno.kex;

/**
 * SFTP status: Connection closed.
 */
public class ConnectionClosedException extends CodedException {

    public ConnectionClosedException() {
        super("Connection closed", 7);
    }

    public ConnectionClosedException(String message) {
        super(message, 7);
    }
}
