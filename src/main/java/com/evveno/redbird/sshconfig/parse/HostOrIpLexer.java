/*
 * Supplies the character-level table for the host-or-ip check as a single StateTable built from
 * the two arrays.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.Dictionary;
import com.evveno.dictionary.StateTable;

public class HostOrIpLexer extends Dictionary
{
    int[] TRANSITIONS = {4, 48, 57, 1, 65, 90, 1, 97, 122, 1, -1, -1, 3, 4, 45, 46, 2, 48, 57, 4, 65, 90, 4, 97, 122, 4, 3, 48, 57, 4, 65, 90, 4, 97, 122, 4, 0, 4, 45, 46, 2, 48, 57, 4, 65, 90, 4, 97, 122, 4};
    int[] ACCEPT_STATES = {0, 0, 0, 51, 0, 16, 0, 0, 0, -1, 0, 80, 51, 0, 16};
    
    public HostOrIpLexer()
    {
        nodes = new StateTable[1];
        nodes[0] = new StateTable(5, TRANSITIONS, ACCEPT_STATES);
        // Selects table 0 as the active one before any scanning begins.
        push(0);
    }
}
