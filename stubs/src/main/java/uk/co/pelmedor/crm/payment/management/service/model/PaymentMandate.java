// Stand-in for the maker's PaymentMandate (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

import java.time.ZonedDateTime;
import java.util.Map;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;

public class PaymentMandate {
    private String id;
    private String mandateId;
    private String mandateName;
    private MandateType mandateType;
    private MandateStatus mandateStatus;
    private String customerId;
    private SummarizedAddress billingAddress;
    private Map<String, Object> additionalProperties;
    private ZonedDateTime createdDate;

    public String getId() {
        return id;
    }

    public String getMandateId() {
        return mandateId;
    }

    public String getMandateName() {
        return mandateName;
    }

    public MandateType getMandateType() {
        return mandateType;
    }

    public MandateStatus getMandateStatus() {
        return mandateStatus;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public SummarizedAddress getBillingAddress() {
        return billingAddress;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }
}
