// Stand-in for the maker's MeteringSystemRequestInstruction (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.LocalTime;
import java.time.ZonedDateTime;

public class MeteringSystemRequestInstruction {
    private String mprn;
    private String additionalInformation;
    private ZonedDateTime appointmentDate;
    private LocalTime earliestAppointmentTime;
    private LocalTime latestAppointmentTime;

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setAppointmentDate(ZonedDateTime appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public void setEarliestAppointmentTime(LocalTime earliestAppointmentTime) {
        this.earliestAppointmentTime = earliestAppointmentTime;
    }

    public void setLatestAppointmentTime(LocalTime latestAppointmentTime) {
        this.latestAppointmentTime = latestAppointmentTime;
    }
}
