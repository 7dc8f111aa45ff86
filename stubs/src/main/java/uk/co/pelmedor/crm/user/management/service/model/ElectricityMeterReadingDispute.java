// Stand-in for the maker's model ElectricityMeterReadingDispute (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class ElectricityMeterReadingDispute {

    private String additionalInformation;
    private EnergySupplier oldSupplier;
    private TraditionalMeterReading traditionalMeterReading;

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setOldSupplier(EnergySupplier oldSupplier) {
        this.oldSupplier = oldSupplier;
    }

    public void setTraditionalMeterReading(TraditionalMeterReading traditionalMeterReading) {
        this.traditionalMeterReading = traditionalMeterReading;
    }

    public TraditionalMeterReading getTraditionalMeterReading() {
        return traditionalMeterReading;
    }
}
