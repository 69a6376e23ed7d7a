/*
 * Builds a two-page hash-database image in memory, writes it to a temporary file and checks that a
 * SectionTable loaded through an ArchiveReader returns the key and data of each pair on the bucket
 * page. The header page is written big-endian and the bucket page little-endian.
 */
package com.evveno.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

public class SectionTableTest {

    @Test
    public void readsTheKeysAndDataOfABucketPage() throws Exception {
        // Both pages are 256 bytes, so the bucket page starts at byte 256 of the image.
        int bsize = 256;
        ByteBuffer img = ByteBuffer.allocate(2 * bsize);
        // header page, big endian: magic, version, byte order, page size; one header page
        img.putInt(0, 0x061561).putInt(4, 2).putInt(8, 1234).putInt(12, bsize).putInt(60, 1);
        // bucket 0, little endian: 4 offsets, free space, free offset; pairs packed from the end
        ByteBuffer page = ByteBuffer.wrap(img.array(), bsize, bsize).slice().order(ByteOrder.LITTLE_ENDIAN);
        // These alternate key, data, key, data, so the four offsets make two pairs.
        byte[][] parts = {"alpha".getBytes(), "one".getBytes(), "beta".getBytes(), "two!".getBytes()};
        int end = bsize;
        page.putShort(0, (short) 4);
        // Each piece is packed just below the previous one: end goes 256, 251 ("alpha"), 248
        // ("one"), 244 ("beta"), 240 ("two!"), and each offset lands at byte 2, 4, 6 or 8.
        for (int i = 0; i < 4; i++) {
            end -= parts[i].length;
            page.putShort(2 + 2 * i, (short) end);
            page.position(end);
            page.put(parts[i]);
        }
        // The page header takes 14 bytes: the count, four offsets, free space and free offset, at
        // two bytes each. So the free space is 240 - 14 = 226 and the free offset is 240.
        page.putShort(10, (short) (end - 14)).putShort(12, (short) end);
        File f = File.createTempFile("hash", ".db");
        f.deleteOnExit();
        Files.write(f.toPath(), img.array());

        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            SectionTable table = new SectionTable(new ArchiveReader(raf), 0);
            table.load();
            // Four offsets give two key/data pairs.
            assertEquals(2, table.getSegmentCount());
            assertArrayEquals("alpha".getBytes(), table.getSegment(0).getKey());
            assertArrayEquals("one".getBytes(), table.getSegment(0).getData());
            assertArrayEquals("beta".getBytes(), table.getSegment(1).getKey());
            assertArrayEquals("two!".getBytes(), table.getSegment(1).getData());
        }
    }
}
