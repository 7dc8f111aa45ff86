// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.TariffLite: a tariff as search results list it.
package uk.co.pelmedor.crm.product.management.model;

public class TariffLite extends Product {
    private CustomerType customerType;
    private RatePlanSummary ratePlanSummary;

    public CustomerType getCustomerType() {
        return customerType;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType = customerType;
    }

    public RatePlanSummary getRatePlanSummary() {
        return ratePlanSummary;
    }
}
