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

    public SectionTable(ArchiveReader archivereader, int i)
    {
	reader = archivereader;
	startIndex = i;
	sections = new Vector();
	segments = new Vector();
    }

    public void load()
        throws IOException
    {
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
	    boolean flag = section.hasNext();
	    if(flag && section.getFirstEnd() < 4)
            {
		i = mergeSections(section, i);
            } else
            {
		int j = section.getCount() / 2 - (flag ? 1 : 0);
		for(int k = 0; k < j; k++)
                {
		    segments.addElement(new Segment(reader, section.readSection(k), section.readSectionReverse(k)));
		}

	    }
	}
    }

    private int mergeSections(Section section, int i)
    {
	ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(1024);
	ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream(1024);
	if(section.getFirstEnd() == 1)
        {
	    do
            {
		int j = section.getStart(0);
		byte[] abyte0 = section.getData();
		bytearrayoutputstream.write(abyte0, j, abyte0.length - j);
                section = (Section)sections.elementAt(++i);
	    } while(section.getFirstEnd() == 1);
        } else
        {
	    int k = section.getStart(0);
	    byte[] abyte1 = section.getData();
	    bytearrayoutputstream.write(abyte1, k, abyte1.length - k);
	    if(section.getFirstEnd() == 3)
            {
                int l = section.getEnd(1);
                bytearrayoutputstream1.write(section.getData(), l, k - l);
		section = (Section)sections.elementAt(++i);
            }
        }

	for(; section.getFirstEnd() == 2; section = (Section)sections.elementAt(++i))
        {
	    int i1 = section.getStart(0);
	    byte[] abyte2 = section.getData();
	    bytearrayoutputstream1.write(abyte2, i1, abyte2.length - i1);
	}

	int j1 = section.getStart(0);
	byte[] abyte3 = section.getData();
	bytearrayoutputstream1.write(abyte3, j1, abyte3.length - j1);
	segments.addElement(new Segment(reader, bytearrayoutputstream.toByteArray(), bytearrayoutputstream1.toByteArray()));
	return i;
    }
}
