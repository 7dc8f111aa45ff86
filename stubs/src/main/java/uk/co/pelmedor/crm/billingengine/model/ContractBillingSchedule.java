// Stand-in for the maker's ContractBillingSchedule (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.organisation.service.model.ScheduleItem;

public class ContractBillingSchedule {
    private String id;
    private ScheduleItem schedule;
    private ScheduleStatus status;
    private ContractPaymentInfo contractPaymentInfo;
    private ZonedDateTime firstPaymentOn;
    private ZonedDateTime endDate;

    public String getId() {
        return id;
    }

    public ScheduleItem getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleItem schedule) {
        this.schedule = schedule;
    }

    public ScheduleStatus getStatus() {
        return status;
    }

    public void setStatus(ScheduleStatus status) {
        this.status = status;
    }

    public ContractPaymentInfo getContractPaymentInfo() {
        return contractPaymentInfo;
    }

    public void setContractPaymentInfo(ContractPaymentInfo contractPaymentInfo) {
        this.contractPaymentInfo = contractPaymentInfo;
    }

    public ZonedDateTime getFirstPaymentOn() {
        return firstPaymentOn;
    }

    public void setFirstPaymentOn(ZonedDateTime firstPaymentOn) {
        this.firstPaymentOn = firstPaymentOn;
    }

    public void setEndDate(ZonedDateTime endDate) {
        this.endDate = endDate;
    }
}
