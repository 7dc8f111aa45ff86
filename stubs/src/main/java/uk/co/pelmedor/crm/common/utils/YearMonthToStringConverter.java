// Stand-in for the maker's year-month converter (uk.co.pelmedor.crm.common.utils): ISO-8601 "yyyy-MM".
package uk.co.pelmedor.crm.common.utils;

import java.time.YearMonth;

public class YearMonthToStringConverter {

    public String convert(YearMonth value) {
        return value == null ? null : value.toString();
    }
}
