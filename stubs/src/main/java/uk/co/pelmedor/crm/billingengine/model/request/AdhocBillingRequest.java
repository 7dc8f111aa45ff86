// Stand-in for the maker's AdhocBillingRequest (uk.co.pelmedor.crm.billingengine.model.request).
package uk.co.pelmedor.crm.billingengine.model.request;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;

public class AdhocBillingRequest {
    private BillingGroup billingGroup;
    private RequestType requestType;
    private boolean autoCommit;
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;
    private ZonedDateTime submissionDate;

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup = billingGroup;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public void setStartDate(ZonedDateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(ZonedDateTime endDate) {
        this.endDate = endDate;
    }

    public void setSubmissionDate(ZonedDateTime submissionDate) {
        this.submissionDate = submissionDate;
    }
}
