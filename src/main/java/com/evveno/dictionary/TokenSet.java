package com.evveno.dictionary;

import java.util.HashSet;

/**
 * The token types error recovery may resume at.
 */
public class TokenSet
{
  private final HashSet<Integer> types = new HashSet<Integer>();

  public void add(Integer type)
  {
    types.add(type);
  }

  public int size()
  {
    return types.size();
  }

  public boolean contains(int type)
  {
    return types.contains(Integer.valueOf(type));
  }
}
