/*
 * Gathers a chain of blocks and cuts them into key/data segments. load reads the start block, then
 * follows the block number in each section's last start slot while hasNext holds, and keeps only
 * non-empty sections whose first end is not 0. splitSegments then makes one segment per offset
 * pair of an ordinary section. Runs whose first end is below 4 are joined across blocks by
 * mergeSections.
 */
package com.evveno.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SectionTable
{
    private int startIndex;
    private Vector sections;
    private Vector segments;
    private final ArchiveReader reader;

    public SectionTable(ArchiveReader reader, int startIndex)
    {
	this.reader = reader;
	this.startIndex = startIndex;
	sections = new Vector();
	segments = new Vector();
    }

    public void load()
        throws IOException
    {
	// The start block is always kept, even if it is empty.
	Section section = reader.createSection(reader.readStartBlock(startIndex));
	sections.addElement(section);
	while(section.hasNext())
        {
            section = reader.createSection(reader.readBlock(section.getLastStart()));
            if(!section.isEmpty() && section.getFirstEnd() != 0)
            {
		sections.addElement(section);
            }
	}

	splitSegments();
    }

    public int getSegmentCount()
    {
	return segments.size();
    }

    public Segment getSegment(int i)
    {
	return (Segment)segments.elementAt(i);
    }

    public void iterateSections()
    {
	for(int i = 0; i < sections.size(); i++)
        {
	    Section section = (Section)sections.elementAt(i);
	}

    }

    private void splitSegments()
    {
	for(int i = 0; i < sections.size(); i++)
        {
	    Section section = (Section)sections.elementAt(i);
	    boolean hasNext = section.hasNext();
	    if(hasNext && section.getFirstEnd() < 4)
            {
		i = mergeSections(section, i);
            } else
            {
		// When hasNext holds, the last pair holds the link to the next block, so it is not turned
		// into a segment.
		int pairs = section.getCount() / 2 - (hasNext ? 1 : 0);
		for(int k = 0; k < pairs; k++)
                {
		    segments.addElement(new Segment(reader, section.readSection(k), section.readSectionReverse(k)));
		}

	    }
	}
    }

    /**
     * Returns the index of the last section it consumed, so the caller's loop resumes after the
     * run. If a run reaches the end of the list, elementAt throws ArrayIndexOutOfBoundsException.
     */
    private int mergeSections(Section section, int i)
    {
	ByteArrayOutputStream key = new ByteArrayOutputStream(1024);
	ByteArrayOutputStream data = new ByteArrayOutputStream(1024);
	// A first end of 1 marks key bytes that go on into the next block. Each such block adds its
	// bytes from start 0 to the block end.
	if(section.getFirstEnd() == 1)
        {
	    do
            {
		int start = section.getStart(0);
		byte[] block = section.getData();
		key.write(block, start, block.length - start);
                section = (Section)sections.elementAt(++i);
	    } while(section.getFirstEnd() == 1);
        } else
        {
	    int start = section.getStart(0);
	    byte[] block = section.getData();
	    key.write(block, start, block.length - start);
	    // A first end of 3 also carries data between end 1 and start 0.
	    if(section.getFirstEnd() == 3)
            {
                int end = section.getEnd(1);
                data.write(section.getData(), end, start - end);
		section = (Section)sections.elementAt(++i);
            }
        }

	// A first end of 2 marks data that goes on into the next block.
	for(; section.getFirstEnd() == 2; section = (Section)sections.elementAt(++i))
        {
	    int start = section.getStart(0);
	    byte[] block = section.getData();
	    data.write(block, start, block.length - start);
	}

	// The section that stops the run supplies the last data bytes.
	int start = section.getStart(0);
	byte[] block = section.getData();
	data.write(block, start, block.length - start);
	segments.addElement(new Segment(reader, key.toByteArray(), data.toByteArray()));
	return i;
    }
}
