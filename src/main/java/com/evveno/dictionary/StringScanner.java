package com.evveno.dictionary;

/**
 *  A CharScanner that reads its characters from a string.
 */
public class StringScanner extends CharScanner
{
  public int position;
  public StringBuffer source;

  public StringScanner(String text)
  {
    super();
    source = new StringBuffer(text);

    markLine = source.length();
  }

  /**
   * Returns false at the end of the text and leaves currentChar unchanged.
   */
  public boolean readChar()
  {
    boolean result = false;
    if (position < source.length())
    {
      result = true;
      currentChar = source.charAt(position);
      ++position;
    } // IF
    return result;
  } // readChar
} // StringScanner
