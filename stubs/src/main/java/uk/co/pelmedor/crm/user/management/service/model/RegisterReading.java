// Stand-in for the maker's model RegisterReading (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import java.time.ZonedDateTime;

public class RegisterReading {

    private ZonedDateTime readingDateTime;
    private ReadingType readingType;
    private String registerId;
    private String registerMultiplier;
    private Long registerReading = 0L;
    private CosReadingRejectionCode changeOfSupplierReadingRejectionCode;
    private ProposedMeterReadingStatus proposedMeterReadingStatus;
    private long proposedRegisterReading;
    private int proposedRegisterReadingMultiplier;

    public ZonedDateTime getReadingDateTime() {
        return readingDateTime;
    }

    public void setReadingDateTime(ZonedDateTime readingDateTime) {
        this.readingDateTime = readingDateTime;
    }

    public ReadingType getReadingType() {
        return readingType;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }

    public String getRegisterId() {
        return registerId;
    }

    public String getRegisterMultiplier() {
        return registerMultiplier;
    }

    public void setRegisterMultiplier(String registerMultiplier) {
        this.registerMultiplier = registerMultiplier;
    }

    public Long getRegisterReading() {
        return registerReading;
    }

    public void setRegisterReading(Long registerReading) {
        this.registerReading = registerReading;
    }

    public void setChangeOfSupplierReadingRejectionCode(CosReadingRejectionCode changeOfSupplierReadingRejectionCode) {
        this.changeOfSupplierReadingRejectionCode = changeOfSupplierReadingRejectionCode;
    }

    public void setProposedMeterReadingStatus(ProposedMeterReadingStatus proposedMeterReadingStatus) {
        this.proposedMeterReadingStatus = proposedMeterReadingStatus;
    }

    public void setProposedRegisterReading(long proposedRegisterReading) {
        this.proposedRegisterReading = proposedRegisterReading;
    }

    public void setProposedRegisterReadingMultiplier(int proposedRegisterReadingMultiplier) {
        this.proposedRegisterReadingMultiplier = proposedRegisterReadingMultiplier;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }
}
