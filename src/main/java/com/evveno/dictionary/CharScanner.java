package com.evveno.dictionary;

/**
* Scans a char-based stream for characters.
*/
public abstract class CharScanner {
    /**
    * The current character.  Only valid when advance() has been called and returns true.
    */
	public char currentChar;
    /**
    * Line of the current buffer index inside the current token.
    */
    public int line = 0;
    /**
    * Column of the buffer index given above
    */
    public int column = 0;
	/**
    * Pushback slot for one character
    */
    public char pushedBackChar=0;
    public int markLine=0;
	public int markColumn=0;
    /**
    * The inputStream has run out of characters to read
    */
    public boolean eof = false;
    /**
    * Number of the current line of the scanner input.
    * Does not correspond to the buffer.
    */
    public int tokenLine = 0;
    /**
    * Index of the start of the current token on its line
    */
    public int tokenColumn = 0;
    /**
    * Holds current and unmarked chars
    */
    public StringBuffer buffer;
    /**
    * Buffer index where the current token starts.
    */
    public int tokenStartPos = 0;
    /**
    * index of the next character to be read
    */
    public int bufferPos = 0;
    
    /**
     * The buffer keeps every character read, so rewindTo can replay characters from any mark.
     */
    public CharScanner() {
        buffer = new StringBuffer(4096);
    }
    
	/**
	 * Returns false at end of input. On true, currentChar holds the new character.
	 */
	public abstract boolean readChar();
    
	public boolean advance() {
		if (eof) return false;
		
		// A nonzero pushed-back character is returned first and bypasses line and column counting.
		// A pushed-back '\0' reads as empty.
		if ((currentChar = pushedBackChar) != 0) {
			pushedBackChar = '\0';
			return true;
        }
        
        // After a rewind, buffered characters are replayed. Only reads past the end of the buffer
        // come from readChar.
        if (bufferPos >= buffer.length()) {
            if (!readChar()) {
                // At end of input bufferPos still advances, ending one past the buffer length.
                bufferPos++;
                eof = true;
                return false;
            }
            bufferPos++;
            buffer.append(currentChar);
        }else {
            currentChar = buffer.charAt(bufferPos++);
        }
        
        // line counts newlines since the last commit or rewind. column restarts at 1 after a
        // newline.
        if (currentChar == '\n') {
            line++;
            column = 1;
        }else {
            column++;
        }
        return true;
	}

    public int getTokenLine() { return tokenLine; }
    public int getTokenColumn() { return tokenColumn; }

    public char getCurrentChar() {
        return currentChar;
    }
    
    public int getTokenStartPos() { return tokenStartPos; }
    
    /**
    * Returns the current line, column and buffer position.
    */
    public Triple mark() { return new Triple(line, column, bufferPos); }

    /**
    * Steps the given mark back by one.
    */
    public void rewindOne(Triple point) {
        point.first--;
        point.third--;
    }

    public void skipOneAfter(Triple point) {
        tokenLine++;
        tokenStartPos++;
        point.first--;
        tokenColumn = 1;
    }

    /**
    * Backtracks to the point previously marked.
    */
    public void rewindTo(Triple point) {
        // Reading restarts at the mark, and the next token starts there. Lines counted since the
        // last commit are added to tokenLine.
        bufferPos = point.third;
        tokenStartPos = bufferPos;
        tokenLine += point.first;
        tokenColumn = point.second;
        line = 0;
        column = point.second;
    }
    
    /**
    * Commits to the current buffer changes.
    */
    public void commit() {
        // The next token starts at the current position. Newlines read since the last commit are
        // added to tokenLine.
        tokenStartPos = bufferPos;
        tokenLine += line;
        tokenColumn = column;
        line = 0;
    }

    /**
    * Number of characters in the current token.
    */
    public int getTokenLength() {
        // Example: tokenStartPos 10 and bufferPos 14 give 4.
        return bufferPos - tokenStartPos;
    }
    
    /**
    * Number of characters between the passed-in value and the mark.
    */
    public int getLengthSince(Triple aMark ) {
        // The mark's buffer position minus the token start. Example: mark at 14, start at 10 gives
        // 4.
        return aMark.getThird() - tokenStartPos;
    }
    
    /**
    * Returns the array of characters between the marked portion of the character scanner's buffer
    */
    public char[] getTokenText() {
        int length = getTokenLength();
        char[] result = new char[length];
        // Stops before bufferPos-1, the character that ended the match, so the last slot of result
        // stays '\0'.
        for (int i = tokenStartPos; i < (bufferPos -1); i++) {
            result[i - tokenStartPos] = buffer.charAt(i);
        }
        return result;
    }

    /**
    * Returns the array of characters between the marked portion of the character scanner's buffer
    * and lastPos, the second marked portion of the buffer.
    */
    public char[] getTextSince(Triple aMark) {
        int length = getLengthSince(aMark);
        char[] text = new char[length];

        for (int i = 0; i < length; i++) {
            text[i] = buffer.charAt(tokenStartPos+i);
        }
        return text;
    }
}
