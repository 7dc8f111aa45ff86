// Stand-in for the maker's common part of consumption estimates (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import java.time.ZonedDateTime;

public class BaseEacData {

    private String mprn;
    private String registerId;
    private ZonedDateTime effectiveFromSettlementDate;
    private ZonedDateTime createdDate;

    public String getMprn() {
        return mprn;
    }

    public String getRegisterId() {
        return registerId;
    }

    public ZonedDateTime getEffectiveFromSettlementDate() {
        return effectiveFromSettlementDate;
    }

    public void setEffectiveFromSettlementDate(ZonedDateTime effectiveFromSettlementDate) {
        this.effectiveFromSettlementDate = effectiveFromSettlementDate;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }
}
