/*
 * Lexer for numeric tokens built on the dictionary Lexer base class. It adds names for token kinds
 * and accept and reject hooks on top of the scanner it is given.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.CharScanner;
import com.evveno.dictionary.Dictionary;
import com.evveno.dictionary.Lexer;
import com.evveno.dictionary.Token;

class NumberLexer extends Lexer
{
	public final int tokenEof = 0;
	public final int tokenNum = 51;

	NumberLexer(Dictionary dictionary,CharScanner scanner)
	{
		super(dictionary,scanner);
	}

	/**
	 * Kinds -2 and -1 map to the error and eof names, 51 matches tokenNum, and any other code
	 * yields "Token Not Found".
	 */
	public String tokenName(int kind)
	{
		String str;

		switch (kind)
		{
		case -2: str = "%error"; break;
		case -1: str = "eof"; break;
		case 51: str = "num"; break;
		default: str = "Token Not Found"; break;
		}

		return str;
	}

	public boolean rejectToken(Token t)
	{
		return true;
	}

	public boolean acceptToken(Token t)
	{
		return true;
	}
}
