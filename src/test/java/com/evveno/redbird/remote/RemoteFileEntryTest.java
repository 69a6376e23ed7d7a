package com.evveno.redbird.remote;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class RemoteFileEntryTest {

	/** The typed command prints the mode its own comment names: 0177666 as ?rwSrwSrwT. */
	@Test
	public void mainPrintsTheEntryWithItsModeString() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			RemoteFileEntry.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buf.toString();
		assertTrue(text, text.contains("ModeStrEncoded: ?rwSrwSrwT"));
		assertTrue(text, text.contains("ModeIntEncoded: 177666"));
		assertTrue(text, text.contains("fileName: test.txt"));
	}

	/** An "ls -l" listing: its total line holds no entry, and a date without a year is not ahead of today. */
	@Test
	public void lsListingSkipsTotalLineAndPutsNoDateAhead() {
		Date ahead = new Date(System.currentTimeMillis() + 2L * 24 * 3600 * 1000);
		String date = new SimpleDateFormat("MMM dd HH:mm", Locale.US).format(ahead);
		RemoteFileEntry[] e = DirListParser.parseLsListing(
				"total 8\n-rw-r--r--    1 root     root          120 " + date + " notes.txt\n", false);
		assertEquals(1, e.length);
		assertEquals("notes.txt", e[0].getFileName());
		assertTrue(e[0].getModifiedDate().toString(), e[0].getModifiedDate().before(new Date()));
	}
}
