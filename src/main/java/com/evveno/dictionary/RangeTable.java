package com.evveno.dictionary;

/**
 *  A sorted table of ranges, each mapped to a value.
 */
class RangeTable
{
  /**
   * Number of ranges.
   */
  public int count;
  public RangeEntry [] ranges;

  /**
   * Reads a count at position, then count triples of low, high and value. For example, {2, 0,9,5,
   * 20,29,7} gives two ranges.
   */
  public RangeTable(int [] chunks, int position)
  {
    // allocate the array

    count = chunks[position];
    // ranges stays null when count is 0, and findValue then never reads it.
    if (count > 0)
    {
      ranges = new RangeEntry[count];
    } // if
    ++position;

    // 3 values per range

    int pos1 = position;
    for (int i = 0; i < count; i++)
    {
      RangeEntry entry = new RangeEntry(
        chunks[pos1],
        chunks[pos1 + 1],
        chunks[pos1 + 2]);
      ranges[i] = entry;
      pos1 = pos1 + 3;
    } // for
  } // RangeTable


  /**
   * Returns the value of the first range containing testValue, or -1. The ranges must be sorted by
   * low, since the scan stops at the first range that starts above testValue.
   */
  public int findValue(int testValue)
  {
    int value = -1;
    int rangeCount = count;

    for (int i = 0; i < rangeCount; i++)
    {
      RangeEntry item = ranges[i];
      if (testValue < item.getLow())
      {
        break;
      }
      if (testValue > item.getHigh())
      {
      }
      else
      {
        value = item.getValue();
        break;
      } // else
    } // for
    return value;
  } // findValue
} // RangeTable
