/*
 * Loads a whole index file into one byte array and parses it: a 20-byte little-endian header, then
 * a chunk index of key/index pairs at the header's chunk offset, then a table of section offsets
 * starting right after the header. Each section offset points at a 12-byte header; those values,
 * the shared array and the position of the body build a ParseRule. Any out-of-range count or
 * offset throws IOException. The getters index the resulting arrays directly.
 */
package com.evveno.dictionary;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *  Reads an index file into memory and splits it into chunks and sections.
 */
public class IndexReader
{
  public IndexEntry [] chunks;
  public ParseRule [] sections;
  public StateTable [] nodes;

  public int tableOffset;
  public int keySize;
  public int listOffset;

  /**
   * keySize 8 gives listOffset 12 and tableOffset 20, the first byte after the five-int header,
   * where the section offset table starts.
   */
  public IndexReader()
  {
    keySize = 8;
    listOffset = keySize + 4;
    tableOffset = keySize + listOffset;
  } // IndexReader

  public IndexReader(String fileName)
    throws IOException
  {
    this();

    File fileInfo = new File(fileName);
    long fileLength = fileInfo.length();
    // The whole file must fit in one int-indexed array.
    checkBounds(0, fileLength, Integer.MAX_VALUE);
    byte [] fileData = new byte[(int)fileLength];
    DataInputStream fileStream = new DataInputStream(new FileInputStream(fileName));

    try
    {
      fileStream.readFully(fileData, 0, (int)fileLength);
    }
    finally
    {
      fileStream.close();
    }

    int position = 0;

    checkBounds(0, 20, fileData.length);
    FileHeader header = new FileHeader();
    header.version = readInt(fileData,0);
    position += 4;
    header.packedCounts = readInt(fileData,position);
    position += 4;
    // Only the low 16 bits are kept, so getLowCount returns the chunk count and getHighCount then
    // returns 0; 0x00030005 gives 5 chunks.
    header.packedCounts = header.packedCounts & 0x0000FFFF;    // keep only the low 16 bits
    header.sectionCount = readInt(fileData,position);
    position += 4;
    header.dataOffset = readInt(fileData,position);
    position += 4;
    header.chunkOffset = readInt(fileData,position);
    position += 4;

    // CHUNK INDEX
    int limit = header.getLowCount();
    chunks = new IndexEntry[limit];
    position = header.chunkOffset;
    // Each chunk entry is 8 bytes: a key, then an index.
    checkBounds(position, (long)limit * 8, fileData.length);
    for (int i = 0; i < limit; i++)    // run through array
    {
      int key = readInt(fileData, position);
      position += 4;
      int index = readInt(fileData, position);
      position += 4;
      IndexEntry entry = new IndexEntry(key, index);
      chunks[i] = entry;
    } // for

    // SECTIONS
    position = tableOffset;
    checkBounds(position, (long)header.sectionCount * 4, fileData.length);
    sections = new ParseRule[header.sectionCount];
    for (int i = 0; i < header.sectionCount; i++)
    {
      int sectionOffset = readInt(fileData, position);
      position = position + 4;
      // The 12-byte section header holds graph position, storage size and checksum; the body
      // follows at sectionOffset + 12.
      checkBounds(sectionOffset, 12, fileData.length);
      int graphPosition = readInt(fileData, sectionOffset);
      int storageSize = readInt(fileData, sectionOffset + 4);
      int checksum = readInt(fileData, sectionOffset + 8);
      ParseRule instance = new ParseRule(
        graphPosition,
        storageSize,
        checksum,
        fileData,
        sectionOffset + 12);
      sections[i] = instance;
    } // for
  } // IndexReader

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

  private static void checkBounds(long position, long length, long size)
    throws IOException
  {
    if ((position < 0) || (length < 0) || (position > size - length))
    {
      throw new IOException("Invalid index data at position " + position);
    }
  } // checkBounds

  public ParseRule getSection(int index)
  {
    return sections[index];
  }

  public IndexEntry getChunk(int index)
  {
    return chunks[index];
  }

  public StateTable getNode(int index)
  {
    return nodes[index];
  }
} // IndexReader
