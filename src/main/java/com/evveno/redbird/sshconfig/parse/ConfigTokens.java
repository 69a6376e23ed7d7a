/*
 * Supplies the token ids and display names for the config lexer; the names match the terminals
 * (name, oBrac, comma) printed in ConfigParserActions.tryRule messages.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.CharScanner;
import com.evveno.dictionary.Dictionary;
import com.evveno.dictionary.Lexer;
import com.evveno.dictionary.Token;

public class ConfigTokens extends Lexer
{
    public final int TOKEN_NONE = 0;
    /**
     * Token ids start at 51; 0, and any other id not listed, maps to "Token Not Found" in
     * tokenName.
     */
    public final int TOKEN_SPACE = 51;
    public final int TOKEN_NAME = 52;
    public final int TOKEN_NAME2 = 53;
    public final int TOKEN_OBRAC = 54;
    public final int TOKEN_CBRAC = 55;
    public final int TOKEN_COMMA = 56;
    public final int TOKEN_COMMENT = 57;
    public final int TOKEN_COMMENT2 = 58;
    
    public ConfigTokens(Dictionary grammar, CharScanner scanner)
    {
        super(grammar, scanner);
    }
    
    public String tokenName(int index) {
        String name;
        switch (index) {
            // The negative ids -1 and -2 are reserved for end of input and error and get their own
            // names.
            case -1: name = "eof";         break;
            case -2: name = "%error";      break;
            case TOKEN_SPACE: name = "space";   break;
            case TOKEN_NAME: name = "name";   break;
            case TOKEN_NAME2: name = "name2";   break;
            case TOKEN_OBRAC: name = "oBrac";   break;
            case TOKEN_CBRAC: name = "cBrac";   break;
            case TOKEN_COMMA: name = "comma";   break;
            case TOKEN_COMMENT: name = "comment";   break;
            case TOKEN_COMMENT2: name = "comment2";   break;
            default: name = "Token Not Found";              break;
        }
        return name;
    }
    
    /**
     * Both hooks return true for every token, so no token is filtered here.
     */
    public boolean acceptToken(Token token) {
        return true; 
    }

    public boolean rejectToken(Token token) {
        return true;
    }
}
