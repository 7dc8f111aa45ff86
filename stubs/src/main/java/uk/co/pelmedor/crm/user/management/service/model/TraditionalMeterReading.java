// Stand-in for the maker's electricity meter reading (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;

import java.time.ZonedDateTime;
import java.util.Map;

public class TraditionalMeterReading extends MeterReading<ElectricityMeter> {

    private ReadingType readingType;
    private BscValidationStatus validationStatus;
    private ReadingMethod readingMethod;
    private MeterReadingStatus meterReadingStatus;
    private MeterReadingFlag meterReadingFlag;
    private MeterReadingReasonCode meterReadingReasonCode;
    private VisitCheckCode visitCheckCode;
    private String flowName;
    private String createdByUserLogin;
    private String lastModifiedByUserLogin;
    private ZonedDateTime lastModifiedDate;
    private Map<String, Object> additionalProperties;
    private boolean disputeFlag;
    private DisputeStatus disputeStatus;

    public ReadingType getReadingType() {
        return readingType;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }

    public BscValidationStatus getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(BscValidationStatus validationStatus) {
        this.validationStatus = validationStatus;
    }

    public ReadingMethod getReadingMethod() {
        return readingMethod;
    }

    public MeterReadingStatus getMeterReadingStatus() {
        return meterReadingStatus;
    }

    public MeterReadingFlag getMeterReadingFlag() {
        return meterReadingFlag;
    }

    public MeterReadingReasonCode getMeterReadingReasonCode() {
        return meterReadingReasonCode;
    }

    public VisitCheckCode getVisitCheckCode() {
        return visitCheckCode;
    }

    public String getFlowName() {
        return flowName;
    }

    public String getCreatedByUserLogin() {
        return createdByUserLogin;
    }

    public String getLastModifiedByUserLogin() {
        return lastModifiedByUserLogin;
    }

    public ZonedDateTime getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setDisputeFlag(boolean disputeFlag) {
        this.disputeFlag = disputeFlag;
    }

    public void setDisputeStatus(DisputeStatus disputeStatus) {
        this.disputeStatus = disputeStatus;
    }
}
