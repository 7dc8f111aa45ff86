// Stand-in for the maker's ManualEstimatedReading (uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated;

import java.time.ZonedDateTime;
import java.util.List;

import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;

public class ManualEstimatedReading {
    private String previousBillId;
    private List<RegisterReading> registerReadings;
    private BillEstimationHelper estimationHelper;
    private ManualEstimatedReadingType readingType;
    private ZonedDateTime readingDate;

    public void setPreviousBillId(String previousBillId) {
        this.previousBillId = previousBillId;
    }

    public void setRegisterReadings(List<RegisterReading> registerReadings) {
        this.registerReadings = registerReadings;
    }

    public void setEstimationHelper(BillEstimationHelper estimationHelper) {
        this.estimationHelper = estimationHelper;
    }

    public void setReadingType(ManualEstimatedReadingType readingType) {
        this.readingType = readingType;
    }

    public void setReadingDate(ZonedDateTime readingDate) {
        this.readingDate = readingDate;
    }

    public static class BillEstimationHelper {
        private ManualEstimatedDurationType durationType;
        private ManualEstimatedStrategyType strategyType;
        private Double winterSeason;
        private Double springSeason;
        private Double summerSeason;
        private Double autumnSeason;

        public void setDurationType(ManualEstimatedDurationType durationType) {
            this.durationType = durationType;
        }

        public void setStrategyType(ManualEstimatedStrategyType strategyType) {
            this.strategyType = strategyType;
        }

        public void setWinterSeason(Double winterSeason) {
            this.winterSeason = winterSeason;
        }

        public void setSpringSeason(Double springSeason) {
            this.springSeason = springSeason;
        }

        public void setSummerSeason(Double summerSeason) {
            this.summerSeason = summerSeason;
        }

        public void setAutumnSeason(Double autumnSeason) {
            this.autumnSeason = autumnSeason;
        }
    }
}
