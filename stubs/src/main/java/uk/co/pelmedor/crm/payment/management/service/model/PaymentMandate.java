// Stand-in for the maker's PaymentMandate (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

import java.time.ZonedDateTime;
import java.util.Map;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;

/**
 * Two mandates are equal when they are the same object or share a non-null id; with no id, the
 * hash is the identity hash. Id, mandate id, type and status have getters but no setters.
 */
public class PaymentMandate {
    private String id;
    private String mandateId;
    private String mandateName;
    private MandateType mandateType;
    private MandateStatus mandateStatus;
    private MandateUsageMode usageMode;
    private String customerId;
    private SummarizedAddress billingAddress;
    private boolean useSupplyAddress;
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

    public void setMandateName(String mandateName) {
        this.mandateName = mandateName;
    }

    public MandateType getMandateType() {
        return mandateType;
    }

    public MandateStatus getMandateStatus() {
        return mandateStatus;
    }

    public MandateUsageMode getUsageMode() {
        return usageMode;
    }

    public void setUsageMode(MandateUsageMode usageMode) {
        this.usageMode = usageMode;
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

    public void setBillingAddress(SummarizedAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public boolean isUseSupplyAddress() {
        return useSupplyAddress;
    }

    public void setUseSupplyAddress(boolean useSupplyAddress) {
        this.useSupplyAddress = useSupplyAddress;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PaymentMandate other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
