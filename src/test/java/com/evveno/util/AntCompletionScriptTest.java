/*
 * Runs AntCompletionScript's main in a separate JVM whose working directory is a new temporary
 * folder, then reads the file it leaves there and checks its first line and one of its
 * subroutines.
 */
package com.evveno.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AntCompletionScriptTest {

	/** The typed command, run in an empty folder, writes the Perl completion script there. */
	@Test
	public void mainWritesTheScriptFile() throws Exception {
		File dir = Files.createTempDirectory("ant-script").toFile();
		// Reusing this JVM's java executable and class path lets the child load the class under
		// test; inheritIO sends its output to the test console.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), AntCompletionScript.class.getName()).directory(dir).inheritIO().start();
		// The timed waitFor returns false rather than blocking forever if the child never exits.
		assertTrue("finished in 30 s", p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String script = new String(Files.readAllBytes(new File(dir, "testBinary.html").toPath()));
		assertTrue(script.startsWith("#!/usr/bin/perl"));
		assertTrue(script.contains("sub getTargets"));
	}
}
