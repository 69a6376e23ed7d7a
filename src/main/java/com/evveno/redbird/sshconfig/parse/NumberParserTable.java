/*
 * Unpacks the flat int arrays into parser structures: grp_table fills the two IndexEntry chunks
 * and rule_table fills the four ParseRule sections.
 */
package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.IndexReader;
import com.evveno.dictionary.ParseRule;
import com.evveno.dictionary.IndexEntry;

class NumberParserTable extends IndexReader
{
	int [] grp_table = { 0, 2, 0, 1, 1, 16385, };
	int [] rule_table = { 1, 1, 0, 0, 0, 51, 1, 0, 0, 16385, 2, 1, 0, 1, 0, 0, 0, 0, -1, 1, 2, 0, 1, 0, 0, 0, 0, -1, 0, 3, 0, 0, 0, 0, 0, 0, };

	public NumberParserTable()
	{
		int i;
		int k = 0;

		sections = new ParseRule[4];
		chunks = new IndexEntry[2];

		// grp_table holds 3 ints per group: the slot in chunks, then the two IndexEntry arguments.
		for (i = 0; i < 2; i++)
		{
			chunks[grp_table[k]] = new IndexEntry(grp_table[k+1], grp_table[k+2]);

			k += 3;
		}

		k = 0;

		for (i = 0; i < 4; i++)
		{
			sections[i] = new ParseRule(rule_table,k);
			// Each rule record spans 5 ints plus 4 ints for each count in its first three slots,
			// so counts of 1, 1 and 0 give 5 + 2*4 = 13 ints before the next record.
			k = k + 5 + (rule_table[k]+rule_table[k+1]+rule_table[k+2])*4;
		}
	}
}
