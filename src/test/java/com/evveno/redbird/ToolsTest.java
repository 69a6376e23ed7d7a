/*
 * Checks two start-up resources: that the help set resolves on the class path with its title,
 * table of contents and a readable home page, and that options saved in
 * .redbird/redbird.properties under a temporary user.home shape the next SCPClient window. The
 * options test writes the file before constructing the client and, in finally, deletes it and
 * reloads the global properties so later windows start from the defaults.
 */
package com.evveno.redbird;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.help.HelpSet;

import org.junit.Test;

/** The JavaHelp set, and the global options applied when the window starts (run under xvfb). */
public class ToolsTest {

	@Test
	public void helpSetIsFoundAndParsed() throws Exception {
		URL url = HelpSet.findHelpSet(SCPClient.class.getClassLoader(), "red_bird_sfx_help.hs");
		assertNotNull("red_bird_sfx_help.hs on the class path", url);
		// A null class loader is passed; the help set is parsed from the URL found above.
		HelpSet hs = new HelpSet(null, url);
		assertEquals("Red Bird SFX Help", hs.getTitle());
		assertNotNull(hs.getNavigatorView("TOC"));
		InputStream page = hs.getCombinedMap().getURLFromID(hs.getHomeID()).openStream();
		// ISO-8859-1 maps every byte to a character, so decoding cannot fail whatever encoding the
		// page uses.
		assertTrue(new String(page.readAllBytes(), "ISO-8859-1").contains("Red Bird SFX"));
		page.close();
	}

	@Test
	public void savedOptionsAreAppliedOnTheNextStart() throws Exception {
		String oldHome = System.getProperty("user.home");
		File home = Files.createTempDirectory("redbird-home").toFile();
		System.setProperty("user.home", home.getPath());
		try {
			new File(home, ".redbird").mkdir();
			Files.write(new File(home, ".redbird/redbird.properties").toPath(), String.join("\n",
					GlobalOptionsDialog.DEFAULT_LOCAL_VIEW_KEY + "=2", GlobalOptionsDialog.DEFAULT_REMOTE_VIEW_KEY + "=1",
					GlobalOptionsDialog.SHOW_TOOL_BAR + "=false", GlobalOptionsDialog.SHOW_TRANSFER_STATUS_BAR + "=false").getBytes());

			// Built after the properties file is written; view value 2 gives small icons locally
			// and 1 large icons remotely, as the asserts show.
			SCPClient client = new SCPClient(false);
			assertTrue("local small icons", client.getBoolean(client.find("localViewSmall"), "selected"));
			assertFalse(client.getBoolean(client.find("localViewDetails"), "selected"));
			assertTrue("remote large icons", client.getBoolean(client.find("remoteViewLarge"), "selected"));
			assertFalse("toolbar hidden", client.getBoolean(client.find("Toolbar"), "visible"));
			assertNull("transfer tables hidden", client.find("uploadsTable"));
			assertFalse(client.getBoolean(client.find("mbmViewMiStatusBar"), "selected"));
		} finally {
			// back to the defaults for the tests that follow
			new File(home, ".redbird/redbird.properties").delete();
			GlobalOptionsDialog.loadGlobalProperties();
			System.setProperty("user.home", oldHome);
		}
	}
}
