/*
 * Decodes one DFA state's transition from three consecutive ints: token type, token length and a
 * bit mask of flags. Each is-method tests a single flag bit, so any combination can be set at
 * once.
 */
package com.evveno.dictionary;

public class Transition {
    public int tokenType;
    public int tokenLength;
    public int flags;
    /**
     * Each value is one bit, so flags 24 means end-of-rule plus syntactic predicate; the value 4
     * is not used by any constant here.
     */
    public static int FLAG_CAPTURING = 1;
    public static int FLAG_LOOKAHEAD_ONLY = 2;
    public static int FLAG_END_OF_RULE = 8;
    public static int FLAG_SYNTACTIC_PREDICATE = 16;
    public static int FLAG_PREDICATE = 32;
    public static int FLAG_SEMANTIC_ACTION = 64;
    public static int FLAG_ROOT_NODE = 128;
    public static int FLAG_TREE_NODE = 256;
    public static int FLAG_APPENDABLE = 512;
    public static int FLAG_DEBUGGED = 1024;
 
    /**
     * index points at the type, with length and flags at index+1 and index+2.
     */
    public Transition(int[] transitionTable, int index) {
        tokenType = transitionTable[index++];
        tokenLength = transitionTable[index++];
        flags = transitionTable[index];
    }
    
    /**
     * The lexer uses it as the token type; the parser reads it as a rule index for tree-node
     * transitions and as an alternative index otherwise.
     */
    public int getTokenType() {
        return tokenType;
    }
    
    /**
     * The lexer passes this to the dfa's push and replaceTop.
     */
    public int getTokenLength() {
        return tokenLength;
    }
    
    public boolean isEndOfRule() {
        if ((flags & FLAG_END_OF_RULE) != 0) { return true; }
        return false;
    }
    
    public boolean isPredicate() {
        if ((flags & FLAG_PREDICATE)!= 0) { return true; }
        return false;
    }
    
    public boolean isSyntacticPredicate() {
        if ((flags & FLAG_SYNTACTIC_PREDICATE) != 0) { return true; }
        return false;
    }
    
    public boolean isSemanticAction() {
        if ((flags & FLAG_SEMANTIC_ACTION) != 0) { return true; }
        return false;
    }
    
    public boolean isTreeNode() {
        if ((flags & FLAG_TREE_NODE) != 0) { return true; }
        return false;
    }
    
    public boolean isRootNode() {
        if ((flags & FLAG_ROOT_NODE) != 0) { return true; }
        return false;
    }
    
    public boolean isLookaheadOnly() {
        if ((flags & FLAG_LOOKAHEAD_ONLY) != 0) { return true; }
        return false;
    }
    
    public boolean isCapturing() {
        if ((flags & FLAG_CAPTURING) != 0) { return true; }
        return false;
    }
    
    public boolean isAppendable() {
        if ((flags & FLAG_APPENDABLE) != 0) { return true; }
        return false;
    }

    public boolean isDebugged() {
        if ((flags & FLAG_DEBUGGED) != 0) { return true; }
        return false;
    }
}
