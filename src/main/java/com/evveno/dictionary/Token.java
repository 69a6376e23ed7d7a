/*
 * Carries a token's type, text, length and start line and column, built either from a literal
 * string or from the scanner's current token bounds.
 */
package com.evveno.dictionary;

/**
* Represents a token returned by a CharScanner.
*/
public class Token {
    public char[] text;
    public int line = 0;
    public int type = 0;
    public int length = 0;
    public int column = 0;
    public int index;
    
    public Token() { }
    
    /**
     * Used for synthetic tokens such as the end-of-input and error tokens; line stays 0.
     */
    public Token(String source, int type) {
        this.type = type;
        column = 0;
        index = 0;
        length = source.length();
        text = source.toCharArray();
    }
    
    /**
    * Assumes CharScanner has been populated with an appropriate value.
    */
    public Token(CharScanner scanner) {
        // Type 0 marks a token no predicate typed; text and length span tokenStartPos up to
        // bufferPos.
        type = 0;
        line = scanner.getTokenLine();
        column = scanner.getTokenColumn();
        length = scanner.getTokenLength();
        text = scanner.getTokenText();
    }
    
    public Token(CharScanner scanner, Transition t, Triple aMark) {
        // Typed by the transition; text runs from the token start up to the mark's buffer
        // position.
        type = t.getTokenType();
        line = scanner.getTokenLine();
        column = scanner.getTokenColumn();
        text = scanner.getTextSince(aMark);
        length = scanner.getLengthSince(aMark);
    }
    
    public int getLine() { return line; }
    
    public int getType() { return type; }
    
    public int getColumn() { return column; }
    
    public int getLength() { return length; }
    
    public int getIndex() { return index; }
    
    public char[] getText() { return text; }
    
    public void setLine(int i) { line = i; }
    
    public void setType(int i) { type = i; }
    
    public void setColumn(int i) { column = i; }
    
    public void setLength(int i) {  length = i; }
    
    public void setIndex(int i) { index = i; }
    
    public void setText(char[] b) { text = b; }
}
