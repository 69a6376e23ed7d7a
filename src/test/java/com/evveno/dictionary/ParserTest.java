package com.evveno.dictionary;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class ParserTest {

    /** With detection on, text without a byte order mark is read two bytes a character from the start. */
    @Test
    public void doubleByteTextWithoutAMarkStaysInStep() {
        FileCharScanner in = new FileCharScanner(new ByteArrayInputStream(new byte[] {'A', 0, 'B', 0}), true);
        assertTrue(in.readChar());
        assertEquals('A', in.currentChar);
        assertTrue(in.readChar());
        assertEquals('B', in.currentChar);
    }

    /**
     * Rule 0 takes 5 into rule 1 and resumes on 7; greedy rule 1 has 7 only as an ENTER entry. After
     * the unexpected 9, recovery must pop back to rule 0 on the 7 instead of re-entering failure on it.
     */
    @Test
    public void recoveryPopsPastAnEnterEntry() throws Exception {
        IndexReader tables = new IndexReader();
        tables.sections = new ParseRule[] {
            new ParseRule(new int[] {2, 0, 0, 0, 1, 5, 1, 0, 1, 7, 0, 0, 1}, 0),
            new ParseRule(new int[] {1, 0, 0, 0, 1, 7, 0, 1, 1}, 0)};
        Iterator<Integer> types = Arrays.asList(5, 9, 7).iterator();
        Parser parser = new Parser(tables, new Lexer(null, null) {
            public Token nextToken() {
                return types.hasNext() ? new Token("t", types.next()) : null;
            }
        });
        Object[] stopped = new Object[1];
        Thread run = new Thread(() -> stopped[0] = parser.parse());
        run.setDaemon(true);
        run.start();
        run.join(5000);
        assertFalse("parse loops on the recovered token", run.isAlive());
        assertEquals(Boolean.TRUE, stopped[0]);
        assertTrue(parser.hasMatched());
    }
}
