package com.evveno.dictionary;

/**
 *  The header at the start of a dictionary file.
 */
public class TableHeader
{
  /**
   * The 36-byte header: nodeCount, flags and seven section counts.
   */
  public int nodeCount;

  public int flags;

  /**
   *  Counts of the following sections; the first is the number of word lists,
   *  the second the number of character ranges.
   */
  public int [] sectionCounts = new int[7];
}
