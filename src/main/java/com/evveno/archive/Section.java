/*
 * Parses one archive block whose header holds a count, that many 16-bit offsets and two tail
 * values, all read in the reader's byte order. Offsets form start/end pairs, and pair i names two
 * byte ranges in the block: one from its start up to the previous pair's end, and one from its end
 * up to its start. The chaining helpers tell whether another block follows and where it lies.
 */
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

    /**
     * Leaves count at 0 and offsets unset, so isEmpty is true and hasNext is false.
     */
    public Section(ArchiveReader reader, byte[] data)
    {
        this.reader = reader;
        this.data = data;
    }

    /**
     * The header is parsed from byte 0 of data, so the given offset is only recorded and never
     * used to seek.
     */
    public Section(ArchiveReader reader, int offset, byte[] data)
    {
        this(reader, data);
        this.offset = offset;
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

    /**
     * Pair i occupies slots 2i and 2i+1, so i must stay below count/2.
     */
    public int getStart(int i)
    {
        return offsets[i * 2];
    }

    public int getEnd(int i)
    {
        return offsets[i * 2 + 1];
    }

    /**
     * With block size 4096 and offsets 4000, 3900, 3800, 3700, pair 0 is bytes 4000..4096 and pair
     * 1 is 3800..3900.
     */
    public byte[] readSection(int i)
    {
        int start = getStart(i);
	int end = i==0?ArchiveReader.getBlockSize(reader):getEnd(i-1);
        byte[] bytes = new byte[end-start];
        System.arraycopy(data, start, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * With the same offsets, pair 0 here is bytes 3900..4000 and pair 1 is 3700..3800.
     */
    public byte[] readSectionReverse(int i)
    {
        int end = getEnd(i);
        byte[] bytes = new byte[getStart(i) - end];
        System.arraycopy(data, end, bytes, 0, bytes.length);
        return bytes;
    }

    public byte[] getData()
    {
        return data;
    }

    public boolean hasNext()
    {
        // Another block follows when the last slot is 0, or when more than two slots exist and the
        // first end is below 4.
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
        int first = readUnsignedByte();
        int second = readUnsignedByte();
        // byte order 1234 means the low byte comes first
        return ArchiveReader.getByteOrder(reader) != 1234 ? (first << 8) + (second << 0) : (second << 8) + (first << 0);
    }

    public final int readInt()
    {
        // Always big-endian, unlike readShort.
        return (readUnsignedByte() << 24) + (readUnsignedByte() << 16) + (readUnsignedByte() << 8) + (readUnsignedByte() << 0);
    }
}
