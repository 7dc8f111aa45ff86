// Stand-in for the maker's model GasMeter (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

import java.time.ZonedDateTime;
public class GasMeter extends RegistrableMeasurementPoint {
    private String udprn;
    private String addressAsLine;
    private String annualQuantity;
    private String gasActOwner;
    private String gasMeterType;
    private String gasTransporter;
    private String igtChargingMethod;
    private Boolean igtIndicator;
    private String igtTransportationRateType;
    private ZonedDateTime igtTransporterEffectiveDate;
    private String imperialMeterIndicator;
    private String LDZ;
    private String largeSiteIndicator;
    private String marketSectorCode;
    private String meterDesignation;
    private String meterManufacturedYear;
    private String meterManufacturerCode;
    private String meterModelName;
    private String meterReadBatchFrequency;
    private String meterReadingUnit;
    private String meterSerialNumber;
    private String meterStatus;
    private String numberOfDialsOrDigits;
    private String requestedDmShq;
    private String requestedDmSoq;
    private String supplyMeterPointClass;

    public String getUdprn() {
        return udprn;
    }

    public String getAddressAsLine() {
        return addressAsLine;
    }

    public String getAnnualQuantity() {
        return annualQuantity;
    }

    public String getGasActOwner() {
        return gasActOwner;
    }

    public String getGasMeterType() {
        return gasMeterType;
    }

    public String getGasTransporter() {
        return gasTransporter;
    }

    public String getIgtChargingMethod() {
        return igtChargingMethod;
    }

    public Boolean getIgtIndicator() {
        return igtIndicator;
    }

    public String getIgtTransportationRateType() {
        return igtTransportationRateType;
    }

    public ZonedDateTime getIgtTransporterEffectiveDate() {
        return igtTransporterEffectiveDate;
    }

    public String getImperialMeterIndicator() {
        return imperialMeterIndicator;
    }

    public String getLDZ() {
        return LDZ;
    }

    public String getLargeSiteIndicator() {
        return largeSiteIndicator;
    }

    public String getMarketSectorCode() {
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

    public String getMeterReadBatchFrequency() {
        return meterReadBatchFrequency;
    }

    public String getMeterReadingUnit() {
        return meterReadingUnit;
    }

    public String getMeterSerialNumber() {
        return meterSerialNumber;
    }

    public String getMeterStatus() {
        return meterStatus;
    }

    public String getNumberOfDialsOrDigits() {
        return numberOfDialsOrDigits;
    }

    public String getRequestedDmShq() {
        return requestedDmShq;
    }

    public String getRequestedDmSoq() {
        return requestedDmSoq;
    }

    public String getSupplyMeterPointClass() {
        return supplyMeterPointClass;
    }
}
