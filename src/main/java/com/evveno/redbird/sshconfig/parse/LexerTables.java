package com.evveno.redbird.sshconfig.parse;

class LexerTables extends com.evveno.dictionary.IndexReader {

    /**
     * Two triples, filling slots 0 and 1.
     */
    int[] stateRules = {0, 2, 0, 1, 1, 16385};

    int[] actionTable = {1, 1, 0, 0, 0, 51, 1, 0, 0, 16385, 2, 1, 0, 1, 0, 0, 0, 0, -1, 1, 2, 0, 1, 0, 0, 0, 0, -1, 0, 3, 0, 0, 0, 0, 0, 0};

    public LexerTables() {
        int k, j;
        sections = new com.evveno.dictionary.ParseRule[4];

        // stateRules holds triples: slot index followed by the two constructor values
        chunks = new com.evveno.dictionary.IndexEntry[2];
        k = 0;
        for (j = 0; j < 2; j++) {
            chunks[stateRules[k]] = new com.evveno.dictionary.IndexEntry(stateRules[k + 1], stateRules[k + 2]);
            k += 3;
        }

        // each entry is a 5-int header followed by 4 ints per listed item
        int m = 0;
        for (k = 0; k < 4; k++) {
            sections[k] = new com.evveno.dictionary.ParseRule(actionTable, m);
            // Offsets run 0, 13, 22, 31. The last entry has all-zero counts and ends at 36,
            // exactly the array's length.
            m += 5 + (actionTable[m] + actionTable[m + 1] + actionTable[m + 2]) * 4;
        }
    }
}
