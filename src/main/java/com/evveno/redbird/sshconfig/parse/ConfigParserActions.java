/*
 * Turns a parsed list of connection blocks into ConnectionSession objects. The parser framework
 * calls createNode once per reduced rule. Each named state either starts an entry, copies the text
 * of the node at stack position 0 into one of the entry's fields, or, at block end, decodes four
 * text fields and appends the entry to connections. Numbers and hosts are first checked by small
 * sub-parsers in parseNumber and checkHostOrIp. Their failures, and syntax errors reported through
 * tryRule, all go into the shared errors buffer. currentEntry starts null, so BEGIN_BLOCK must
 * reach createNode before any field state of a block.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.IndexReader;
import com.evveno.dictionary.Lexer;
import com.evveno.dictionary.Parser;
import com.evveno.dictionary.StringScanner;
import com.evveno.dictionary.Token;
import com.evveno.dictionary.TrieNode;
import com.evveno.redbird.config.ConnectionSession;
import com.evveno.util.ByteCodec;
import util.StringSplitter;

import java.util.ArrayList;

public class ConfigParserActions extends Parser {
	
	// Parser States
	public final int PARSE_STATE_1 = 1; 
	/**
	 * State numbers the framework hands to createNode. Only the values that also appear as case
	 * labels there (END_BLOCK, BEGIN_BLOCK and the field names) trigger an action; every other
	 * number falls through to the default case.
	 */
	public final int PARSE_STATE_2 = 2; 
	public final int PARSE_STATE_3 = 3; 
	public final int PARSE_STATE_4 = 4; 
	public final int PARSE_STATE_5 = 5; 
	public final int PARSE_STATE_6 = 6; 
	public final int PARSE_STATE_7 = 7; 
	public final int PARSE_STATE_8 = 8; 
	public final int END_BLOCK = 9; 
	public final int PARSE_STATE_10 = 10; 
	public final int PARSE_STATE_11 = 11; 
	public final int PARSE_STATE_12 = 12; 
	public final int PARSE_STATE_13 = 13; 
	public final int PARSE_STATE_14 = 14; 
	public final int PARSE_STATE_15 = 15; 
	public final int PARSE_STATE_16 = 16; 
	public final int BEGIN_BLOCK = 17; 
	public final int PARSE_STATE_18 = 18; 
	public final int HOST_OR_IP = 19; 
	public final int PARSE_STATE_20 = 20; 
	public final int USER = 21; 
	public final int PARSE_STATE_22 = 22; 
	public final int PASSWORD = 23; 
	public final int PARSE_STATE_24 = 24; 
	public final int PARSE_STATE_25 = 25; 
	public final int PARSE_STATE_26 = 26; 
	public final int IDENTITY_FILE = 27; 
	public final int PARSE_STATE_28 = 28; 
	public final int PARSE_STATE_29 = 29; 
	public final int PARSE_STATE_30 = 30; 
	public final int PORT = 31; 
	public final int PARSE_STATE_32 = 32; 
	public final int PROTOCOL = 33; 
	public final int PARSE_STATE_34 = 34; 
	public final int CIPHER = 35; 
	public final int PARSE_STATE_36 = 36; 
	public final int MAC = 37; 
	public final int PARSE_STATE_38 = 38; 
	public final int COMPRESSION = 39; 
	public final int PARSE_STATE_40 = 40; 
	public final int AUTH_TYPE = 41; 
	public final int PARSE_STATE_42 = 42; 
	
	/**
	 * Entry under construction. It is shared by createNode, the three private setters and the
	 * error paths, and is null between blocks and after tryRule.
	 */
	private ConnectionSession currentEntry = null;
	
	/**
	 * Public log of every problem found. Each number or host check failure adds the sub-parser's
	 * log, the offending text and a newline plus tab. Each syntax error adds a header line and the
	 * expected grammar items.
	 */
	public StringBuffer errors;
	
	/**
	 * Raw list of ConnectionSession objects in input order, appended only at END_BLOCK.
	 */
	public ArrayList connections = new ArrayList();
	
	/**
	 * Constructor
	 */
    public ConfigParserActions(IndexReader reader, Lexer lexer) {
        // The buffer is created here so that tryRule, parseNumber and checkHostOrIp can append to
        // it from the first callback on.
        super(reader, lexer);
        errors = new StringBuffer();
    }

    /**
     * Called back by the framework for each reduced rule; fills in the
     * current connection entry.
     */
    public TrieNode createNode(int state, int ruleIndex) {
        // Every case reads its input from the node at stack position 0 via popString or
        // popTrimmedString. A block therefore fills its entry field by field as the rules for
        // hostOrIp, port, user and the others are reduced.
        switch (state) {
        case BEGIN_BLOCK: {
        	currentEntry = new ConnectionSession();
        	
        	// The label text loses its last character (see popTrimmedString); for example, a token
        	// "srv1:" becomes label "srv1".
        	currentEntry.setLabel(popTrimmedString("label"));
            break;
        }
        // User, password, identity file and label must all be non-null here, since getBytes is
        // called on each. They were stored as read and are decoded only now, once per block.
        case END_BLOCK: {
        	// At the end of a Block we decode the data serialize() encoded and store the entry.
        	currentEntry.setUser( new String(ByteCodec.decode( currentEntry.getUser().getBytes()) ));
	        
        	currentEntry.setPassword(new String(ByteCodec.decode( currentEntry.getPassword().getBytes()) ));
	        
	        currentEntry.setIdentityFile(new String(ByteCodec.decode( currentEntry.getIdentityFile().getBytes()) ));
	        
	        currentEntry.setLabel(new String(ByteCodec.decode( currentEntry.getLabel().getBytes()) ));
	        
	        // The entry is stored only after all four fields are decoded; nulling currentEntry
	        // next keeps later actions from altering the stored object.
	        connections.add(currentEntry);
	        // Clear the Entry
	        currentEntry = null;
	        break;
        }
        case HOST_OR_IP: {
        	// The host is stored only after the host-or-ip grammar accepts it; on rejection
        	// checkHostOrIp returns null and the field becomes null.
        	currentEntry.setHostOrIp(checkHostOrIp( popString("hostOrIp") ));
            break;
        }
        case PORT: {
        	// Like protocol, compression and authType, the port is run through the number grammar,
        	// so a rejected value is stored as null rather than throwing.
        	currentEntry.setPort(parseNumber( popString("port")));
        	break;
        }
        case USER: {
        	// Stored as read; END_BLOCK later replaces it with its ByteCodec-decoded form.
        	currentEntry.setUser(popString("user"));
            break;
        }
        case PROTOCOL: {
        	currentEntry.setProtocol(parseNumber( popString("protocol")));
        	break;
        }
        case CIPHER: {
        	// Accepts either a single number or a parenthesised "/"-separated list; see
        	// setCipherList.
        	setCipherList( popString("cipher" ));
        	break;
        }
        case MAC: {
        	// Unlike cipher, a mac value without both parentheses changes nothing.
        	setMacArray( popString( "macArr"));
        	break;
        }
        case COMPRESSION: {
        	currentEntry.setCompression(parseNumber( popString("compression")));
        	break;
        }
        case AUTH_TYPE: {
        	currentEntry.setAuthType(parseNumber( popString("authType")));
        	break;
        }
        case PASSWORD: {
        	// Also kept as read until END_BLOCK decodes it.
        	currentEntry.setPassword(popString("password"));
            break;
        }
        case IDENTITY_FILE: {
        	// Only the text between "<" and ">" is kept; without both brackets the identity file
        	// is left as it was.
        	setIdentityFile( popString("identityFile"));
        	break;
        }
        default: {
            break;
        }
        }
        // Each reduction gets a fresh node whatever the state, so the actions above work only
        // through side effects on currentEntry and connections.
        return newNode();
    }

    /*
     * Parses a "(a/b/...)" list of mac numbers; "()" leaves the entry unchanged.
     */
    private void setMacArray( String macArr )
    {
    	// Only the first "(" and the first ")" are used, so any text outside them is ignored; "
    	// (4/5) x" is read as "4/5".
    	int open = macArr.indexOf("(");
    	int close = macArr.indexOf(")");
    	
    	if( open!= -1 && close!= -1 )
    	{
    		String subStr = null;
    		// An empty list returns before any split, so setMacs is not called and the entry keeps
    		// its previous macs.
    		if( macArr.equalsIgnoreCase("()") )
    		{
    			return;
    		}
    		subStr = macArr.substring( open+1, close );
    		
    		// The limit argument -1 is passed to StringSplitter unchanged. A null result leaves
    		// macs untouched.
    		String str[] = StringSplitter.split( subStr, "/" , -1);
    		if( str != null ){
    			Double values[] = new Double[str.length];
    			
    			for( int i = 0; i < str.length; i++ )
    			{
    			  // Each piece goes through parseNumber on its own. For "(1/x/3)", if the splitter
    			  // gives "1", "x" and "3", the array is [1.0, null, 3.0], and "x" is also logged
    			  // to errors.
    			  values[i] = parseNumber( str[i] );
    			}
    			
    			currentEntry.setMacs(values);
    		}
    	}
    }
    
    /*
     * Takes the identity file path from between "<" and ">".
     */
    private void setIdentityFile( String identity )
    {
    	// Example: "<keys/id_a>" gives open 0 and close 10, so substring(1, 10) stores
    	// "keys/id_a".
    	int open = identity.indexOf("<");
    	int close = identity.indexOf(">");
    	
    	if( open!= -1 && close!= -1 )
    	{
        	String subStr = identity.substring( open+1, close );
        	
        	currentEntry.setIdentityFile( subStr );
    	}
    }
    
    /*
     * Parses either a number or list of numbers
     */
    private void setCipherList( String cipher )
    {
    	// As in setMacArray, only the first "(" and the first ")" are looked at.
    	int open = cipher.indexOf("(");
    	int close = cipher.indexOf(")");
    	
    	// Without both parentheses the value is read as a single number.
    	if( open == -1 || close == -1 ){
    		// A plain value such as "3" goes through parseNumber into setCipher, giving 3.0. A
    		// missing ")" in "(3/4" also lands here, and the number grammar then decides whether
    		// to accept the whole string.
    		currentEntry.setCipher(parseNumber(cipher));
    	} else{
    		// Example: "(3/7)" gives open 0 and close 4, so the substring is "3/7". If it splits
    		// into "3" and "7", setCiphers receives [3.0, 7.0]. Unlike the mac list, "()" is not
    		// special-cased.
    		String subStr = cipher.substring( open+1, close );
    		
    		String str[] = StringSplitter.split( subStr, "/" , -1);
    		if( str != null ){
    			Double values[] = new Double[str.length];
    			
    			for( int i = 0; i < str.length; i++ )
    			{
    			  values[i] = parseNumber( str[i] );
    			}
    			
    			currentEntry.setCiphers(values);
    		}
    	}
    }
    
    /**
     * An utility method for taking the top token off the parse stack 
     * and building a string out of it.
     *
     * @param name is the non-terminal name (unused)
     * @return the data String
     */
    public String popString(String name) {
        String data = null;
        // Reads the node at stack position 0. A missing node yields null, which parseNumber and
        // checkHostOrIp pass straight back as null.
        TrieNode Left  = getNodeAt(0);
        if (Left != null) {
            // The text comes from the node's value token, so the result is the raw token text with
            // no trimming.
            char[] text = Left.getValue().getText();
            data = new String(text);
        }
        return data;
    }

    /**
     * An utility method for taking the top token off the parse stack 
     * and building a string out of it without its last character.
     *
     * @param name is the non-terminal name (unused)
     * @return the data String
     */
    public String popTrimmedString(String name) {
        String data = null;
        TrieNode Left  = getNodeAt(0);
        if (Left != null) {
            char[] text = Left.getValue().getText();
            // An empty token returns "" early, because new String(text, 0, -1) would throw.
            if( text.length == 0 )
            {
            	return "";
            }
            // Drops exactly one trailing character: text "db2:" (length 4) yields "db2" from
            // offset 0 with count 3.
            data = new String(text, 0, text.length - 1);
        }
        return data;
    }

    /**
     * Checks the string with the number grammar. On success the number is
     * returned; otherwise the error is logged and null is returned.
     *
     * @param s is the string form of double number.
     */
    public Double parseNumber(String s) {
    	
    	// Null input, as from popString when no node is found, returns null without logging
    	// anything or touching the outer parse.
    	if( s== null )
    	{
    		return null;
    	}
    	
        // A new grammar, table, scanner, lexer and parser are built on every call, so no state
        // carries over between numbers.
        NumberLexerTable grammar = new NumberLexerTable();
        NumberParserTable actions = new NumberParserTable();
        StringScanner scanner = new StringScanner(s);
        NumberLexer lexer = new NumberLexer(grammar, scanner);
        NumberState pars = new NumberState(actions, lexer);
        pars.parse();
        // Either flag from the number parser counts as rejection here; only when both are false
        // does the string go on to the Double conversion.
        if (pars.hasMatched() || pars.isDone()) {
        	
            // The sub-parser's log comes first and the rejected text is appended right after it,
            // giving one error entry per value.
            errors.append( pars.log );
            errors.append( s );
            errors.append("\n\t");
            // handleFailure and markDone act on this config parser, so one rejected value also
            // affects the outer parse. The entry is kept, so the caller's setter still has one.
            ConnectionSession entry = currentEntry;
            handleFailure();
            markDone();
            currentEntry = entry;
            return null;
        }
        // The Double constructor does its own parse of the same text; for example, "22" becomes
        // 22.0.
        Double value = new Double( s );

        return  value;
    }

    /**
     * Checks the string with the host-or-ip grammar. On success the string
     * is returned; otherwise the error is logged and null is returned.
     *
     * @param s is the host name or ip address.
     */
    public String checkHostOrIp(String s) {
    	
    	// As in parseNumber, null input passes through as null without an error entry.
    	if( s== null )
    	{
    		return null;
    	}
    	
        // HostOrIpLexer is the Dictionary (the character table), HostOrIpParser the Lexer and
        // HostOrIpChecker the Parser.
        HostOrIpLexer grammar = new HostOrIpLexer();
        // The same four-stage pipeline is built fresh on each call: character table, scanner over
        // s, token reader, then the checking parser.
        LexerTables actions = new LexerTables();
        StringScanner scanner = new StringScanner(s);
        HostOrIpParser lexer = new HostOrIpParser(grammar, scanner);
        HostOrIpChecker pars = new HostOrIpChecker(actions, lexer);
        pars.parse();
        // The same rejection test and error handling as parseNumber, including restoring
        // currentEntry after handleFailure and markDone.
        if (pars.hasMatched() || pars.isDone()) {
        	
            errors.append( pars.log );
            errors.append( s );
            errors.append("\n\t");
            ConnectionSession entry = currentEntry;
            handleFailure();
            markDone();
            currentEntry = entry;
            return null;
        }
        
        // On acceptance the original string is returned unchanged, so the host keeps its exact
        // spelling.
        return s;
    }
    
    /**
     * Logs the parse state, the token found and the expected rules.
     */
    public boolean tryRule(int state, Token token) {
    	
        // Dropping the entry means that field states reached later in the same block have no entry
        // to fill.
        currentEntry = null;
        
        // The "char" value is the column just past the token: a token of length 3 starting at
        // column 4 reports 7.
        errors.append( "At Configs Parse state: " + state +
                 " token: " + token.getType() +
                 " parseToken: " + token.getIndex() +
                 " line: " + token.getLine() +
                 " char: " + (token.getColumn() + token.getLength()) +
                 " found: " + new String(token.getText()) +
                 " \n");
        
        // For each parser state, the grammar items are listed with "." marking how far the parse
        // had got, and bracketed tokens showing the lookahead for a reduction. This tells the
        // reader which symbol was expected.
        switch (state) {
        case 0: {
            errors.append( "   Q -> .configs eof \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   configBlocks -> NULL [ oBrac eof ]\n");
            errors.append( "   configs -> .configBlocks \n");
            errors.append( "   configBlocks -> .configBlocks block \n");
            break;
        }
        case 1: {
            errors.append( "   configs -> configBlocks [ eof ]\n");
            errors.append( "   configBlocks -> configBlocks .block \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   theoBrac -> .oBrac \n");
            errors.append( "   block -> .theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            break;
        }
        case 2: {
            errors.append( "   Q -> configs .eof [ Accept ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 3: {
            errors.append( "   Q -> configs eof \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 4: {
            errors.append( "   theoBrac -> oBrac [ name ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 5: {
            errors.append( "   block -> theoBrac .hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   hostOrIp -> .name \n");
            break;
        }
        case 6: {
            errors.append( "   configBlocks -> configBlocks block [ oBrac eof ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 7: {
            errors.append( "   hostOrIp -> name [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 8: {
            errors.append( "   block -> theoBrac hostOrIp .comma port comma user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 9: {
            errors.append( "   block -> theoBrac hostOrIp comma .port comma user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   port -> .number \n");
            break;
        }
        case 10: {
            errors.append( "   port -> number [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 11: {
            errors.append( "   block -> theoBrac hostOrIp comma port .comma user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 12: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma .user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   user -> .name \n");
            break;
        }
        case 13: {
            errors.append( "   user -> name [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 14: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user .comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 15: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma .protocol comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   protocol -> .number \n");
            break;
        }
        case 16: {
            errors.append( "   protocol -> number [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 17: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol .comma cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 18: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma .cipher comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   cipher -> .number \n");
            break;
        }
        case 19: {
            errors.append( "   cipher -> number [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 20: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher .comma mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 21: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma .mac comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   mac -> .number \n");
            break;
        }
        case 22: {
            errors.append( "   mac -> number [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 23: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac .comma compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 24: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma .compression comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   compression -> .number \n");
            break;
        }
        case 25: {
            errors.append( "   compression -> number [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 26: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression .comma authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 27: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma .authType comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   authType -> .number \n");
            break;
        }
        case 28: {
            errors.append( "   authType -> number [ comma ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 29: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma authType .comma password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 30: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma authType comma .password thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            errors.append( "   password -> NULL [ thecBrac ]\n");
            errors.append( "   password -> .name \n");
            break;
        }
        case 31: {
            errors.append( "   password -> name [ thecBrac ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 32: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma authType comma password .thecBrac \n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
        case 33: {
            errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac [ oBrac eof ]\n");
            errors.append( "   ------------------------------------------------------------------------\n");
            break;
        }
    // Any state number above 33 prints the same complete-block item as state 33.
    default: {
        errors.append( "   block -> theoBrac hostOrIp comma port comma user comma protocol comma cipher comma mac comma compression comma authType comma password thecBrac [ oBrac eof ]\n");
        errors.append( "   ------------------------------------------------------------------------\n");
    }
}

// Returning true every time hands control back to the framework after each error is logged.
return true;
}


}
