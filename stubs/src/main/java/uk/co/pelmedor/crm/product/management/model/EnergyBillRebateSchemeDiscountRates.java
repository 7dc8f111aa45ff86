// Stand-in for the maker's product management model of the Energy Bill Rebate Scheme discount rate, with the dates it is in force.
package uk.co.pelmedor.crm.product.management.model;

import java.time.LocalDate;

public class EnergyBillRebateSchemeDiscountRates {
    private String discountRate;
    private LocalDate validFrom;
    private LocalDate validTo;

    public String getDiscountRate() {
        return discountRate;
    }

    public boolean isInForceOn(LocalDate date) {
        return !date.isBefore(validFrom) && (validTo == null || !date.isAfter(validTo));
    }
}
