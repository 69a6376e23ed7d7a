package com.evveno.dictionary;

/**
 * One grammar rule as the parser reduces it: the length of its right-hand side and the symbol
 * of its left-hand side.
 */
public class IndexEntry
{
  public int rhsLength;
  public int lhsSymbol;

  public IndexEntry(int rhsLength, int lhsSymbol)
  {
    this.rhsLength = rhsLength;
    this.lhsSymbol = lhsSymbol;
  }

  /** The number of nodes the reduction pops. */
  public int getRhsLength()
  {
    return rhsLength;
  }

  /** The symbol the reduction goes to. */
  public int getLhsSymbol()
  {
    return lhsSymbol;
  }
}
