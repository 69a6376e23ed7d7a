/*
 * Holds three ints; the three-argument constructor stores prev as first, equals as second and next
 * as third.
 */
package com.evveno.dictionary;

public class Triple
{
  public int first;
  public int third;
  public int second;

  public Triple()
  {
    first = 0;
    third = 0;
    second = 0;
  }

  public Triple(int prev, int equals, int next)
  {
    third = next;
    first = prev;
    second = equals;
  } // Triple

  public int getThird()
  {
    return third;
  }
}
