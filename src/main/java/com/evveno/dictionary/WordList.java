package com.evveno.dictionary;

/**
 * A list of words with three key values per word.
 */

public class WordList
{
  /**
   * keys[i * 3] belongs to words[i], and keys[i * 3 + 1] is its 0/1 case flag.
   */
  public int [] keys;
  public String [] words;

  public WordList(int [] keys, String [] words)
  {
    this.keys = keys;
    this.words = words;
  }
} // WordList
