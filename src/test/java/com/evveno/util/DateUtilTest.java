package com.evveno.util;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {

    /** Strict parsing takes back what formatDateTime writes, with a one- or two-digit hour. */
    @Test
    public void strictParseReadsFormattedDateTimes() {
        Date morning = new GregorianCalendar(2024, 0, 15, 9, 5, 7).getTime();
        Date evening = new GregorianCalendar(2024, 0, 15, 22, 5, 7).getTime();
        assertEquals(morning, DateUtil.parseDateTime(DateUtil.formatDateTime(morning), true));
        assertEquals(evening, DateUtil.parseDateTime(DateUtil.formatDateTime(evening), true));
    }

    @Test
    public void isInPastTellsPastFromFuture() {
        assertTrue(DateUtil.isInPast("01/26/1957"));
        assertFalse(DateUtil.isInPast("01/26/2057"));
    }

    /** A date strict parsing rejects (single-digit month) compares as false instead of throwing. */
    @Test
    public void unparseableDatesCompareFalse() {
        assertFalse(DateUtil.isInPast("1/26/1957"));
        assertFalse(DateUtil.isBefore("1/26/1957", "01/26/2057"));
    }
}
