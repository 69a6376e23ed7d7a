package com.evveno.dictionary;

import java.util.Vector;

/**
* Used by the Parser's lookahead routine to
* store tokens during speculative parsing.
*/
public class TokenQueue extends Vector {
    public boolean isNotEmpty() { return !(elementCount == 0); }
    
    /**
     * FIFO: removes and returns the oldest token, or null when the queue is empty.
     */
    public Token poll() {
        Token result = null;
        if (elementCount != 0) {
            result = (Token)this.firstElement();
            this.removeElementAt(0);
        }
        return result;
    }
}
