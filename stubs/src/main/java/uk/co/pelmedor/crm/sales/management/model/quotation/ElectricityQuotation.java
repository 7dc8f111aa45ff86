// Stand-in for the maker's ElectricityQuotation model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import java.util.ArrayList;
import java.util.List;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.user.management.service.model.Customer;

public class ElectricityQuotation extends Quotation {
    private String description;
    private State state;
    private ValidityPeriod validityPeriod;
    private ContractLength contractLength;
    private ElectricityMeter meter;
    private String mprn;
    private String profileClass;
    private CustomerType customerType;
    private Double eac;
    private Double kva;
    private BrokerAgent brokerAgent;
    private ElectricityRatePlan ratePlan;
    private Customer customer;
    private String quotationPdfUrl;
    private List<BackingDataFile> backingDataFiles = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public ValidityPeriod getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(ValidityPeriod validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public ContractLength getContractLength() {
        return contractLength;
    }

    public void setContractLength(ContractLength contractLength) {
        this.contractLength = contractLength;
    }

    public ElectricityMeter getMeter() {
        return meter;
    }

    public void setMeter(ElectricityMeter meter) {
        this.meter = meter;
    }

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }

    public String getProfileClass() {
        return profileClass;
    }

    public void setProfileClass(String profileClass) {
        this.profileClass = profileClass;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType = customerType;
    }

    public void setEac(Double eac) {
        this.eac = eac;
    }

    public void setKva(Double kva) {
        this.kva = kva;
    }

    public BrokerAgent getBrokerAgent() {
        return brokerAgent;
    }

    public void setBrokerAgent(BrokerAgent brokerAgent) {
        this.brokerAgent = brokerAgent;
    }

    public ElectricityRatePlan getRatePlan() {
        return ratePlan;
    }

    public void setRatePlan(ElectricityRatePlan ratePlan) {
        this.ratePlan = ratePlan;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setQuotationPdfUrl(String quotationPdfUrl) {
        this.quotationPdfUrl = quotationPdfUrl;
    }

    public List<BackingDataFile> getBackingDataFiles() {
        return backingDataFiles;
    }
}
