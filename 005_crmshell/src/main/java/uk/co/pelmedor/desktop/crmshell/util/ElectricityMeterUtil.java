/*
 * Decides from an ElectricityMeter's fields whether its record is complete, and whether a meter
 * type counts as SMETS2.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeterType;

@Singleton
public class ElectricityMeterUtil {

    /**
     * The edit button is offered exactly when the meter fails isValid, so any blank or missing
     * field makes it visible.
     */
    public boolean isShowingEditButton(final ElectricityMeter electricityMeter) {
        return !isValid(electricityMeter);
    }

    public boolean isValid(final ElectricityMeter electricityMeter) {
        // Every listed text field must be non-blank, and meterType and measurementClass must be
        // non-null. The checks short-circuit, so the first gap decides the result.
        return  StringUtils.isNotBlank(electricityMeter.getMpanTradingStatus()) &&
                StringUtils.isNotBlank(electricityMeter.getProfileClass()) &&
                StringUtils.isNotBlank(electricityMeter.getLineLossfactor()) &&
                StringUtils.isNotBlank(electricityMeter.getMeterInstallDate()) &&
                StringUtils.isNotBlank(electricityMeter.getMeterOperator()) &&
                StringUtils.isNotBlank(electricityMeter.getEnergisationStatus()) &&
                StringUtils.isNotBlank(electricityMeter.getProfileClassDate()) &&
                electricityMeter.getMeterType() != null &&
                StringUtils.isNotBlank(electricityMeter.getDataCollector()) &&
                StringUtils.isNotBlank(electricityMeter.getDataAggregator()) &&
                electricityMeter.getMeasurementClass() != null;
    }

    public boolean isSMETS2(final ElectricityMeterType electricityMeterType) {
        // A null type is reported as not SMETS2 instead of failing in the switch below.
        if (electricityMeterType == null) {
            return false;
        }
        return switch (electricityMeterType) {
            case S2A, S2B, S2C, S2AD, S2BD, S2CD, S2ADE, S2BDE, S2CDE -> true;
            default -> false;
        };
    }
}
