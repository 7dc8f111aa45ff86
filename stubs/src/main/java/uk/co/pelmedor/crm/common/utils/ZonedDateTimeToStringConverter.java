// Stand-in for the maker's date-time converter (uk.co.pelmedor.crm.common.utils): ISO-8601 with offset.
package uk.co.pelmedor.crm.common.utils;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class ZonedDateTimeToStringConverter {

    public String convert(ZonedDateTime value) {
        return value == null ? null : DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value);
    }
}
