// Stand-in for the maker's RecentMeter (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.OffsetDateTime;

public class RecentMeter {
    private OffsetDateTime dateAndTime;
    private boolean electricityMeter;
    private String mprn;

    public OffsetDateTime getDateAndTime() {
        return dateAndTime;
    }

    public boolean isElectricityMeter() {
        return electricityMeter;
    }

    public String getMprn() {
        return mprn;
    }
}
