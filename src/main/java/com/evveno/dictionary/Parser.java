package com.evveno.dictionary;

/**
* Drives the parser process.
*/
public class Parser {
    /**
     * Holds TrieNodes whose ids are rule indexes. After popNodes, the top node's id becomes
     * ruleIndex.
     */
    public ObjectStack contextStack;
    public TrieNode currentNode;
    public TrieNode lastNode;
    public Token currentToken;
    public Token peekToken;
    public Token eofToken;
    /**
    * TokenQueue used to store recently scanned tokens.
    */
    public TokenQueue lookaheadQueue;
    /**
     * -1 means the queue is used up and lookahead pulls fresh tokens from the lexer.
     */
    public int lookaheadIndex = 0;        // index of lookaheadQueue
    public StateTable currentTable;
    public int targetRuleIndex;        // index to the rule being called
    public IndexReader tables;
    public Lexer lexer;
    public int argNumber;                // Number of arguments required by the called rule
    public int lhsSymbol;                // Symbol the called rule reduces to
    public int ruleIndex;                // Index of the last transition rule
    public int state;
    public boolean done;
    public boolean matched;
    public boolean eofReached;
    
    /**
     * NO_MATCH is the type of eofToken. ERROR_TOKEN is the type of nodes inserted by recovery.
     */
    public final int NO_MATCH = -1;
    public final int ERROR_TOKEN = -2;
    public final int NO_STATE_INDEX = -1;
    
    /* ACTION states */
    public final int ACTION_MATCH = 0;
    /**
     * These values are the symbol kinds from the rule tables. parse() dispatches on them.
     */
    public final int ACTION_ENTER = 1;
    public final int ACTION_RETRY = 2;
    public final int ACTION_CHECK = 3;
    public final int ACTION_FINISH = 4;
    
    public Parser(IndexReader tables, Lexer lexer) {
        this.lexer = lexer;
        done = false;
        matched = false;
        this.tables = tables;
        eofReached = false;
        // Stands in for a null from the lexer, so the parser always has a token to match.
        eofToken = new Token("eof", -1);
        eofToken.setType(NO_MATCH);
        contextStack = new ObjectStack(5, 5);
        lookaheadQueue = new TokenQueue();
        currentNode = newNode();
        // Keeps a bottom node on the stack, so popNodes and checkAmbiguity have an entry to read.
        pushCurrent();
    }
    
    /**
     * The default ignores its arguments. Returning null stops the parse in handleSubRule.
     */
    public TrieNode createNode(int targetRuleIndex, int argNumber) {
        return newNode();
    }
    
    /**
    * Retrieves the next non-skipped token from the lexer.
    */
    public Token nextToken() {
        return lexer.nextToken();
    }
    
    /**
    * Returns a TrieNode object based on the current token.
    */
    public TrieNode createNodeFor(Token tok) {
        return newNode();
    }
    
    /**
    * Called when no transition matches the current token; returning true stops the parse.
    * By default it attempts error recovery.
    */
    public boolean tryRule(int ruleIndex, Token aToken) {
        return checkAmbiguity();
    }
    
    /**
    * Called when the lookahead finds no alternative.
    *
    * Default behavior calls tryRule().
    */
    public boolean recoverWithFollow(int ruleIndex, Token aToken, Token nextToken) {
        return tryRule(ruleIndex, aToken);
    }
    
    /**
    * Retrieves and checks tokens from the lexer.
    */
    public boolean advance(boolean checkToken) {
        // Tokens queued by lookahead are consumed before new ones, so speculative scanning loses
        // no input.
        if ((currentToken = lookaheadQueue.poll()) != null) {
            // acceptsToken returning true ends the parse. The default never does.
            if (acceptsToken(currentToken)) return true;
            if (checkToken) {
                transition(ruleIndex, currentToken.getType());
            }
            return false;
        }else {
            return fetchToken(checkToken);
        }
    }
    
    /**
    * Retrieves a token from the lexer, if it hasn't already,
    * and calls transition() to complete an input token pair if
    * checkToken is true.
    * <p>
    * Changes the Parser state accordingly.
    */
    public boolean fetchToken(boolean checkToken) {
        // After the eof token has been delivered once, any later call reports a stop.
        if (eofReached) return true;
        if ((currentToken = nextToken()) == null) {
            currentToken = eofToken;
            eofReached = true;
        }
        // Returns false on the first end of input, so eofToken is still matched once.
        if (checkToken) transition(ruleIndex, currentToken.getType());
        return false;
    }
    
    /**
    * Moves to the rule reached with lhsSymbol, adds the current node for it to the stack
    * and advances the parsing progression.
    *
    * @return true if no such rule exists
    */
    public boolean handleRecoveryAt(int lookupIndex) {
        boolean haltFlag;
        // lhsSymbol is the value searched among the rule's main entries.
        if ((haltFlag = findFallbackTransition(ruleIndex, lhsSymbol)) == true) {
            return haltFlag;
        }
        currentNode.setId(ruleIndex);
        pushCurrent();
        
        transition(ruleIndex, currentToken.getType());
        return false;
    }
    
    /**
    * Pushes a node onto the context stack.
    */
    public boolean pushNode(TrieNode node) {
        contextStack.push(node);
        return true;
    }
    
    /**
    * Creates an empty node.
    */
    public TrieNode newNode() {
        return new TrieNode();
    }
    
    /**
    * Pops nodes from the context stack and resumes the rule of the node on top.
    */
    public boolean popNodes(int count) {
        // Precondition: more than count nodes are on the stack. Otherwise peek has no node to
        // read.
        for (int i = 0; i < count; i++) {
            contextStack.pop();
        }
        
        ruleIndex = ((TrieNode)contextStack.peek()).getId();
        return false;
    }
    
    /**
    * Looks up the action for the token in the given rule and updates the parser state.
    */
    public void transition(int ruleIndex, int tokenType) {
        // Only prefix entries are searched. No match selects ACTION_ENTER, which leads to error
        // handling.
        ParseRule currentRule = tables.getSection(ruleIndex);
        Symbol currentSymbol = currentRule.findPrefixEntry(tokenType);
        
        if (currentSymbol == null) {
            state = ACTION_ENTER;
        }else {
            // Kinds outside 0-4 reach the default case in parse() and stop it.
            switch (state = currentSymbol.getKind()) {
                case ACTION_MATCH:
                    this.ruleIndex = currentSymbol.getIndex();
                    break;
                case ACTION_ENTER:
                    break;
                case ACTION_RETRY:
                    // Records the target rule and its argument counts for handleSubRule.
                    IndexEntry currentRuleInfo = tables.getChunk(currentSymbol.getIndex());
                    targetRuleIndex = currentSymbol.getIndex();
                    lhsSymbol = currentRuleInfo.getLhsSymbol();
                    argNumber = currentRuleInfo.getRhsLength();
                    break;
                case ACTION_CHECK:
                    break;
                case ACTION_FINISH:
                    currentTable = tables.getNode(currentSymbol.getIndex());
                    break;
            }
        }
    }
    
    public boolean acceptsToken(Token presentToken) {
        return false;
    }
    
    public boolean parse() {
        // A first token must be matched before the loop, because transition sets state.
        if (advance(true)) return true;
        
        while (true) {
            if (done) return true;

            switch (state) {
                case ACTION_MATCH:
                    if (startRule()) return true;
                    break;
                case ACTION_ENTER:
                    if (handleFailure()) return true;
                    break;
                case ACTION_RETRY:
                    if (handleSubRule()) return true;
                    break;
                case ACTION_CHECK:
                    // matched is set only by the failure handlers, so the return value reports
                    // whether error handling ran.
                    lastNode = currentNode;
                    return matched;
                case ACTION_FINISH:
                    if (selectAlternative()) return true;
                    break;
                default:
                    return true;
            }
        }
    }
    
    public TrieNode getNodeAt(int index) {
        // Counts from the first of the argNumber topmost nodes. Example: stack size 7, argNumber
        // 3, index 0 gives element 4. Out of range gives null.
        index = (contextStack.getSize()-argNumber)+index;
        if (index < 0 || index >= contextStack.getSize()) { return null; }
        return (TrieNode)contextStack.elementAt(index);
    }
    
    /**
     * Returns true when no main entry matches value, which callers treat as a halt.
     */
    public boolean findFallbackTransition(int ruleIndex, int value) {
        Symbol currentSymbol = tables.getSection(ruleIndex).findEntry(value);
        
        if (currentSymbol == null) { return true; }
        this.ruleIndex = currentSymbol.getIndex();
        return false;
    }

    public boolean startRule() {
        // A null node from createNodeFor stops the parse.
        if ((currentNode = createNodeFor(currentToken)) == null) { return true; }
        currentNode.setValue(currentToken);
        currentNode.setId(ruleIndex);
        pushCurrent();
        if (advance(true)) return true;
        return false;
    }
    
    public boolean handleSubRule() {
        // The node is created while the argNumber argument nodes are still on the stack. popNodes
        // removes them afterwards.
        if ((currentNode = createNode(targetRuleIndex, argNumber)) == null) { return true; }
        popNodes(argNumber);
        if (handleRecoveryAt(this.lhsSymbol)) return true;
        return false;
    }
    
    public boolean handleFailure() {
        matched = true;
        if (tryRule(ruleIndex, currentToken)) return true;
        return false;
    }
    
    public boolean handleFailureWithFollow() {
        matched = true;
        if (recoverWithFollow(ruleIndex, currentToken, peekToken)) return true;
        return false;
    }
    
    /**
     * Replays queued tokens from lookaheadIndex onward. Once the queue is used up, it appends
     * fresh lexer tokens so advance() later consumes them. It never returns null.
     */
    public Token nextLookahead() {
        Token tok = null;
        if (lookaheadIndex != -1 && lookaheadQueue.isNotEmpty() && lookaheadIndex < lookaheadQueue.size()) {
            tok = (Token)lookaheadQueue.elementAt(lookaheadIndex++);
        }
        if (tok == null) {
            lookaheadIndex = -1;
            if ((tok = nextToken()) == null) {
                tok = eofToken;
            }
            lookaheadQueue.addElement(tok);
        }
        return tok;
    }
    
    public boolean selectAlternative() {
        Transition t;
        int position;
        int state;

        // Each prediction rereads the queue from the front. currentToken itself is not queued.
        lookaheadIndex = 0;
        position = 0;
        // The first step from state 0 uses the current token, and each following step uses a
        // lookahead token.
        state = currentTable.nextState(position, currentToken.getType());

        // nextLookahead never returns null, so the loop ends only at NO_STATE or at a predicate
        // state.
        while ((peekToken = nextLookahead()) != null) {
            state = currentTable.nextState(state, peekToken.getType());

            if (state == currentTable.NO_STATE) break;
            
            t = currentTable.getTransition(state);
            if (t.isSyntacticPredicate()) {
                if (t.isTreeNode()) {
                    /*  If the predicate is a subrule reference, then call it and return.
                    *   Any tokens it doesn't retrieve still in the queue will be caught
                    *   by the next call to advance()
                    */
                    targetRuleIndex = t.getTokenType();
                    IndexEntry targetRuleInfo = tables.getChunk(targetRuleIndex);
                    this.lhsSymbol = targetRuleInfo.getLhsSymbol();
                    this.argNumber = targetRuleInfo.getRhsLength();
                    return handleSubRule();
                }else {
                    /*  If the predicate is an alternative in this subrule then
                    *   set the alternative's index and return.
                    */
                    ruleIndex = t.getTokenType();
                    return startRule();
                }
            }
        }
        // No alternative was predicted, so the lookahead tokens stay queued for recovery.
        return handleFailureWithFollow();
    }
    
    /**
    * Error recovery: collects the tokens that the rules on the contextStack can accept,
    * skips input until one of them is found, then pops back to a rule that can
    * continue with it, adding an error node where a rule has an epsilon entry.
    * <p>
    * Returns true when nothing can be recovered.
    */
    public boolean checkAmbiguity() {
        ParseRule targetRule;
        Symbol targetEntry;
        TrieNode node;
        int id;
        
        TokenSet predictionTokens = new TokenSet();
        
        // Step 1a - Get the union of the index ranges of all rules indicated by stackIndexes and get the set of
        // prefix tokens which match the index ranges in the rules.
        
        for (int i = 0; i < contextStack.getSize(); i++) {
            node = (TrieNode)contextStack.elementAt(i);
            id = node.getId();
            targetRule = tables.getSection(id);
            
            // Greedy rules contribute only terminal prefix tokens. Lookahead rules contribute
            // every prefix token.
            if (targetRule.isGreedy() || targetRule.isLookahead()) {
                for (int k = 0; k < targetRule.getStartIndex(); k++) {
                    targetEntry = targetRule.getEntry(k);
                    if ((targetRule.isLookahead()) || targetEntry.isTerminal()) {
                        predictionTokens.add(new Integer(targetEntry.getValue()));
                    }
                }
            }
            
            // A rule with an epsilon entry also contributes the prefix tokens of the rule that
            // entry names.
            if (targetRule.hasEpsilon()) {
                targetEntry = targetRule.getLastEntry();
                targetRule = tables.getSection(targetEntry.getIndex());
                
                for (int j = 0; j < targetRule.getStartIndex(); j++) {
                    targetEntry = targetRule.getEntry(j);
                    predictionTokens.add(new Integer(targetEntry.getValue()));
                }
            }
        }

        // No token can resynchronise the parse, so it stops.
        if (predictionTokens.size() == 0) { return true; }
        
        // Skips input with advance(false) until a predicted token appears. End of input stops
        // recovery.
        while (true) {
            if (predictionTokens.contains(currentToken.getType())) {
                while (true) {
                    // Pop rules until one can continue with the current token.
                    targetRule = tables.getSection(ruleIndex);
                    
                    // If the follow rule accepts the token, an %error node stands in for the
                    // skipped rule and parsing resumes.
                    if (targetRule.hasEpsilon()) {
                        transition(targetRule.getLastEntry().getIndex(), currentToken.getType());
                        if (state != ACTION_ENTER) {
                            Token aToken = new Token("%error", ERROR_TOKEN);

                            currentNode = newNode();
                            currentNode.setValue(aToken);
                            currentNode.setId(targetRule.getLastEntry().getIndex());
                            pushCurrent();
                            
                            return false;
                        }
                    }
                    // A lookahead rule resumes on any action except ENTER. A greedy rule resumes
                    // only on a matching prefix entry, and not on ENTER either.
                    if (targetRule.isLookahead()) {
                        transition(ruleIndex, currentToken.getType());
                        if (state != ACTION_ENTER) { return false; }
                    }else if (targetRule.isGreedy() && (targetRule.findPrefixEntry(currentToken.getType()) != null)) {
                        transition(ruleIndex, currentToken.getType());
                        if (state != ACTION_ENTER) { return false; }
                    }
                    // The token is in the set built from the stack, so some rule further down is
                    // expected to accept it.
                    popNodes(1);
                }
            }else if (advance(false)) { return true; }
        }
    }
    
    public boolean pushCurrent() {
        contextStack.push(currentNode);
        return true;
    }
    
    public void markDone() {
        done = true;
    }
    
    public boolean isDone() {
        return done;
    }

    public boolean hasMatched() {
        return matched;
    }
    
    public TrieNode snapshotNode() {
        // Child i is argument node i from getNodeAt, or null if that position is outside the
        // stack.
        TrieNode node = newNode();
        node.setChildCount(argNumber);
        for (int i = 0; i < argNumber; i++) {
            node.setChild(i, getNodeAt(i));
        }
        return node;
    }
    
    public TrieNode getLastNode() { return lastNode; }
}
