package com.evveno.dictionary;

/**
 * Description:  One of these headers for each section in a table in a dictionary.
 */

public class SectionHeader
{
  public int entryCount;

  /**
   *  The size of the section including this header.
   */
  public int dataSize;

  /**
   * Eight offsets fill the rest of the 40-byte header.
   */
  public int [] offsets = new int[8];
}
