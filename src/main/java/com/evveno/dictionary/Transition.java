package com.evveno.dictionary;

/**
 * One per state, read from three ints: token type, token length and flag bits.
 */
public class Transition {
    public int tokenType;
    public int tokenLength;
    public int flags;
    /**
     * Flag masks tested by the is* methods. Bit 4 has no accessor.
     */
    public static int FLAG_ONE = 1;
    public static int FLAG_TWO = 2;
    public static int FLAG_EIGHT = 8;
    public static int FLAG_SIXTEEN = 16;
    public static int FLAG_THIRTYTWO = 32;
    public static int FLAG_SIXTYFOUR = 64;
    public static int FLAG_ONETWENTYEIGHT = 128;
    public static int FLAG_TWOFIFTYSIX = 256;
    public static int FLAG_FIVEONETWO = 512;
    public static int FLAG_TENTWENTYFOUR = 1024;
 
    /**
     * Reads index, index+1 and index+2. StateTable steps index by 3 per state.
     */
    public Transition(int[] transitionTable, int index) {
        tokenType = transitionTable[index++];
        tokenLength = transitionTable[index++];
        flags = transitionTable[index];
    }
    
    public int getTokenType() {
        return tokenType;
    }
    
    public int getTokenLength() {
        return tokenLength;
    }
    
    public boolean isEndOfRule() {
        if ((flags & FLAG_EIGHT) != 0) { return true; }
        return false;
    }
    
    public boolean isPredicate() {
        if ((flags & FLAG_THIRTYTWO)!= 0) { return true; }
        return false;
    }
    
    public boolean isSyntacticPredicate() {
        if ((flags & FLAG_SIXTEEN) != 0) { return true; }
        return false;
    }
    
    public boolean isSemanticAction() {
        if ((flags & FLAG_SIXTYFOUR) != 0) { return true; }
        return false;
    }
    
    public boolean isTreeNode() {
        if ((flags & FLAG_TWOFIFTYSIX) != 0) { return true; }
        return false;
    }
    
    public boolean isRootNode() {
        if ((flags & FLAG_ONETWENTYEIGHT) != 0) { return true; }
        return false;
    }
    
    public boolean isLookaheadOnly() {
        if ((flags & FLAG_TWO) != 0) { return true; }
        return false;
    }
    
    public boolean isCapturing() {
        if ((flags & FLAG_ONE) != 0) { return true; }
        return false;
    }
    
    public boolean isAppendable() {
        if ((flags & FLAG_FIVEONETWO) != 0) { return true; }
        return false;
    }

    public boolean isDebugged() {
        if ((flags & FLAG_TENTWENTYFOUR) != 0) { return true; }
        return false;
    }
}
