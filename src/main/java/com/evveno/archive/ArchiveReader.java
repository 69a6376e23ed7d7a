package com.evveno.archive;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the pages of a Berkeley-DB-1.85-style hash file. The header (big endian) gives the page
 * size, the byte order of the pages, the number of header pages and the spare-page counts that
 * place buckets and overflow pages.
 */
public class ArchiveReader
{
    private final RandomAccessFile file;
    private final int byteOrder;
    private final int blockSize;
    private final int headerPages;
    private final int[] spares = new int[32];

    public ArchiveReader(RandomAccessFile file) throws IOException
    {
        this.file = file;
        file.seek(0);
        if(file.readInt() != 0x061561)
        {
            throw new IOException("Not a hash archive");
        }
        file.readInt();                 // version
        byteOrder = file.readInt();
        blockSize = file.readInt();
        file.seek(60);
        headerPages = file.readInt();
        file.readInt();                 // hash of the check key
        for(int i = 0; i < spares.length; i++)
        {
            spares[i] = file.readInt();
        }
    }

    static int getBlockSize(ArchiveReader reader)
    {
        return reader.blockSize;
    }

    // 1234: little endian pages, else big endian
    static int getByteOrder(ArchiveReader reader)
    {
        return reader.byteOrder;
    }

    public Section createSection(byte[] block)
    {
        return new Section(this, 0, block);
    }

    // the first page of a bucket
    public byte[] readStartBlock(int bucket) throws IOException
    {
        return readPage(bucketToPage(bucket));
    }

    // an overflow page by its address: split number in the top five bits, page number below
    public byte[] readBlock(int address) throws IOException
    {
        return readPage(bucketToPage((1 << (address >>> 11)) - 1) + (address & 0x7ff));
    }

    private int bucketToPage(int bucket)
    {
        int log2 = 0;
        while((1 << log2) < bucket + 1)
        {
            log2++;
        }
        return bucket + headerPages + (bucket != 0 ? spares[log2 - 1] : 0);
    }

    private byte[] readPage(int page) throws IOException
    {
        byte[] block = new byte[blockSize];
        file.seek((long)page * blockSize);
        file.readFully(block);
        return block;
    }
}
