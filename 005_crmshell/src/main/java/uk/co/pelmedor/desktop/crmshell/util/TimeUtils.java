package uk.co.pelmedor.desktop.crmshell.util;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Utility class for time-related operations.
 */
public class TimeUtils {

	/**
	 * Constant for the UK (London) zone ID.
	 */
	public static final ZoneId LONDON_ZONE_ID = ZoneId.of("Europe/London");

	private TimeUtils() {
		// Prevent instantiation
	}

	/**
	 * Nested utility class for UK time operations.
	 */
	public static class LondonTime {

		public static ZonedDateTime now() {
			return ZonedDateTime.now(LONDON_ZONE_ID);
		}

		public static ZonedDateTime startOfDay(LocalDate date) {
			// Midnight may not exist on a DST change day; the zone rules then move it forward.
			return ZonedDateTime.of(date, LocalTime.MIN, LONDON_ZONE_ID);
		}

		public static ZonedDateTime noon(LocalDate date) {
			return ZonedDateTime.of(date, LocalTime.NOON, LONDON_ZONE_ID);
		}

		public static ZonedDateTime endOfDay(LocalDate date) {
			// LocalTime.MAX is one nanosecond before midnight, so this is an inclusive upper bound
			// for the day.
			return ZonedDateTime.of(date, LocalTime.MAX, LONDON_ZONE_ID);
		}

		/**
		 * Get the current time on the specified date.
		 *
		 * @param date date
		 * @return the current time on the specified date
		 */
		public static ZonedDateTime currentOnDate(LocalDate date) {
			// Combines today's London clock time with the given date, so the time of day always
			// comes from the current moment.
			return ZonedDateTime.of(date, LocalTime.now(LONDON_ZONE_ID), LONDON_ZONE_ID);
		}

		public static ZonedDateTime of(LocalDate date, LocalTime time) {
			return ZonedDateTime.of(date, time, LONDON_ZONE_ID);
		}

		public static ZonedDateTime ofInstant(Instant instant) {
			return ZonedDateTime.ofInstant(instant, LONDON_ZONE_ID);
		}

		/**
		 * Get the current date in the UK time zone.
		 *
		 * @return the current date in the UK time zone
		 */
		public static LocalDate currentLocalDate() {
			return LocalDate.now(LONDON_ZONE_ID);
		}

		/**
		 * Get the current date and time in the UK time zone.
		 *
		 * @return the current date and time in the UK time zone
		 */
		public static LocalDateTime currentLocalDateTime() {
			return LocalDateTime.now(LONDON_ZONE_ID);
		}

		/**
		 * Get the current time in milliseconds in the UK time zone.
		 *
		 * @return the current time in milliseconds in the UK time zone
		 */
		public static long currentTimeMillis() {
			// The zone round-trip cancels out, so this is plain epoch milliseconds, the same value
			// in every zone; only a DST gap or overlap could shift it.
			LocalDateTime londonTime = currentLocalDateTime();
			ZonedDateTime londonZonedDateTime = londonTime.atZone(LONDON_ZONE_ID);
			return londonZonedDateTime.toInstant().toEpochMilli();
		}

		/**
		 * Get the current time in the UK time zone.
		 *
		 * @return the current time in the UK time zone
		 */
		public static LocalTime currentLocalTime() {
			return LocalTime.now(LONDON_ZONE_ID);
		}

		/**
		 * Convert an OffsetDateTime to a LocalDate in the UK time zone.
		 *
		 * @param offsetDateTime the OffsetDateTime to convert
		 * @return the LocalDate in the UK time zone
		 */
		public static LocalDate offsetDateTimeToLocalDateTime(OffsetDateTime offsetDateTime) {
			// Despite the name this returns only the London calendar date of the same instant,
			// which can differ from the offset's own date near midnight.
			ZonedDateTime londonZonedDateTime = offsetDateTime.atZoneSameInstant(LONDON_ZONE_ID);
			return londonZonedDateTime.toLocalDate();
		}

		/**
		 * Get the current OffsetDateTime in the UK time zone.
		 *
		 * @return the current OffsetDateTime in the UK time zone
		 */
		public static OffsetDateTime currentOffsetDateTime() {
			return OffsetDateTime.now(LONDON_ZONE_ID);
		}
	}

	/**
	 * Calculate the number of seconds since the past UK time.
	 *
	 * @param pastTime the past LocalDateTime to calculate from
	 * @return the number of seconds since the past UK time
	 */
	public static long secondsSince(LocalDateTime pastTime) {
		// The local time is read as London wall-clock time; in a DST gap it is shifted forward,
		// and in an overlap the earlier offset is used.
		ZonedDateTime pastTimeInUK = ZonedDateTime.of(pastTime, LONDON_ZONE_ID);
		return secondsSince(pastTimeInUK);
	}

	/**
	 * Calculate the number of seconds since the past UK time.
	 *
	 * @param pastTime the past ZonedDateTime to calculate from
	 * @return the number of seconds since the past UK time
	 */
	public static long secondsSince(ZonedDateTime pastTime) {
		ZonedDateTime now = ZonedDateTime.now(LONDON_ZONE_ID);
		// getSeconds floors the duration, and the result is negative when pastTime lies in the
		// future.
		return Duration.between(pastTime, now).getSeconds();
	}

	/*
	 * Format the given number of seconds into a human-readable string.
	 *
	 * @param secondsAgo the number of seconds
	 * @return a string describing how long ago the event occurred
	 */
	public static String formatTimeAgo(long secondsAgo) {
		// Buckets truncate by integer division, so 119 seconds gives "1 minute ago". Negative
		// input (a future time) falls into this first branch unchanged.
		if (secondsAgo < 60) {
			return secondsAgo == 1 ? "1 second ago" : secondsAgo + " seconds ago";
		} else if (secondsAgo < 3600) {
			long minutes = secondsAgo / 60;
			return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
		} else if (secondsAgo < 86400) {
			long hours = secondsAgo / 3600;
			return hours + (hours == 1 ? " hour ago" : " hours ago");
		} else if (secondsAgo < 30 * 86400) { // Approximate a month as 30 days
			long days = secondsAgo / 86400;
			return days + (days == 1 ? " day ago" : " days ago");
		} else {
			// A month is taken as 30 days and a year as 12 such months (360 days), so 365 days
			// gives "1 year ago" and 359 days gives "11 months ago".
			long months = secondsAgo / (30 * 86400);
			if (months >= 12) {
				long years = months / 12;
				return years + (years == 1 ? " year ago" : " years ago");
			} else {
				return months + (months == 1 ? " month ago" : " months ago");
			}
		}
	}
}
