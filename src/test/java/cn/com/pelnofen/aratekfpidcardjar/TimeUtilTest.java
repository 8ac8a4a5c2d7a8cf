/*
 * Pins the date helpers of TimeUtil to known values. getNaDate is checked on counts of 100 ns
 * since 1601 built in UTC, and getBetweenDate on a range crossing a month end. The parse and
 * format round trip of 14-digit second strings is also checked. The expected strings show the
 * formats: getNaDate gives year-month-day with month and day unpadded, while TIME_FORMAT_DATE pads
 * to yyyy-MM-dd.
 */
package cn.com.pelnofen.aratekfpidcardjar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilTest {

	// naCount of the given instant of the current year.
	private static String naCount(int month, int day, int hour) {
		// Takes the year from TimeUtil.getYear, so the current-year cases follow the clock.
		return naCount(Integer.parseInt(TimeUtil.getYear()), month, day, hour);
	}

	// 100-ns units since 1601-01-01 UTC of the given instant.
	private static String naCount(int year, int month, int day, int hour) {
		// clear() drops the current time and fields, and month - 1 suits the zero-based months of
		// Calendar. The 11644473600000 ms from 1601-01-01 to 1970-01-01 is added, and multiplying
		// by 10000 turns ms into 100-ns units. For example, 1970-01-01 00:00 gives
		// 116444736000000000.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, 0);
		return String.valueOf((c.getTimeInMillis() + 11644473600000L) * 10000);
	}

	@Test
	public void getNaDateGivesTheCalendarDate() {
		String year = TimeUtil.getYear() + "-";
		// The cases cover month ends, February 28, both halves of the year, a midnight instant,
		// and the other years 2020, 2024 and 2036.
		assertEquals(year + "1-15", TimeUtil.getNaDate(naCount(1, 15, 12)));
		assertEquals(year + "1-31", TimeUtil.getNaDate(naCount(1, 31, 12)));
		assertEquals(year + "2-28", TimeUtil.getNaDate(naCount(2, 28, 12)));
		assertEquals(year + "6-15", TimeUtil.getNaDate(naCount(6, 15, 12)));
		assertEquals(year + "7-15", TimeUtil.getNaDate(naCount(7, 15, 12)));
		assertEquals(year + "5-10", TimeUtil.getNaDate(naCount(5, 10, 0)));
		assertEquals("2020-6-15", TimeUtil.getNaDate(naCount(2020, 6, 15, 12)));
		assertEquals("2024-12-31", TimeUtil.getNaDate(naCount(2024, 12, 31, 12)));
		assertEquals("2036-3-1", TimeUtil.getNaDate(naCount(2036, 3, 1, 12)));
	}

	@Test
	public void getBetweenDateIncludesBothEndsAcrossMonthEnd() throws Exception {
		// Both ends are included: 30 and 31 January plus 1 and 2 February make 4 entries, and the
		// first and last match the bounds.
		List<Calendar> days = TimeUtil.getBetweenDate("2026-01-30", "2026-02-02");
		assertEquals(4, days.size());
		assertEquals("2026-01-30", TimeUtil.getTimeString(days.get(0).getTime(), TimeUtil.TIME_FORMAT_DATE));
		assertEquals("2026-02-02", TimeUtil.getTimeString(days.get(3).getTime(), TimeUtil.TIME_FORMAT_DATE));
	}

	@Test
	public void getStringAndGetDateParseSecondStrings() throws Exception {
		// A yyyyMMddHHmmss string is reformatted with the default pattern or with
		// TIME_FORMAT_DATE. Passing it through getDate and then getTimeString returns it
		// unchanged.
		assertEquals("2026-12-16 14:30:05", TimeUtil.getString("20261216143005"));
		assertEquals("2026-12-16", TimeUtil.getString("20261216143005", TimeUtil.TIME_FORMAT_DATE));
		assertEquals("20261216143005", TimeUtil.getTimeString(TimeUtil.getDate("20261216143005")));
	}
}
