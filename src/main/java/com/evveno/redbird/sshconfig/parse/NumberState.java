/*
 * A parser whose createNode returns newNode() for every action. tryRule records a number-check
 * message in log and returns true for every code.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.IndexReader;
import com.evveno.dictionary.Lexer;
import com.evveno.dictionary.Parser;
import com.evveno.dictionary.Token;
import com.evveno.dictionary.TrieNode;

class NumberState extends Parser {

    public final int NUMBER_STATE = 1;
    public StringBuffer log = new StringBuffer();

    public NumberState(IndexReader table, Lexer lexer) {
        super(table, lexer);
    }

    public TrieNode createNode(int action, int token) {
        switch (action) {
            default:
                return newNode();
        }
    }

    public boolean tryRule(int code, Token parseToken) {
        // The token's end column: column 4 with length 3 gives 7.
        int errorPosition = parseToken.getColumn() + parseToken.getLength();
        log.append("At Number Check state: " + code + " token: " + parseToken.getType() + " parseToken: " + parseToken.getIndex() + " line: " + parseToken.getLine() + " char: " + errorPosition + " was excepting a Number 0-9; found: ");
        return true;
    }

}
