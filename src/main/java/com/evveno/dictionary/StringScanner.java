package com.evveno.dictionary;

/**
 *  A CharScanner that reads its characters from a string.
 */
public class StringScanner extends CharScanner
{
  public int position;
  public StringBuffer buffer2;

  public StringScanner(String text)
  {
    super();
    buffer2 = new StringBuffer(text);

    markLine = buffer2.length();
  }

  /**
   * Returns false at the end of the text and leaves currentChar unchanged.
   */
  public boolean readChar()
  {
    boolean result = false;
    if (position < buffer2.length())
    {
      result = true;
      currentChar = buffer2.charAt(position);
      ++position;
    } // IF
    return result;
  } // readChar
} // StringScanner
