package com.evveno.browser;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;
import ui.ResourceLoader;

public class IconRegistryTest {

    /** An ext.csv (next to this class) with an empty line and a line of commas still loads. */
    @Test
    public void linesWithoutAnExtensionAreSkipped() throws Exception {
        Class previous = ResourceLoader.resourceClass;
        ResourceLoader.resourceClass = IconRegistryTest.class;
        try {
            Hashtable entries = IconRegistry.getEntries();
            assertNotNull(entries);
            assertEquals(1, entries.size());
            assertEquals("Text Document", ((IconEntry) entries.get("txt")).getDescription());
        } finally {
            ResourceLoader.resourceClass = previous;
        }
    }
}
