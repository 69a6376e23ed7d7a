/*
 * Lexer stage of the host-or-ip check: it reads characters through the HostOrIpLexer table and
 * knows one token kind, id 51, which it names hostOrIp in messages.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.CharScanner;
import com.evveno.dictionary.Dictionary;
import com.evveno.dictionary.Lexer;
import com.evveno.dictionary.Token;

class HostOrIpParser extends Lexer
{
    public final int TOKEN_NONE = 0;
    public final int TOKEN_HOST_OR_IP = 51;
    
    HostOrIpParser(Dictionary grammar, CharScanner scanner)
    {
        super(grammar, scanner);
    }
    
    /**
     * Apart from the end-of-input and error ids, any id other than 51 is reported as "Token Not
     * Found".
     */
    public String tokenName(int index) {
        String name;
        switch (index) {
            case -1: name = "eof";         break;
            case -2: name = "%error";      break;
            case TOKEN_HOST_OR_IP: name = "hostOrIp";   break;
            default: name = "Token Not Found";              break;
        }
        return name;
    }
    
    /**
     * Neither hook filters anything; both return true for every token.
     */
    public boolean acceptToken(Token token) {
        return true;
    }

    public boolean rejectToken(Token token) {
        return true;
    }
}
