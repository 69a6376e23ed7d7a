package com.evveno.dictionary;

/**
 *  Represents a set of ranges where each range is mapped to a particular char as it is matched.
 */
public class CharRange
{
  /**
   * This defines the number of ranges.
   */
  public int count;

  /**
   * Specifies the min value in the range.
   */
  public int low;

  /**
   * Specifies the max value in the range.
   */
  public int high;
  /**
   * Specifies the min/max value in the range.
   */
  public int [] bounds;    // bounds are a low/high pair (4 byte values)

  /**
   * bounds holds count low/high pairs, which is 2 * count ints.
   */
  public CharRange(int count, int low, int high, int [] bounds)
  {
    this.count = count;
    this.low = low;
    this.high = high;
    this.bounds = bounds;
  }

  /**
   * The keys layout is low, high, count, then count pairs. For example, {65,90,1,65,90} gives one
   * range.
   */
  public CharRange(int [] keys)
  {
    // create and populate

    low = keys[0];
    high = keys[1];
    count = keys[2];
    bounds = new int[count * 2];
    for (int i = 0; i < count * 2; i++)
    {
      bounds[i] = keys[i + 3];
    } // for
  } // CharRange

  /**
   * Returns true if the first char is in one of the ranges, and then maps it to low.
   */
  public boolean matchAndMap(char [] code)
  {
    boolean isOK = false;

    char ch = code[0];
    // low and high enclose the whole set, so a char outside them is rejected without a scan.
    if ((ch >= low) && (ch <= high))
    {
      for (int i = 0; i < count; i++)
      {
        if ((ch >= bounds[i*2])
        && (ch <= bounds[i*2 + 1]))
        {
          // Overwrites the caller's char with low, cut to 16 bits.
          code[0] = (char)low;
          isOK = true;
          break;
        }
      } // for
    } // IF

    return isOK;
  } // matchAndMap
} // CharRange
