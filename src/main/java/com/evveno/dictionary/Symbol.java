package com.evveno.dictionary;

/**
 *  This is a class to hold a symbol value, an index, a kind and a boolean of whether it is a terminal
 *  or nonterminal symbol.
 */
public class Symbol
{
  public int value;
  public int index;
  public int kind;    // 0-4
  public boolean terminal;

  public final int KIND_ZERO = 0;
  public final int KIND_ONE = 1;
  public final int KIND_TWO = 2;
  public final int KIND_THREE = 3;
  public final int KIND_FOUR = 4;

  // terminal flag, kind flags, 27 bit index

  public final int TERMINAL_FLAG = 0x80000000;
  public final int KIND_FLAG_ZERO = 0x40000000;
  public final int KIND_FLAG_TWO = 0x20000000;
  public final int KIND_FLAG_THREE = 0x10000000;
  public final int KIND_FLAG_FOUR = 0x8000000;
  /**
   * Covers the five flag bits above the 27-bit index mask 0x07FFFFFF.
   */
  public final int FLAG_MASK = 0xF8000000;


  /**
   * Any nonzero isTerminal marks the symbol terminal.
   */
  public Symbol(int value, int index, int kind, int isTerminal)
  {
    this.value = value;
    this.index = index;
    this.kind = kind;
    this.terminal = isTerminal != 0;
  }

  /**
   *  Unpacks the index, kind and terminal flag from the packed value argument;
   *  tableNumber is kept as the symbol's value.
   */
  public Symbol(int value, int tableNumber)
  {
    this.value = tableNumber;
    // For example, 0xA0000005 gives index 5, kind 2 and terminal true.
    index = value & 0x07FFFFFF;
    // Flags are tested in the order ZERO, TWO, THREE, FOUR, and the first one set wins. With none
    // set, kind stays 0.
    if ((value & KIND_FLAG_ZERO) != 0)
    {
      kind = KIND_ZERO;
    }
    else
    {
      if ((value & KIND_FLAG_TWO) != 0)
      {
        kind = KIND_TWO;
      }
      else
      {
        if ((value & KIND_FLAG_THREE) != 0)
        {
          kind = KIND_THREE;
        }
        else
        {
          if ((value & KIND_FLAG_FOUR) != 0)
          {
            kind = KIND_FOUR;
          }
        }
      }
    }
    this.terminal = (value & TERMINAL_FLAG) != 0;
  }


  public int getKind()
  {
    return kind;
  }

  public int getIndex()
  {
    return index;
  }

  public int getValue()
  {
    return value;
  }

  public boolean isTerminal()
  {
    return terminal;
  }
}
