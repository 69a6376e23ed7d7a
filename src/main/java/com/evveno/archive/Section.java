package com.evveno.archive;

public class Section
{
    private byte[] data;
    private int offset;
    private int pos;
    private int count;
    private int tailStart;
    private int tailEnd;
    private int[] offsets;
    private final ArchiveReader reader;

    public Section(ArchiveReader archivereader, byte[] abyte0)
    {
        reader = archivereader;
        data = abyte0;
    }

    public Section(ArchiveReader archivereader, int i, byte[] abyte0)
    {
        this(archivereader, abyte0);
        offset = i;
        pos = 0;
        count = readShort();
        offsets = new int[count];
        for(int j = 0; j < count; j++)
        {
            offsets[j] = readShort();
        }

        tailStart = readShort();
        tailEnd = readShort();
    }

    public int getOffset()
    {
        return offset;
    }

    public int getCount()
    {
        return count;
    }

    public int getTailEnd()
    {
        return tailEnd;
    }

    public int getStart(int i)
    {
        return offsets[i * 2];
    }

    public int getEnd(int i)
    {
        return offsets[i * 2 + 1];
    }

    public byte[] readSection(int i)
    {
        int j = getStart(i);
	int f = i==0?ArchiveReader.getBlockSize(reader):getEnd(i-1);
        byte[] abyte0 = new byte[f-j];
        System.arraycopy(data, j, abyte0, 0, abyte0.length);
        return abyte0;
    }

    public byte[] readSectionReverse(int i)
    {
        int j = getEnd(i);
        byte[] abyte0 = new byte[getStart(i) - j];
        System.arraycopy(data, j, abyte0, 0, abyte0.length);
        return abyte0;
    }

    public byte[] getData()
    {
        return data;
    }

    public boolean hasNext()
    {
        return !isEmpty() && (offsets[count - 1] == 0 || count > 2 && offsets[1] < 4);
    }

    public int getFirstEnd()
    {
        return offsets[1];
    }

    public int getLastStart()
    {
        return offsets[count - 2];
    }

    public boolean isEmpty()
    {
        return count == 0;
    }

    public final int readUnsignedByte()
    {
        return data[pos++] & 0xff;
    }

    public final int readShort()
    {
        int i = readUnsignedByte();
        int j = readUnsignedByte();
        // byte order 1234 means the low byte comes first
        return ArchiveReader.getByteOrder(reader) != 1234 ? (i << 8) + (j << 0) : (j << 8) + (i << 0);
    }

    public final int readInt()
    {
        return (readUnsignedByte() << 24) + (readUnsignedByte() << 16) + (readUnsignedByte() << 8) + (readUnsignedByte() << 0);
    }
}
