// Stand-in for the maker's request to submit a meter reading (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class MeterReadingRequest<T extends MeterReading<?>> {

    private T meterReading;
    private MeterReadingRequestBehaviour meterReadingRequestBehaviour;

    public T getMeterReading() {
        return meterReading;
    }

    public void setMeterReading(T meterReading) {
        this.meterReading = meterReading;
    }

    public void setMeterReadingRequestBehaviour(MeterReadingRequestBehaviour meterReadingRequestBehaviour) {
        this.meterReadingRequestBehaviour = meterReadingRequestBehaviour;
    }
}
