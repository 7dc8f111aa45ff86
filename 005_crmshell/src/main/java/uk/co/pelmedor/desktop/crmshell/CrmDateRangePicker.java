/*
 * A date range picker with its own style class whose range view is a CrmDateRangeView, created on
 * first request and reused afterwards.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.daterange.DateRangePicker;
import com.dlsc.gemsfx.daterange.DateRangeView;

public class CrmDateRangePicker extends DateRangePicker {

    public CrmDateRangePicker() {
        getStyleClass().add("crm-date-range-picker");
    }

    private CrmDateRangeView dateRangeView;

    @Override
    public DateRangeView getDateRangeView() {
        if (dateRangeView == null) {
            dateRangeView = new CrmDateRangeView();
        }

        return dateRangeView;
    }
}
