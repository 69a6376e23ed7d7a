package com.evveno.redbird.remote;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
}
