/*
 * Runs the character DFA over input from the CharScanner, restarting at state 0 on each pass until
 * the scanner runs dry or the DFA returns NO_STATE. The last state whose transition is a syntactic
 * predicate decides the outcome. A semantic action rewinds to its mark, adjusts the dfa stack and
 * scans again. A syntactic predicate yields a typed Token ending at the mark. Otherwise an untyped
 * token is built and, since rejectToken returns false by default, committed and skipped.
 */
package com.evveno.dictionary;

public class Lexer {
    public Dictionary dfa;
    public int state;
    public CharScanner scanner;
    public char[] buffer;
    
    public Lexer(Dictionary dfa, CharScanner scanner) {
        this.dfa = dfa;
        this.scanner = scanner;
        buffer = new char[1];
    }

    public Dictionary getDfa() {
        return dfa;
    }

    public CharScanner getScanner() {
        return scanner;
    }
    
    /**
     * Hooks that subclasses can override: rejectToken decides whether an unmatched token is
     * returned (by default never), acceptToken whether a matched one is (by default always).
     */
    public boolean rejectToken(Token tok) { return false; }
    public boolean acceptToken(Token tok) { return true; }
    
    /**
    * Scans the next token. Returns null when no input is left.
    */
    public Token nextToken() {
        // Only assigned just before the break, so every path that loops back leaves it null.
        Token result = null;
        Triple match = null;
        
        while (true) {
            Transition entry;
            
            // Each pass starts the DFA afresh at state 0 with no match, so a scan after a rewind
            // or commit begins clean.
            state = 0;
            boolean matched = false;
            match = null;
            entry = dfa.peekEntry(state);
            
            if (entry.isSyntacticPredicate()) {
                scanner.mark();
            }
            
            while (scanner.advance()) {
                // buffer is a one-element array holding the current char; matched records that
                // this pass read at least one character.
                buffer[0] = scanner.getCurrentChar(); matched = true;
                
                dfa.matchesRange(buffer);
                
                state = dfa.peekValue(state, buffer[0]);
                
                if (state == dfa.NO_STATE) {
                    break;
                }
                Transition next = dfa.peekEntry(state);
                
                // The mark is taken after the char that reached this state, so the token text ends
                // here; a later predicate state replaces both match and entry, keeping the longest
                // match.
                if (next.isSyntacticPredicate()) {
                    match = scanner.mark();
                    entry = next;
                }
                
                if (next.isCapturing()) {
                    scanner.mark();
                }
            }

            // No character was read because input had already ended, so null is returned.
            if (matched == false) { return result; }

            if (entry.isRootNode() && match != null) {
                // Moves the mark's line count and buffer position back by one, so the token ends
                // one character earlier.
                scanner.rewindOne(match);
            }
            
            if (entry.isSemanticAction() && match != null) {
                // A semantic action returns no token: the end-of-rule and predicate flags together
                // replace the dfa top, end-of-rule alone pops, predicate alone pushes the token
                // length, then scanning restarts at the mark.
                scanner.rewindTo(match);
                if (entry.isEndOfRule() && entry.isPredicate()) {
                    dfa.replaceTop(entry.getTokenLength());
                }else if (entry.isEndOfRule()) {
                    dfa.pop();
                }else if (entry.isPredicate()) { dfa.push(entry.getTokenLength()); }
                continue;
                
            } else if (entry.isSyntacticPredicate() && match != null) {
                if (entry.isEndOfRule() && entry.isPredicate()) {
                    dfa.replaceTop(entry.getTokenLength());
                } else if (entry.isEndOfRule()) {
                    dfa.pop();
                } else if (entry.isPredicate()) {
                    dfa.push(entry.getTokenLength());
                }

                // Only when both token line and column are nonzero, skipOneAfter moves the token
                // start one character on and onto the next line at column 1.
                if (entry.isLookaheadOnly() && (scanner.getTokenLine() != 0 && scanner.getTokenColumn() != 0)) {
                    scanner.skipOneAfter(match);
                }
                
                Token t = new Token(scanner, entry, match);
                
                if (entry.isAppendable()) {
                    dfa.lookup(t);
                }
                // Rewinding to the mark makes the next call resume right after this token's text.
                scanner.rewindTo(match);
                if (acceptToken(t) != true) { continue; }
                result = t;
            } else {
                // No predicate state was reached, so the token has type 0 and spans the text
                // consumed.
                Token t = new Token(scanner);
                if (rejectToken(t) != true) {
                    t = null;
                    // commit moves the token start to the current position, dropping the consumed
                    // text before scanning again.
                    scanner.commit();
                    continue;
                }
                result = t;
            
            }
            
            break;
        }

        return result;
    }
}
