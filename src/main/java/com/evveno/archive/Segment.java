package com.evveno.archive;

/** One key and its data from a hash archive. */
public class Segment
{
    private final byte[] key;
    private final byte[] data;

    public Segment(ArchiveReader reader, byte[] key, byte[] data)
    {
        this.key = key;
        this.data = data;
    }

    public byte[] getKey()
    {
        return key;
    }

    public byte[] getData()
    {
        return data;
    }
}
