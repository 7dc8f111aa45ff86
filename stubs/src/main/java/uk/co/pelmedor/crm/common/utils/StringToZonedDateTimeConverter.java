// Stand-in for the maker's date-time parser (uk.co.pelmedor.crm.common.utils): ISO-8601 text, null when blank.
package uk.co.pelmedor.crm.common.utils;

import java.time.ZonedDateTime;

public class StringToZonedDateTimeConverter {

    public ZonedDateTime convert(String value) {
        return value == null || value.isBlank() ? null : ZonedDateTime.parse(value.trim());
    }
}
