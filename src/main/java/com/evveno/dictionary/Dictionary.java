/*
 * Loads a binary dictionary file in a fixed order: a 36-byte header, then one state-table section
 * per node, then the word-list sections, then the character-range sections. Counts and offsets are
 * checked with checkBounds before each read or allocation, and a failed check throws IOException;
 * every integer is decoded little-endian by readInt. The state tables become StateTable objects in
 * nodes, and a stack of them holds the active table, starting with nodes[0]; push, pop, replaceTop
 * and the peek methods all act on its top. lookup binary-searches the first word list for a
 * token's text and sets the token's type. matchesRange rewrites a character to the low value of
 * the first range that accepts it.
 */
package com.evveno.dictionary;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;

/**
 *  Reads a dictionary file made of state tables, word lists and character ranges.
 */
public class Dictionary
{
    /**
     * Fixed byte sizes of the file's records: the file header holds nodeCount, flags and seven
     * section counts (4 + 4 + 28 = 36), a table section header holds entryCount, dataSize and
     * eight offsets (8 + 32 = 40), and each range entry is a low/high pair of ints (8).
     */
    public int headerSize = 36;
    public int sectionHeaderSize = 40;
    public int wordHeaderSize = 40;
    public int rangeHeaderSize = 12;
    public int rangeEntrySize = 8;

    public final int noMatch = -1;
    /**
     * What peekValue returns when a state has no transition for a character.
     */
    public static final int NO_STATE = -1;
    /**
     * Holds StateTable objects; the top is the table that peekValue and peekEntry consult, so the
     * stack must not be empty before those calls.
     */
    public Stack stack;
    public CharRange [] ranges;
    public int rangeCount;
    /**
     * Smallest and largest range bounds seen while loading; matchesRange uses them to skip the
     * range loop for characters outside them.
     */
    public int minChar;
    public int maxChar;

    public Transition [] entries;
    public StateTable [] nodes;
    public WordList [] wordLists;

  public Dictionary()
  {
    // Only the stack is created here; no tables are loaded, so nodes, wordLists and ranges stay
    // null.
    stack = new Stack();
  }

  public Dictionary(String dictionaryFileName)
    throws IOException
  {
    // minChar starts at the largest int so that the first range's low value replaces it.
    minChar = Integer.MAX_VALUE;
    maxChar = -134217726;

    stack = new Stack();

    byte [] buffer = new byte[512];
    FileInputStream fs = new FileInputStream(dictionaryFileName);
    // The file size serves only as the upper limit in the count checks below.
    long fileSize = fs.getChannel().size();

    // TABLE HEADER
    TableHeader tableHeader = new TableHeader();

    fs.read(buffer, 0, headerSize);

    // Header fields are read in file order: node count, flags, then the seven section counts at
    // offsets 8 to 32.
    tableHeader.nodeCount = readInt(buffer, 0);
    tableHeader.flags = readInt(buffer, 4);
    for (int i = 0; i < tableHeader.sectionCounts.length; i++)
    {
        tableHeader.sectionCounts[i] = readInt(buffer,8 + (i * 4));
    }

    // Rejects a negative node count, or one whose 40-byte headers alone could not fit in the file,
    // before the array is allocated.
    checkBounds(0, (long)tableHeader.nodeCount * sectionHeaderSize, fileSize);
    nodes = new StateTable[tableHeader.nodeCount];
    for (int n = 0; n < tableHeader.nodeCount; n++)
    {
        // SECTION HEADER
        SectionHeader sectionHeader = new SectionHeader();

        fs.read(buffer, 0, sectionHeaderSize);
        sectionHeader.entryCount = readInt(buffer, 0);
        sectionHeader.dataSize = readInt(buffer, 4);
        for (int i = 0; i < sectionHeader.offsets.length; i++)
        {
            sectionHeader.offsets[i] = readInt(buffer,8 + (i * 4));
        }

        // SECTION DATA
        checkBounds(sectionHeaderSize, (long)sectionHeader.dataSize - sectionHeaderSize, fileSize);
        byte [] data = new byte[sectionHeader.dataSize];
        fs.read(data, 0, sectionHeader.dataSize - sectionHeaderSize);

        // TABLE DEFINITION
        int statesOffset = 0;
        int transitionsOffset = 0;

        checkBounds(0, 16, data.length);
        int stateCount = readInt(data, 0);
        // The table definition is 16 bytes: state count, an int that is read and discarded, the
        // state table offset and the transition table offset.
        readInt(data, 4);
        // Offsets in the body are measured from the start of the section, header included, so
        // subtracting 40 turns them into indexes into data; an offset of 56 becomes 16.
        int stateTableOffset = readInt(data, 8) - sectionHeaderSize;
        statesOffset = stateTableOffset;
        int transitionTableOffset = readInt(data, 12) - sectionHeaderSize;
        transitionsOffset = transitionTableOffset;

        // STATES
        // Each state holds an offset to its list of transitions.
        int totalLength = 0;
        // First pass: sizes the flat state array as one count slot plus three ints per transition
        // for each state, and checks that every transition list lies inside data; a state with 2
        // transitions adds 7.
        int statePosition = statesOffset;
        checkBounds(statesOffset, (long)stateCount * 4, data.length);
        for (int i = 0; i < stateCount; i++)
        {
            int transitionOffset = readInt(data, statePosition);
            transitionOffset = transitionOffset - sectionHeaderSize;
            checkBounds(transitionOffset, 4, data.length);
            int transitionCount = readInt(data, transitionOffset);
            checkBounds(transitionOffset + 4L, (long)transitionCount * 12, data.length);
            // Keeps the running total within int range so the array length cannot overflow.
            checkBounds(0, totalLength + 1L + (transitionCount * 3L), Integer.MAX_VALUE);
            totalLength += 1 + (transitionCount * 3);
            // there is an offset to another table of transitions
            statePosition = statePosition + 4;
        }

        // MAKE STATE TABLE
        int [] intArray = new int[totalLength];
        // Second pass repeats the same walk and copies the values, relying on the first pass's
        // checks; each state appears as its count followed by three ints per transition.
        statePosition = statesOffset;
        int pos1 = 0;
        for (int i = 0; i < stateCount; i++)
        {
            int transitionOffset = readInt(data, statePosition);
            transitionOffset = transitionOffset - sectionHeaderSize;
            int transitionCount = readInt(data, transitionOffset);
            transitionOffset = transitionOffset + 4;
            intArray[pos1++] = transitionCount;
            for (int j = 0; j < transitionCount; j++)
            {
                intArray[pos1++] = readInt(data, transitionOffset);
                transitionOffset = transitionOffset + 4;
                intArray[pos1++] = readInt(data, transitionOffset);
                transitionOffset = transitionOffset + 4;
                intArray[pos1++] = readInt(data, transitionOffset);
                transitionOffset = transitionOffset + 4;
            } // for
            statePosition = statePosition + 4;
        } // for

        // TRANSITIONS
        // each record is 28 bytes; only its first three values are kept
        int [] transitions = new int[stateCount * 3];
        // Transition records sit 28 bytes apart; only the first 12 bytes of each are checked and
        // read, giving three ints per state.
        statePosition = transitionsOffset;
        pos1 = 0;
        for (int i = 0; i < stateCount; i++)
        {
            int recordPosition = statePosition;
            checkBounds(recordPosition, 12, data.length);
            transitions[pos1++] = readInt(data, recordPosition);
            recordPosition = recordPosition + 4;
            transitions[pos1++] = readInt(data, recordPosition);
            recordPosition = recordPosition + 4;
            transitions[pos1++] = readInt(data, recordPosition);
            statePosition = statePosition + 28;
        } // for

        nodes[n] = new StateTable(stateCount, intArray, transitions);
    } // for

    int sectionCount = 0;

    // WORD INDEX TABLES
    sectionCount = tableHeader.sectionCounts[0];
    // sectionCounts[0] is the number of word lists; when it is zero wordLists stays null, so
    // lookup needs at least one list.
    checkBounds(0, (long)sectionCount * wordHeaderSize, fileSize);
    if (sectionCount != 0)
    {
        wordLists = new WordList[sectionCount];
    }
    for (int n = 0; n < sectionCount; n++)
    {
        // SECTION HEADER
        fs.read(buffer, 0, wordHeaderSize);
        int dataSize = readInt(buffer, 0);
        int entryCount = readInt(buffer, 4);    // number of words
        // Only the first 8 bytes of the 40-byte header are used; as with the tables, dataSize
        // includes that header.
        checkBounds(wordHeaderSize, (long)dataSize - wordHeaderSize, fileSize);

        byte [] data = new byte[dataSize];
        fs.read(data, 0, dataSize - wordHeaderSize);
        int position = 0;

        // WORK AREA
        checkBounds(0, entryCount, data.length);
        int [] keys = new int[entryCount * 3];
        String [] words = new String[entryCount];
        int position1 = 0;
        for (int i = 0; i < entryCount; i++)
        {
          // Each 41-byte record holds a key at 0, a flag byte at 4, the string offset at 5 and a
          // second key at 13; 17 bytes covers every field read.
          checkBounds(position, 17, data.length);
          int position2 = i * 3;
          int key = readInt(data, position);
          keys[position2] = key;
          // Any nonzero flag byte is stored as 1, which lookup takes as a request to lower-case
          // the searched text.
          if (data[position + 4] == 0)
          {
            keys[position2 + 1] = 0;    // FLAG
          }
          else
          {
            keys[position2 + 1] = 1;
          }
          key = readInt(data, position + 13);
          keys[position2 + 2] = key;
          position1 = readInt(data, position + 5);
          // Section-relative offset, converted to a data index the same way as in the state
          // tables.
          position1 = position1 - wordHeaderSize;
          // read null terminated string
          int length = 0;
          int index1 = position1;
          checkBounds(index1, 1, data.length);
          // Scans to the terminating zero byte, checking each step, so an unterminated string
          // throws IOException instead of running past data.
          while (data[index1] != 0)
          {
            ++index1;
            ++length;
            checkBounds(index1, 1, data.length);
          }
          // The bytes are decoded with the platform default charset.
          String str = new String(data, position1, length);
          words[i] = str;
          // each word record is 41 bytes long
          position = position + 41;
        } // for
        wordLists[n] = new WordList(keys, words);
    } // for

    // CHARACTER RANGE TABLES
    rangeCount = tableHeader.sectionCounts[1];
    // sectionCounts[1] gives the range count; each range is a 12-byte header with low, high and
    // entry count, followed by that many 8-byte low/high pairs.
    checkBounds(0, (long)rangeCount * rangeHeaderSize, fileSize);
    if (rangeCount != 0)
    {
        ranges = new CharRange[rangeCount];
    }
    for (int n = 0; n < rangeCount; n++)
    {
        fs.read(buffer, 0, rangeHeaderSize);

        int low = readInt(buffer, 0);    // a matching char is mapped to this value
        int high = readInt(buffer, 4);
        int entryCount = readInt(buffer, 8);
        // Rejects a negative entry count, or one whose entries could not fit in the file, before
        // the buffer is sized.
        checkBounds(0, (long)entryCount * rangeEntrySize, fileSize);
        int dataSize = entryCount * rangeEntrySize;
        int keyCount = entryCount * 2;
        byte [] data = new byte[dataSize];

        fs.read(data, 0, dataSize);

        int [] keys = new int[keyCount];
        for (int i = 0; i < keyCount; i++)
        {
          keys[i] = readInt(data, i * 4);
        }
        // The flat pairs become CharRange bounds: pair i is bounds[2i] and bounds[2i+1].
        ranges[n] = new CharRange(entryCount, low, high, keys);

        // These bounds feed the quick rejection in matchesRange.
        if (low < minChar)
        {
          minChar = low;
        }
        if (low > maxChar)
        {
          maxChar = low;
        }
        if (high < minChar)
        {
          maxChar = high;
        }
        if (high > maxChar)
        {
          maxChar = high;
        }
    } // for

    // start with the first state table
    push(0);
  }

  /**
   *  Maps the first char to the low value of the first range that matches it.
   */
  boolean matchesRange(char [] code)
  {
    boolean ret = false;
    char ch = code[0];
    // Ranges are tried in file order; the first whose matchAndMap accepts the character rewrites
    // code[0] to that range's low value and stops the loop, so later ranges are never tried for
    // it.
    if ((ch >= minChar) && (ch <= maxChar))
    {
      for (int r = 0; r < rangeCount; r++)
      {
        if (ranges[r].matchAndMap(code))
        {
          ret = true;
          break;
        }
      } // for
    } // IF
    return ret;
  } // matchesRange

  /**
   * Little-endian: byte 0 is least significant. Each byte is masked after the cast so its sign
   * extension cannot spill into other bits; the bytes FF 00 00 00 give 255, not -1.
   */
  public int readInt(byte [] buffer, int position)
  {
      int a = (int)buffer[position + 3] << 24;
      a = a & 0xFF000000;
      int b = (int)buffer[position + 2] << 16;
      b = b & 0x00FF0000;
      int c = (int)buffer[position + 1] << 8;
      c = c & 0x0000FF00;
      int d = (int)buffer[position];
      d = d & 0x000000FF;
      return a | b | c | d;
  } // readInt

  /**
   * Comparing position with size - length in longs avoids overflow; position 10 with length 8 in a
   * 16-byte buffer fails because 10 > 8. A negative position or length also fails.
   */
  private static void checkBounds(long position, long length, long size)
    throws IOException
  {
    if ((position < 0) || (length < 0) || (position > size - length))
    {
      throw new IOException("Invalid dictionary data at position " + position);
    }
  } // checkBounds

public void lookup(Token entry)
{
  int lower = 0;
  int index = 0;
  // Searches only the first word list, which must be sorted in the order String.compareTo uses;
  // upper is exclusive.
  int upper = wordLists[0].words.length;

  while (upper > lower)    // iterate array
  {    // use binary search
    index = (upper - lower) / 2;
    index = lower + index;    // find the next row to check
    String word = wordLists[0].words[index];
    String text = new String(entry.getText());
    int compareResult = 0;
    // When the word's flag is 1 the token text is lower-cased before comparing, so a stored
    // lower-case word matches the token in any casing.
    if (wordLists[0].keys[index * 3 + 1] == 1)
    {
      text = text.toLowerCase();
      compareResult = text.compareTo(word);
    }
    else
    {
      compareResult = text.compareTo(word);
    }

    if (compareResult < 0)    // before
    {
      // lower == index means only one word is left and it sorts after the text, so the search ends
      // without a match.
      if (lower == index)
      {
        break;
      }
      upper = index;    // search the lower half
    }
    else
    {
      if (compareResult == 0)    // equal
      {
        // On an exact match the token's type becomes the word's first key; with no match the token
        // is left unchanged.
        entry.setType(wordLists[0].keys[index * 3]);
        break;
      } //IF
      // Because lower moves to index rather than index + 1, this check ends the search when only
      // the current word remains; with lower 3 and upper 4 the loop would otherwise test index 3
      // forever.
      if (upper == index + 1)
      {
        break;    // did not find
      }
      lower = index;    // search the upper half
    } //else
  } // while

} // lookup

/**
 * Swaps the active table without deepening the stack; the stack must not be empty, since Stack.pop
 * throws EmptyStackException.
 */
public void replaceTop(int index)
{
  stack.pop();
  stack.push(nodes[index]);
} // replaceTop

public void push(int index)
{
  stack.push(nodes[index]);
} // push

public void pop()
{
  stack.pop();
} // pop

/**
 * Delegates to the state table on top of the stack.
 */
public int peekValue(int position, int offset)
{
    Object item = stack.peek();    // invoke the state table
    return ((StateTable)item).nextState(position, offset);
} // peekValue

public Transition peekEntry(int position)
{
    return ((StateTable)stack.peek()).getTransition(position);
} // peekEntry

} // Dictionary
