/*
 * Provides shared java.time formatters, grouped by what they print: time only, date only, or date
 * and time. Every formatter uses UK locale conventions and the Europe/London zone, so callers
 * format values the same way without building formatters themselves.
 */
package uk.co.pelmedor.desktop.shell.util;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

public final class DateTimeFormatters {

    private DateTimeFormatters() {

    }

    /**
     * Attached to every formatter below through withZone, which lets them format an Instant by
     * converting it to London local time, including daylight saving shifts.
     */
    public static final ZoneId LONDON_ZONE_ID = ZoneId.of("Europe/London");

    public static class Time {
        /**
         * DateTimeFormatter is immutable and thread-safe, so these static instances can be shared
         * across threads; SHORT omits seconds, MEDIUM below includes them.
         */
        public static final DateTimeFormatter SHORT_FORMATTER = DateTimeFormatter
            .ofLocalizedTime(FormatStyle.SHORT)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
        public static final DateTimeFormatter MEDIUM_FORMATTER = DateTimeFormatter
            .ofLocalizedTime(FormatStyle.MEDIUM)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
    }

    public static class Date {
        public static final DateTimeFormatter SHORT_FORMATTER = DateTimeFormatter
            .ofLocalizedDate(FormatStyle.SHORT)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
        public static final DateTimeFormatter MEDIUM_FORMATTER = DateTimeFormatter
            .ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
        public static final DateTimeFormatter LONG_FORMATTER = DateTimeFormatter
            .ofLocalizedDate(FormatStyle.LONG)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
        /**
         * FULL goes beyond LONG by adding the weekday name.
         */
        public static final DateTimeFormatter FULL_FORMATTER = DateTimeFormatter
            .ofLocalizedDate(FormatStyle.FULL)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
    }

    /**
     * These need both date and time fields, so formatting a LocalDate fails, while a ZonedDateTime
     * or an Instant works.
     */
    public static class DateTime {
        public static final DateTimeFormatter SHORT_FORMATTER = DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.SHORT)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
        public static final DateTimeFormatter MEDIUM_FORMATTER = DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withLocale(Locale.UK)
            .withZone(LONDON_ZONE_ID);
    }
}
