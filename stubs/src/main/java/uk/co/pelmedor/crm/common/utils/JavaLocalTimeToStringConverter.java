// Stand-in for the maker's time-of-day converter (uk.co.pelmedor.crm.common.utils): ISO-8601 "HH:mm[:ss]".
package uk.co.pelmedor.crm.common.utils;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class JavaLocalTimeToStringConverter {

    public String convert(LocalTime value) {
        return value == null ? null : DateTimeFormatter.ISO_LOCAL_TIME.format(value);
    }
}
