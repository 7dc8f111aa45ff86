// Stand-in for the maker's model GasConsumption (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class GasConsumption {

    private String amountCharged;
    private String amountUsed;
    private String yearMonth;
    private String customerId;

    public String getAmountCharged() {
        return amountCharged;
    }

    public String getAmountUsed() {
        return amountUsed;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public String getCustomerId() {
        return customerId;
    }
}
