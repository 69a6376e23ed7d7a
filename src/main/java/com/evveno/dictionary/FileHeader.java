package com.evveno.dictionary;

/**
 *  Header at the start of an index file.
 */
public class FileHeader
{
  public int version;
  public int packedCounts;

  public int sectionCount;
  public int dataOffset;
  public int chunkOffset;

  /**
   *  Returns the upper 16 bits of the packed counts.
   */
  public int getHighCount()
  {
    // The shift is signed, so a set top bit gives a negative result. For example, 0x80010000
    // yields -32767.
    int count = packedCounts & 0xFFFF0000;
    count = count >> 16;
    return count;
  }

  /**
   *  Returns the number of chunks in the index.
   */
  public int getLowCount()
  {
    return packedCounts & 0x0000FFFF;
  }
}
