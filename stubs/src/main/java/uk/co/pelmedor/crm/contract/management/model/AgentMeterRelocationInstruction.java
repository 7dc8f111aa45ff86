// Stand-in for the maker's AgentMeterRelocationInstruction (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.LocalTime;
import java.time.ZonedDateTime;

public class AgentMeterRelocationInstruction {
    private String contractId;
    private ZonedDateTime registrationDate;
    private String mprn;
    private ZonedDateTime appointmentDate;
    private LocalTime earliestAppointmentTime;
    private LocalTime latestAppointmentTime;

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setRegistrationDate(ZonedDateTime registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setMprn(String mprn) {
        this.mprn = mprn;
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
