// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge: the transmission network charges in a region.
package uk.co.pelmedor.crm.product.management.model;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;

public class TransmissionNetworkCharge {
    public static final TransmissionNetworkCharge DUMMY = new TransmissionNetworkCharge();

    private ElectricityDistributionRegion region;
    private NetworkChargeStatus networkChargeStatus;
    private Double demandHalfHourlyTariffPerKw;
    private Double demandNonHalfHourlyTariffPerKwh;
    private Double embeddedExportTariffPerKwh;

    public ElectricityDistributionRegion getRegion() {
        return region;
    }

    public NetworkChargeStatus getNetworkChargeStatus() {
        return networkChargeStatus;
    }

    public Double getDemandHalfHourlyTariffPerKw() {
        return demandHalfHourlyTariffPerKw;
    }

    public void setDemandHalfHourlyTariffPerKw(Double demandHalfHourlyTariffPerKw) {
        this.demandHalfHourlyTariffPerKw = demandHalfHourlyTariffPerKw;
    }

    public Double getDemandNonHalfHourlyTariffPerKwh() {
        return demandNonHalfHourlyTariffPerKwh;
    }

    public void setDemandNonHalfHourlyTariffPerKwh(Double demandNonHalfHourlyTariffPerKwh) {
        this.demandNonHalfHourlyTariffPerKwh = demandNonHalfHourlyTariffPerKwh;
    }

    public Double getEmbeddedExportTariffPerKwh() {
        return embeddedExportTariffPerKwh;
    }
}
