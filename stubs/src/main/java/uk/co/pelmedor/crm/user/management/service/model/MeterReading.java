// Stand-in for the maker's meter reading base model (uk.co.pelmedor.crm.user.management.service.model);
// T is the kind of meter read.
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class MeterReading<T extends RegistrableMeasurementPoint> {

    private String id;
    private String mprn;
    private ZonedDateTime readingDateAndTime;
    private ZonedDateTime createdDate;
    private List<RegisterReading> registerReadings = new ArrayList<>();
    private LocalMeterReadingStatus localMeterReadingStatus = LocalMeterReadingStatus.ACTIVE;
    private boolean firstRead;
    private String additionalInformation;
    private String customerId;
    private String contractId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMprn() {
        return mprn;
    }

    public ZonedDateTime getReadingDateAndTime() {
        return readingDateAndTime;
    }

    public void setReadingDateAndTime(ZonedDateTime readingDateAndTime) {
        this.readingDateAndTime = readingDateAndTime;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }

    public List<RegisterReading> getRegisterReadings() {
        return registerReadings;
    }

    public LocalMeterReadingStatus getLocalMeterReadingStatus() {
        return localMeterReadingStatus;
    }

    public void setLocalMeterReadingStatus(LocalMeterReadingStatus localMeterReadingStatus) {
        this.localMeterReadingStatus = localMeterReadingStatus;
    }

    public boolean isFirstRead() {
        return firstRead;
    }

    public void setFirstRead(boolean firstRead) {
        this.firstRead = firstRead;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }
}
