// Stand-in for the maker's ElectricityTariffPCDInfo (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.LocalDate;

import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.RatePlanSummary;

public class ElectricityTariffPCDInfo {
    private String pcdId;
    private String pcdName;
    private CustomerType customerType;
    private LocalDate createdOn;
    private LocalDate salesStartDate;
    private LocalDate salesEndDate;
    private RatePlanSummary ratePlanSummary;

    public String getPcdId() {
        return pcdId;
    }

    public String getPcdName() {
        return pcdName;
    }

    public CustomerType getCustomerType() {
        return customerType;
    }

    public LocalDate getCreatedOn() {
        return createdOn;
    }

    public LocalDate getSalesStartDate() {
        return salesStartDate;
    }

    public LocalDate getSalesEndDate() {
        return salesEndDate;
    }

    public RatePlanSummary getRatePlanSummary() {
        return ratePlanSummary;
    }
}
