/*
 * Plain holder: fields are public and mutable, so the getters and direct field access always see
 * the same values.
 */
package com.evveno.dictionary;

/**
 * A range low..high (inclusive) mapped to a value.
 */
public class RangeEntry
{
  public int low;
  public int high;
  public int value;

  public RangeEntry(int low, int high, int value)
  {
    this.low = low;
    this.high = high;
    this.value = value;
  }

  public int getLow()
  {
    return low;
  }

  public int getHigh()
  {
    return high;
  }

  public int getValue()
  {
    return value;
  }
}
