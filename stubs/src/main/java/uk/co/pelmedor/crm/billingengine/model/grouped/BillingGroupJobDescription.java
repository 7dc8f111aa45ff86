// Stand-in for the maker's BillingGroupJobDescription (uk.co.pelmedor.crm.billingengine.model.grouped).
package uk.co.pelmedor.crm.billingengine.model.grouped;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.billingengine.model.BillType;
import uk.co.pelmedor.crm.billingengine.model.request.RequestType;

public class BillingGroupJobDescription {
    private String id;
    private ZonedDateTime createdDate;
    private String createdByUserLogin;
    private BillType billType;
    private RequestType requestType;
    private BillingJobStatus billingJobStatus;

    public String getId() {
        return id;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public String getCreatedByUserLogin() {
        return createdByUserLogin;
    }

    public BillType getBillType() {
        return billType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public BillingJobStatus getBillingJobStatus() {
        return billingJobStatus;
    }
}
