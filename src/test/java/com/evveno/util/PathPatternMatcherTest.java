/*
 * Checks that matchPattern's star matches within a name, that matchPath's single star stays in one
 * segment, and that a double star spans any number of segments, even none.
 */
package com.evveno.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PathPatternMatcherTest {
    @Test
    public void matchesWildcardsAndDoubleStar() {
        assertTrue(PathPatternMatcher.matchPattern("*.txt", "notes.txt"));
        assertFalse(PathPatternMatcher.matchPattern("*.txt", "notes.bin"));
        assertTrue(PathPatternMatcher.matchPath("**/b/*.c", "a/x/b/y.c"));
        assertFalse(PathPatternMatcher.matchPath("a/*.c", "a/b/y.c"));
        assertFalse(PathPatternMatcher.matchPath("a/*.c", "a"));
        assertTrue(PathPatternMatcher.matchPath("a/**", "a"));
    }
}
