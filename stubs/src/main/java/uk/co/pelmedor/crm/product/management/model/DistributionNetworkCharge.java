// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge: a distribution network operator's charges in a region.
package uk.co.pelmedor.crm.product.management.model;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.TimeBlock;

public class DistributionNetworkCharge {
    public static final DistributionNetworkCharge DUMMY = new DistributionNetworkCharge();
    public static final TimeBlock DEFAULT_RED_BAND = new TimeBlock(LocalTime.of(16, 0), LocalTime.of(19, 0));
    public static final TimeBlock DEFAULT_YELLOW_BAND = new TimeBlock(LocalTime.of(7, 0), LocalTime.of(16, 0));
    public static final TimeBlock DEFAULT_GREEN_BAND = new TimeBlock(LocalTime.of(0, 0), LocalTime.of(7, 0));

    private ElectricityDistributionRegion region;
    private String profileClass;
    private String dnoTariffName;
    private LocalDate startDate;
    private DistributionChargeStatus distributionChargeStatus;
    private Regime regime;
    private Double redBlackUnitChargePerKwh;
    private Double amberYellowUnitChargePerKwh;
    private Double greenUnitChargePerKwh;
    private Double fixedChargePerMpanPerDay;
    private Double capacityChargePerKvaPerDay;
    private Double exceededCapacityChargePerKvaPerDay;
    private Double reactivePowerChargePerKvarh;
    private String openLineLossFactor;
    private List<TimeBlock> redBlackBandTimes = new ArrayList<>();
    private List<TimeBlock> amberYellowBandTimes = new ArrayList<>();
    private List<TimeBlock> greenBandTimes = new ArrayList<>();

    public ElectricityDistributionRegion getRegion() {
        return region;
    }

    public String getProfileClass() {
        return profileClass;
    }

    public String getDnoTariffName() {
        return dnoTariffName;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public DistributionChargeStatus getDistributionChargeStatus() {
        return distributionChargeStatus;
    }

    public void setRegime(Regime regime) {
        this.regime = regime;
    }

    public Double getRedBlackUnitChargePerKwh() {
        return redBlackUnitChargePerKwh;
    }

    public void setRedBlackUnitChargePerKwh(Double redBlackUnitChargePerKwh) {
        this.redBlackUnitChargePerKwh = redBlackUnitChargePerKwh;
    }

    public Double getAmberYellowUnitChargePerKwh() {
        return amberYellowUnitChargePerKwh;
    }

    public void setAmberYellowUnitChargePerKwh(Double amberYellowUnitChargePerKwh) {
        this.amberYellowUnitChargePerKwh = amberYellowUnitChargePerKwh;
    }

    public Double getGreenUnitChargePerKwh() {
        return greenUnitChargePerKwh;
    }

    public void setGreenUnitChargePerKwh(Double greenUnitChargePerKwh) {
        this.greenUnitChargePerKwh = greenUnitChargePerKwh;
    }

    public Double getFixedChargePerMpanPerDay() {
        return fixedChargePerMpanPerDay;
    }

    public Double getCapacityChargePerKvaPerDay() {
        return capacityChargePerKvaPerDay;
    }

    public Double getExceededCapacityChargePerKvaPerDay() {
        return exceededCapacityChargePerKvaPerDay;
    }

    public Double getReactivePowerChargePerKvarh() {
        return reactivePowerChargePerKvarh;
    }

    public String getOpenLineLossFactor() {
        return openLineLossFactor;
    }

    public List<TimeBlock> getRedBlackBandTimes() {
        return redBlackBandTimes;
    }

    public void setRedBlackBandTimes(List<TimeBlock> redBlackBandTimes) {
        this.redBlackBandTimes = redBlackBandTimes;
    }

    public List<TimeBlock> getAmberYellowBandTimes() {
        return amberYellowBandTimes;
    }

    public void setAmberYellowBandTimes(List<TimeBlock> amberYellowBandTimes) {
        this.amberYellowBandTimes = amberYellowBandTimes;
    }

    public List<TimeBlock> getGreenBandTimes() {
        return greenBandTimes;
    }

    public void setGreenBandTimes(List<TimeBlock> greenBandTimes) {
        this.greenBandTimes = greenBandTimes;
    }

    public enum Regime {
        TOU
    }
}
