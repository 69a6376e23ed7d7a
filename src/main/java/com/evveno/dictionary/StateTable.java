/*
 * Builds one RangeTable and one Transition per state from flat int tables, then answers next-state
 * lookups by state index and input value.
 */
package com.evveno.dictionary;

/**
* Represents transitions for a single FSM.
*/
public class StateTable {
    public int numStates;
    public RangeTable[] states;
    public Transition[] transitions;
    
    /**
    * Marks the absence of a next state.
    */
    public final int NO_STATE = -1;
    
    public StateTable(int numStates, int[] tokenTable, int[] transitionTable) {
        int rangeIndex = 0;
        int transitionIndex = 0;
        this.numStates = numStates;
        states = new RangeTable[this.numStates];
        transitions = new Transition[this.numStates];
        
        for (int i = 0; i < this.numStates; i++) {
            states[i] = new RangeTable(tokenTable, rangeIndex);
            transitions[i] = new Transition(transitionTable, transitionIndex);
            // Each transition takes three ints; each range block starts with its range count and
            // holds three ints per range, so a state with 2 ranges spans 7 ints.
            transitionIndex += 3;
            rangeIndex += (tokenTable[rangeIndex] * 3) + 1;
        }
    }
    
    /**
     * current must be a valid state index; callers stop once NO_STATE comes back.
     */
    public int nextState(int current, int next) {
        return states[current].findValue(next);
    }
    
    public Transition getTransition(int current) {
        return transitions[current];
    }
}
