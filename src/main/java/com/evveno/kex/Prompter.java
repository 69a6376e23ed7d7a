package com.evveno.kex;

/**
 * Asks the user about host keys during key exchange (HostKeyVerifier) and shows its messages.
 */
public interface Prompter {
    /** Asks a yes/no question; true means yes. */
    boolean confirm(String question);

    /** Shows a message to the user. */
    void display(String message);
}
