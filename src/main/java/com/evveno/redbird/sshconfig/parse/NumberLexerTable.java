/*
 * Builds the numeric lexer's dictionary as one StateTable made from the two int arrays, then calls
 * push(0).
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.Dictionary;
import com.evveno.dictionary.StateTable;

class NumberLexerTable extends Dictionary
{
	int [] t_table = { 2, 48, 57, 1, -1, -1, 2, 1, 48, 57, 1, 0, };
	int [] action_table = { 0, 0, 0, 51, 0, 16, -1, 0, 80, };

	public NumberLexerTable()
	{
		nodes = new StateTable[1];
		nodes[0] = new StateTable(3,t_table,action_table);
		push(0);
	}
}
