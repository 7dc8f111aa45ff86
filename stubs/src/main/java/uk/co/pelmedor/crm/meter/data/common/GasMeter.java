// Stand-in for the maker's model GasMeter (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

import java.time.ZonedDateTime;

public class GasMeter extends RegistrableMeasurementPoint {

    private String udprn;
    private String addressAsLine;
    private String annualQuantity;
    private GasMeterCode gasActOwner;
    private GasMeterCode gasMeterType;
    private String gasTransporter;
    private GasMeterCode igtChargingMethod;
    private Boolean igtIndicator;
    private GasMeterCode igtTransportationRateType;
    private ZonedDateTime igtTransporterEffectiveDate;
    private GasMeterCode imperialMeterIndicator;
    private String LDZ;
    private Boolean largeSiteIndicator;
    private GasMeterCode marketSectorCode;
    private String meterDesignation;
    private String meterManufacturedYear;
    private String meterManufacturerCode;
    private String meterModelName;
    private GasMeterCode meterReadBatchFrequency;
    private Integer meterReadingUnit;
    private String meterSerialNumber;
    private String meterStatus;
    private Integer numberOfDialsOrDigits;
    private String requestedDmShq;
    private String requestedDmSoq;
    private GasMeterCode supplyMeterPointClass;

    public String getUdprn() {
        return udprn;
    }

    public String getAddressAsLine() {
        return addressAsLine;
    }

    public String getAnnualQuantity() {
        return annualQuantity;
    }

    public GasMeterCode getGasActOwner() {
        return gasActOwner;
    }

    public GasMeterCode getGasMeterType() {
        return gasMeterType;
    }

    public String getGasTransporter() {
        return gasTransporter;
    }

    public GasMeterCode getIgtChargingMethod() {
        return igtChargingMethod;
    }

    public Boolean getIgtIndicator() {
        return igtIndicator;
    }

    public GasMeterCode getIgtTransportationRateType() {
        return igtTransportationRateType;
    }

    public ZonedDateTime getIgtTransporterEffectiveDate() {
        return igtTransporterEffectiveDate;
    }

    public GasMeterCode getImperialMeterIndicator() {
        return imperialMeterIndicator;
    }

    public String getLDZ() {
        return LDZ;
    }

    public Boolean getLargeSiteIndicator() {
        return largeSiteIndicator;
    }

    public GasMeterCode getMarketSectorCode() {
        return marketSectorCode;
    }

    public String getMeterDesignation() {
        return meterDesignation;
    }

    public String getMeterManufacturedYear() {
        return meterManufacturedYear;
    }

    public String getMeterManufacturerCode() {
        return meterManufacturerCode;
    }

    public String getMeterModelName() {
        return meterModelName;
    }

    public GasMeterCode getMeterReadBatchFrequency() {
        return meterReadBatchFrequency;
    }

    public Integer getMeterReadingUnit() {
        return meterReadingUnit;
    }

    public String getMeterSerialNumber() {
        return meterSerialNumber;
    }

    public String getMeterStatus() {
        return meterStatus;
    }

    public Integer getNumberOfDialsOrDigits() {
        return numberOfDialsOrDigits;
    }

    public String getRequestedDmShq() {
        return requestedDmShq;
    }

    public String getRequestedDmSoq() {
        return requestedDmSoq;
    }

    public GasMeterCode getSupplyMeterPointClass() {
        return supplyMeterPointClass;
    }
}
