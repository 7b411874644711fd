/*
 * Checks DateUtils: its formats, validation, loose date stamps, ranges and day arithmetic. Tracer
 * dates are dd-MM-yyyy and times HH:mm:ss:SSS, and a value parsed from them prints back unchanged.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

	@Test
	void tracerAndApplicationFormatsRoundTrip() throws Exception {
		Date date = DateUtils.parseTracerDateTime("05-03-2024 14:07:09:123");
		assertEquals("05-03-2024", DateUtils.getTracerDate(date));
		assertEquals("14:07:09:123", DateUtils.getTracerTime(date));
		assertEquals("05-03-2024", DateUtils.getApplicationDate(date));
		// The application time is expected on a 12-hour clock, so 14:07:09:123 becomes
		// 02-07-09-123.
		assertEquals("02-07-09-123", DateUtils.getApplicationTime(date));
		assertEquals(DateUtils.parseTracerDate("05-03-2024"), DateUtils.parseApplicationDate("05-03-2024"));
		// Replaces only the time; the day stays 05-03-2024.
		assertEquals("05-03-2024 08:30:00:000", DateUtils.getTracerDateTime(DateUtils.putHourToDate(date, "08:30:00:000")));
		// An hour that does not fit the format leaves the date unchanged.
		assertEquals(date, DateUtils.putHourToDate(date, "8h"));
	}

	@Test
	void validationNeedsTheExactPaddedForm() {
		assertTrue(DateUtils.isValidTracerDate("29-02-2024"));
		assertFalse(DateUtils.isValidTracerDate("29-02-2023"));
		// Day and month must have two digits, so 1-1-2024 fails.
		assertFalse(DateUtils.isValidTracerDate("1-1-2024"));
		assertFalse(DateUtils.isValidTracerDate("2024-01-01"));
		assertTrue(DateUtils.isValidTracerTime("23:59:59:999"));
		assertFalse(DateUtils.isValidTracerTime("24:00:00:000"));
		assertTrue(DateUtils.isValidApplicationDate("31-12-2024"));
		assertFalse(DateUtils.isValidApplicationTime("noon"));
	}

	@Test
	void stampsAndRangesAreBuiltFromLooseDates() {
		// Day 32 of January rolls over to 1 February, the two-digit year becomes 2024, and the
		// stamp has no padding.
		assertEquals("1-2-2024", DateUtils.stringToDateStamp("32/1/24"));
		assertEquals("", DateUtils.stringToDateStamp("1-2"));
		assertEquals("", DateUtils.stringToDateStamp("a/b/c"));
		Vector range = DateUtils.stringToDateStampRange("28/2/2024", "2-3-2024");
		// Both ends are included: 28-02, 29-02, 01-03 and 02-03 of 2024, in padded form.
		assertEquals(4, range.size());
		assertEquals("29-02-2024", range.get(1));
		assertEquals(0, DateUtils.stringToDateStampRange("bad", "2-3-2024").size());
		assertEquals(3, DateUtils.getDateRange("", "", "2").size());
		assertNull(DateUtils.reverseFileDateStamp("diary().dia"));
		// The last date in parentheses is used, 6-4-2024, not the first.
		assertEquals("06-04-2024", DateUtils.getTracerDate(DateUtils.reverseFileDateStamp("trace(1-1-2000)x(6-4-2024).trc")));
		assertEquals("05-03-2024", DateUtils.dateStampToApplicationDate("5-3-24"));
		assertEquals("", DateUtils.dateStampToApplicationDate("5-3"));
	}

	@Test
	void dayArithmeticAndComparisons() throws Exception {
		Date start = DateUtils.parseTracerDateTime("30-12-2023 23:00:00:000");
		Date end = DateUtils.addDaysToDate(start, 3);
		// Adding three days from 30-12-2023 crosses into the next year.
		assertEquals("02-01-2024", DateUtils.getTracerDate(end));
		assertEquals(start, DateUtils.deductDaysToDate(end, 3));
		assertEquals(3, DateUtils.daysDifference(end, start));
		// The start lies one day before the second date, so the result is -1, though the two are
		// 24.5 hours apart.
		assertEquals(-1, DateUtils.daysDifference(start, DateUtils.parseTracerDateTime("31-12-2023 23:30:00:000")));
		assertEquals(-1, DateUtils.compareDate(start, end));
		// compareDate looks at the day only, so 23:00 and 01:00 of the same day compare equal.
		assertEquals(0, DateUtils.compareDate(start, DateUtils.parseTracerDateTime("30-12-2023 01:00:00:000")));
		// compareTime looks at the time of day only, so 23:00 counts as later than 08:00 of the
		// next day.
		assertEquals(1, DateUtils.compareTime(start, DateUtils.parseTracerDateTime("31-12-2023 08:00:00:000")));
	}
}
