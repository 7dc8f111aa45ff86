// Stand-in for the maker's AgentMeterReenergiseInstruction (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

public class AgentMeterReenergiseInstruction {
    private String contractId;
    private ZonedDateTime registrationDate;
    private String mprn;

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setRegistrationDate(ZonedDateTime registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }
}
