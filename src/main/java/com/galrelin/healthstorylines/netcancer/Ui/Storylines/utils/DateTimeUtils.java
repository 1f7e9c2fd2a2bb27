package com.galrelin.healthstorylines.netcancer.Ui.Storylines.utils;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility class dealing with dates
 */
public final class DateTimeUtils {

	private static final String GMT_ID = "GMT";

	/**
	 * Returns the today datetime in the device locale time zone.
	 * 
	 * @return the today datetime
	 */
	public static DateTime getTodayDateTime() {

		return DateTime.today(TimeZone.getDefault());
	}

	/**
	 * Returns the current datetime in the device locale time zone.
	 * 
	 * @return the today datetime
	 */
	public static DateTime getCurrentDateTime() {
		DateTime now = DateTime.now(TimeZone.getDefault());
		return now.minus(0, 0, 0, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
	}

	/**
	 * Parse a date string of the form yyyy-MM-ddTHH:mm:ss[.SSS](Z|+hh:mm|-hh:mm).
	 * 
	 * @param date
	 *            date string to parse
	 * @return the corresponding Date object
	 * @throws IllegalArgumentException
	 *             - if the date cannot be parsed
	 */
	public static Date parse(String date) {
		try {
			int offset = 0;

			// extract year
			int year = parseInt(date, offset, offset += 4);
			checkOffset(date, offset, '-');

			// extract month
			int month = parseInt(date, offset += 1, offset += 2);
			checkOffset(date, offset, '-');

			// extract day
			int day = parseInt(date, offset += 1, offset += 2);
			checkOffset(date, offset, 'T');

			// extract hours, minutes, seconds and milliseconds
			int hour = parseInt(date, offset += 1, offset += 2);
			checkOffset(date, offset, ':');
			int minutes = parseInt(date, offset += 1, offset += 2);
			checkOffset(date, offset, ':');
			int seconds = parseInt(date, offset += 1, offset += 2);

			// milliseconds can be optional in the format
			int milliseconds = 0;
			// A string that ends right after the seconds throws here. The time zone part is
			// required, and the error is reported as IllegalArgumentException.
			char c = date.charAt(offset);
			if (c == '.') {
				checkOffset(date, offset, '.');
				milliseconds = parseInt(date, offset += 1, offset += 3);
			}

			// extract timezone
			String timezoneId;
			c = date.charAt(offset);
			switch (c) {
			case 'Z':
				timezoneId = GMT_ID;
				break;
			case '+':
			case '-':
				// The signed offset is copied as written, e.g. "+02:00" becomes "GMT+02:00".
				timezoneId = GMT_ID + date.substring(offset);
				break;
			default:
				throw new IndexOutOfBoundsException(
						"Invalid time zone indicator " + c);
			}
			TimeZone timezone = TimeZone.getTimeZone(timezoneId);
			// getTimeZone falls back to GMT for IDs it cannot read and normalizes the custom ones.
			// An ID that differs from the one requested means the offset was not accepted as
			// written.
			if (!timezone.getID().equals(timezoneId)) {
				throw new IndexOutOfBoundsException();
			}

			// initialize a Gregorian calendar using parsed values
			Calendar calendar = new GregorianCalendar(timezone);
			// Non-lenient, so out-of-range fields such as month 13 or 31 April throw at getTime()
			// instead of rolling over.
			calendar.setLenient(false);
			calendar.set(Calendar.YEAR, year);
			// Calendar months are zero-based: "03" becomes 2.
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minutes);
			calendar.set(Calendar.SECOND, seconds);
			calendar.set(Calendar.MILLISECOND, milliseconds);
			return calendar.getTime();
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException(
					"Failed to parse date ["
							+ (date == null ? null : ("\"" + date + "'"))
							+ "]: " + e.getMessage(), e);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
					"Failed to parse date ["
							+ (date == null ? null : ("\"" + date + "'"))
							+ "]: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(
					"Failed to parse date ["
							+ (date == null ? null : ("\"" + date + "'"))
							+ "]: " + e.getMessage(), e);
		}
	}

	private static int parseInt(String s, int beginIndex, int endIndex)
			throws NumberFormatException {
		// An empty range (begin == end) passes and yields 0.
		if (beginIndex < 0 || endIndex > s.length() || beginIndex > endIndex) {
			throw new NumberFormatException(s);
		}
		// use same logic as in Integer.parseInt() but less generic we're not
		// supporting negative values
		int i = beginIndex;
		int result = 0;
		int digit;
		if (i < endIndex) {
			digit = Character.digit(s.charAt(i++), 10);
			if (digit < 0) {
				throw new NumberFormatException("Invalid number: " + s);
			}
			// Digits are accumulated as a negative value and negated at the end: "123" gives -1,
			// -12, -123, then 123.
			result = -digit;
		}
		while (i < endIndex) {
			digit = Character.digit(s.charAt(i++), 10);
			if (digit < 0) {
				throw new NumberFormatException("Invalid number: " + s);
			}
			result *= 10;
			result -= digit;
		}
		return -result;
	}

	private static void checkOffset(String value, int offset, char expected)
			throws IndexOutOfBoundsException {
		// A past-the-end offset and a wrong character both raise IndexOutOfBoundsException, which
		// parse() reports as IllegalArgumentException.
		char found = value.charAt(offset);
		if (found != expected) {
			throw new IndexOutOfBoundsException("Expected '" + expected
					+ "' character but found '" + found + "'");
		}
	}

	/**
	 * Orders a from and to dates so that the earlier one comes first. If the
	 * to date is after the from date they are kept as given, else they are
	 * swapped.
	 * 
	 * @param fromDate
	 *            #1 date
	 * @param toDate
	 *            #2 date
	 * @return dates array (ordered from oldest to newest)
	 */
	public static DateTime[] orderDateRange(DateTime fromDate, DateTime toDate) {
		DateTime[] orderedDates;
		// Equal dates take the else branch.
		if (toDate.gt(fromDate)) {
			orderedDates = new DateTime[] { fromDate, toDate };
		} else {
			orderedDates = new DateTime[] { toDate, fromDate };
		}
		return orderedDates;
	}

	/**
	 * Formats a datetime for SQL
	 * 
	 * @param datetime
	 *            the datetime to format
	 * @return SQL formatted datetime
	 */
	public static String dateTimeSqlFormat(DateTime datetime) {
		return datetime.format("YYYY-MM-DD");
	}

}
