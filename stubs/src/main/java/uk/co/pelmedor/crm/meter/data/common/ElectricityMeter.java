// Stand-in for the maker's ElectricityMeter model (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

import java.util.List;

public class ElectricityMeter extends RegistrableMeasurementPoint {

    private String udprn;
    private String uprn;
    private String addressAsLine;
    private String addressline1;
    private String addressline2;
    private String addressline3;
    private String addressline4;
    private String addressline5;
    private String addressline6;
    private String addressline7;
    private String addressline8;
    private String addressline9;
    private String currentGspEffectiveFromDate;
    private String currentGspGroupId;
    private String currentGspGroupName;
    private String currentSupplier;
    private String dataAggregator;
    private String dataCollector;
    private String distributorMpid;
    private String distributorName;
    private String energisationStatus;
    private String energisationStatusDate;
    private String greendealStatus;
    private String lineLossfactor;
    private String llfDate;
    private String measurementClass;
    private String measurementClassDate;
    private String meterInstallDate;
    private String meterOperator;
    private List<MeterRegister> meterRegisters;
    private String meterSerialNumber;
    private String meterTimeSwitchClass;
    private ElectricityMeterType meterType;
    private String meteredIndicatorEffectiveFromDate;
    private String mpanDesignation;
    private String mpanTradingStatus;
    private String mtcDate;
    private Integer numberMpans;
    private String postcode;
    private String profileClass;
    private String profileClassDate;
    private String sscDate;
    private String stdSettlementConfig;
    private String supplierName;
    private String timePatternRegime;
    private String mpanCore;

    public String getUdprn() {
        return udprn;
    }

    public void setUdprn(String udprn) {
        this.udprn = udprn;
    }

    public void setUprn(String uprn) {
        this.uprn = uprn;
    }

    public String getAddressAsLine() {
        return addressAsLine;
    }

    public void setAddressAsLine(String addressAsLine) {
        this.addressAsLine = addressAsLine;
    }

    public String getAddressline1() {
        return addressline1;
    }

    public String getAddressline2() {
        return addressline2;
    }

    public String getAddressline3() {
        return addressline3;
    }

    public String getAddressline4() {
        return addressline4;
    }

    public String getAddressline5() {
        return addressline5;
    }

    public String getAddressline6() {
        return addressline6;
    }

    public String getAddressline7() {
        return addressline7;
    }

    public String getAddressline8() {
        return addressline8;
    }

    public String getAddressline9() {
        return addressline9;
    }

    public String getCurrentGspEffectiveFromDate() {
        return currentGspEffectiveFromDate;
    }

    public void setCurrentGspEffectiveFromDate(String currentGspEffectiveFromDate) {
        this.currentGspEffectiveFromDate = currentGspEffectiveFromDate;
    }

    public String getCurrentGspGroupId() {
        return currentGspGroupId;
    }

    public String getCurrentGspGroupName() {
        return currentGspGroupName;
    }

    public String getCurrentSupplier() {
        return currentSupplier;
    }

    public String getDataAggregator() {
        return dataAggregator;
    }

    public void setDataAggregator(String dataAggregator) {
        this.dataAggregator = dataAggregator;
    }

    public String getDataCollector() {
        return dataCollector;
    }

    public void setDataCollector(String dataCollector) {
        this.dataCollector = dataCollector;
    }

    public String getDistributorMpid() {
        return distributorMpid;
    }

    public String getDistributorName() {
        return distributorName;
    }

    public String getEnergisationStatus() {
        return energisationStatus;
    }

    public void setEnergisationStatus(String energisationStatus) {
        this.energisationStatus = energisationStatus;
    }

    public String getEnergisationStatusDate() {
        return energisationStatusDate;
    }

    public void setEnergisationStatusDate(String energisationStatusDate) {
        this.energisationStatusDate = energisationStatusDate;
    }

    public String getGreendealStatus() {
        return greendealStatus;
    }

    public String getLineLossfactor() {
        return lineLossfactor;
    }

    public void setLineLossfactor(String lineLossfactor) {
        this.lineLossfactor = lineLossfactor;
    }

    public String getLlfDate() {
        return llfDate;
    }

    public void setLlfDate(String llfDate) {
        this.llfDate = llfDate;
    }

    public String getMeasurementClass() {
        return measurementClass;
    }

    public void setMeasurementClass(String measurementClass) {
        this.measurementClass = measurementClass;
    }

    public String getMeasurementClassDate() {
        return measurementClassDate;
    }

    public void setMeasurementClassDate(String measurementClassDate) {
        this.measurementClassDate = measurementClassDate;
    }

    public String getMeterInstallDate() {
        return meterInstallDate;
    }

    public void setMeterInstallDate(String meterInstallDate) {
        this.meterInstallDate = meterInstallDate;
    }

    public String getMeterOperator() {
        return meterOperator;
    }

    public void setMeterOperator(String meterOperator) {
        this.meterOperator = meterOperator;
    }

    public List<MeterRegister> getMeterRegisters() {
        return meterRegisters;
    }

    public String getMeterSerialNumber() {
        return meterSerialNumber;
    }

    public String getMeterTimeSwitchClass() {
        return meterTimeSwitchClass;
    }

    public void setMeterTimeSwitchClass(String meterTimeSwitchClass) {
        this.meterTimeSwitchClass = meterTimeSwitchClass;
    }

    public ElectricityMeterType getMeterType() {
        return meterType;
    }

    public void setMeterType(ElectricityMeterType meterType) {
        this.meterType = meterType;
    }

    public String getMeteredIndicatorEffectiveFromDate() {
        return meteredIndicatorEffectiveFromDate;
    }

    public void setMeteredIndicatorEffectiveFromDate(String meteredIndicatorEffectiveFromDate) {
        this.meteredIndicatorEffectiveFromDate = meteredIndicatorEffectiveFromDate;
    }

    public String getMpanDesignation() {
        return mpanDesignation;
    }

    public void setMpanDesignation(String mpanDesignation) {
        this.mpanDesignation = mpanDesignation;
    }

    public String getMpanTradingStatus() {
        return mpanTradingStatus;
    }

    public String getMtcDate() {
        return mtcDate;
    }

    public void setMtcDate(String mtcDate) {
        this.mtcDate = mtcDate;
    }

    public Integer getNumberMpans() {
        return numberMpans;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getProfileClass() {
        return profileClass;
    }

    public void setProfileClass(String profileClass) {
        this.profileClass = profileClass;
    }

    public String getProfileClassDate() {
        return profileClassDate;
    }

    public void setProfileClassDate(String profileClassDate) {
        this.profileClassDate = profileClassDate;
    }

    public String getSscDate() {
        return sscDate;
    }

    public void setSscDate(String sscDate) {
        this.sscDate = sscDate;
    }

    public String getStdSettlementConfig() {
        return stdSettlementConfig;
    }

    public void setStdSettlementConfig(String stdSettlementConfig) {
        this.stdSettlementConfig = stdSettlementConfig;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getTimePatternRegime() {
        return timePatternRegime;
    }

    public void setMpanCore(String mpanCore) {
        this.mpanCore = mpanCore;
    }
}
