// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.Tariff: what electricity and gas tariffs share.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.List;

public class Tariff extends TariffLite {
    private TariffType tariffType;
    private List<BillingFrequency> billingFrequencies = new ArrayList<>();
    private Double exitFees;

    public TariffType getTariffType() {
        return tariffType;
    }

    public void setTariffType(TariffType tariffType) {
        this.tariffType = tariffType;
    }

    public List<BillingFrequency> getBillingFrequencies() {
        return billingFrequencies;
    }

    public void setBillingFrequencies(List<BillingFrequency> billingFrequencies) {
        this.billingFrequencies = billingFrequencies;
    }

    public Double getExitFees() {
        return exitFees;
    }

    public void setExitFees(Double exitFees) {
        this.exitFees = exitFees;
    }
}
