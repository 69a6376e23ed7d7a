/*
 * Holds one parse rule's entries as a prefix block of startIndex entries, a main block of count
 * entries from startIndex, and one extra epsilon entry when that flag is set. Either constructor
 * fills entries from a table. findPrefixEntry and findEntry search the two blocks linearly by
 * value, returning null when nothing matches.
 */
package com.evveno.dictionary;

public class ParseRule {
    public int startIndex = 0;
    public int count = 0;
    public int size;
    public boolean epsilonFlag;
    public boolean lookaheadFlag;
    public boolean greedyFlag;
    public Symbol[] entries;
    public int entrySize = 8;
    public int greedyBit = 1;
    public int epsilonBit = 2;
    public int lookaheadBit = 4;

  /**
   * Int layout: startIndex, count, then epsilon, lookahead and greedy flags, then four ints per
   * entry; e.g. startIndex 2, count 3 with epsilon gives 6 entries read from position+5.
   */
  public ParseRule(int[] ruleTable, int position)
  {
    startIndex = ruleTable[position];
    count = ruleTable[(position + 1)];
    epsilonFlag = (ruleTable[(position + 2)] != 0);
    lookaheadFlag = (ruleTable[(position + 3)] != 0);
    greedyFlag = (ruleTable[(position + 4)] != 0);
    entries = new Symbol[getSize()];
    position += 5;
    for (int i = 0; i < getSize(); i++)
    {
      entries[i] = new Symbol(ruleTable[position], ruleTable[(position + 1)], ruleTable[(position + 2)], ruleTable[(position + 3)]);
      position += 4;
    }
  }
  
  /**
   * Header bit 1 is greedy, 2 epsilon, 4 lookahead; each entry is two little-endian ints, eight
   * bytes.
   */
  public ParseRule(int header, int entryCount, int startIndex, byte[] entryTable, int position) {
    int index;
    this.startIndex = startIndex;
    count = entryCount;
    epsilonFlag = (header & epsilonBit) != 0;
    lookaheadFlag = (header & lookaheadBit) != 0;
    greedyFlag = (header & greedyBit) != 0;
    index = getSize();
    entries = new Symbol[index];

    for (int i = 0; i < index; i++) {
        int part1 = readInt(entryTable, position);
        int part2 = readInt(entryTable, position+4);
        entries[i] = new Symbol(part1, part2);
        position += entrySize;
    }
  }
  
  /**
   * Byte at pos is lowest; masking each shifted byte removes Java's sign extension, so bytes
   * 0xFF,0,0,0 give 255, not -1.
   */
  public int readInt(byte[] array, int pos) {
        int b3, b2, b1, b0;
        int result;
        b0 = array[pos];
        b1 = array[pos + 1];
        b2 = array[pos + 2];
        b3 = array[pos + 3];
        
        result  = (b3 << 24) & 0xff000000;
        result |= (b2 << 16) & 0x00ff0000;
        result |= (b1 << 8) & 0x0000ff00;
        result |= (b0 & 0x000000ff);
        return result;
  }

    public Symbol getEntry(int index) {
        return entries[index];
    }
    
  public Symbol findPrefixEntry(int value)
  {
    for (int i = 0; i < startIndex; i++) {
      if (entries[i].getValue() == value) {
        return entries[i];
      }
    }
    return null;
  }
  
  public Symbol findEntry(int value) {
        Symbol entry = null;
        for (int i = startIndex; i < (startIndex + count); i++) {
            entry = entries[i];
            if (entry.getValue() == value) {
                return entry;
            }
      }
      return null;
  }
  
  /**
   * The epsilon entry sits right after the main block at index startIndex+count.
   */
  public Symbol getLastEntry() {
    if (!hasEpsilon()) return null;
    return entries[(count + startIndex)];
  }
  
  public boolean hasEpsilon() {
    return epsilonFlag;
  }
  
  public boolean isGreedy() {
        return greedyFlag;
    }
  
  public boolean isLookahead() {
    return lookaheadFlag;
  }
  
  public int getStartIndex() {
    return startIndex;
  }
  
  /**
   * Total entries are prefix plus main plus one for epsilon; e.g. startIndex 2, count 3, epsilon
   * set gives 6.
   */
  public int getSize() {
    int epsilon = hasEpsilon() ? 1 : 0;
    return (startIndex + count + epsilon);
  }
}
