// Stand-in for the maker's BillingGroup (uk.co.pelmedor.crm.billingengine.model.grouped).
package uk.co.pelmedor.crm.billingengine.model.grouped;

import java.util.EnumMap;
import java.util.List;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.ContractBillingSchedule;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.user.management.service.model.Contact;

public class BillingGroup {
    private String id;
    private String name;
    private String customerId;
    private String companyName;
    private String companyRegistrationNumber;
    private SummarizedAddress billingAddress;
    private Contact billingContact;
    private ContractBillingSchedule billingSchedule;
    private List<BillingGroupContract> contracts;
    private EnumMap<MandateUsageMode, List<BillingGroupPaymentMandate>> paymentMandates;
    private List<String> thirdPartyEmailAddressesForBilling;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyRegistrationNumber() {
        return companyRegistrationNumber;
    }

    public SummarizedAddress getBillingAddress() {
        return billingAddress;
    }

    public Contact getBillingContact() {
        return billingContact;
    }

    public ContractBillingSchedule getBillingSchedule() {
        return billingSchedule;
    }

    public void setBillingSchedule(ContractBillingSchedule billingSchedule) {
        this.billingSchedule = billingSchedule;
    }

    public List<BillingGroupContract> getContracts() {
        return contracts;
    }

    public EnumMap<MandateUsageMode, List<BillingGroupPaymentMandate>> getPaymentMandates() {
        return paymentMandates;
    }

    public List<String> getThirdPartyEmailAddressesForBilling() {
        return thirdPartyEmailAddressesForBilling;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BillingGroup other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
