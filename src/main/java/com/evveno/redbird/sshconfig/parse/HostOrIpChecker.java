/*
 * Runs the host-or-ip grammar for checkHostOrIp; it builds nothing and only records a syntax error
 * message in log.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.IndexReader;
import com.evveno.dictionary.Lexer;
import com.evveno.dictionary.Parser;
import com.evveno.dictionary.Token;
import com.evveno.dictionary.TrieNode;

class HostOrIpChecker extends Parser {
	
	public final int CHECK_STATE = 1;
	
	public StringBuffer log = new StringBuffer();
	
	public HostOrIpChecker(IndexReader reader, Lexer lexer) {
        super(reader, lexer);
    }
	
	/**
	 * Every state, CHECK_STATE included, just returns a new node; only acceptance or rejection of
	 * the string matters.
	 */
	public TrieNode createNode(int state, int ruleIndex) {
		 switch (state) {
	        case CHECK_STATE: {
	        	
	            break;
	        }
	        default: {
	            break;
	        }
	        }
        return newNode();
    }
	
	public boolean tryRule(int state, Token token) {
		// The message ends with "found: " because checkHostOrIp appends the rejected string right
		// after this log.
		log.append( "At HostOrIp Check state: " + state +
                " token: " + token.getType() +
                " parseToken: " + token.getIndex() +
                " line: " + token.getLine() +
                " char: " + (token.getColumn() + token.getLength()) +
                " was excepting a Host or ip address; found: ");
		return true;
	}

}
