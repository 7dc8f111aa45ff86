// Stand-in for the maker's ManualActualReading (uk.co.pelmedor.crm.billingengine.model.manualbilling.actual).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.actual;

import java.time.ZonedDateTime;
import java.util.List;

import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;

public class ManualActualReading {
    private String previousBillId;
    private List<RegisterReading> registerReadings;
    private ManualActualReadingType readingType;
    private ZonedDateTime readingDate;

    public void setPreviousBillId(String previousBillId) {
        this.previousBillId = previousBillId;
    }

    public void setRegisterReadings(List<RegisterReading> registerReadings) {
        this.registerReadings = registerReadings;
    }

    public void setReadingType(ManualActualReadingType readingType) {
        this.readingType = readingType;
    }

    public void setReadingDate(ZonedDateTime readingDate) {
        this.readingDate = readingDate;
    }
}
