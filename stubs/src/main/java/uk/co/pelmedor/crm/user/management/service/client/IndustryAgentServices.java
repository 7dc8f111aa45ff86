// Stand-in for the maker's industry agent service client (uk.co.pelmedor.crm.user.management.service.client).
package uk.co.pelmedor.crm.user.management.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointment;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointmentInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointmentStatus;
import uk.co.pelmedor.crm.contract.management.model.AgentCharge;
import uk.co.pelmedor.crm.contract.management.model.AgentDeAppointmentInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentFaultyMeterExchangeInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterDeenergiseInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterInvestigationInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterReenergiseInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterRelocationInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentNewMeterInstallationInstruction;
import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.contract.management.model.MeterEmergencyCreditInstruction;
import uk.co.pelmedor.crm.contract.management.model.MeteringSystemRequestInstruction;
import uk.co.pelmedor.crm.contract.management.model.RecentMeter;
import uk.co.pelmedor.crm.user.management.service.model.AgentStatistics;
import uk.co.pelmedor.crm.user.management.service.model.Contact;

import java.util.List;

public interface IndustryAgentServices {

    Call<List<IndustryAgentContractReference>> getAllAgentReferences();

    Call<IndustryAgentContractReference> create(IndustryAgentContractReference agent);

    Call<IndustryAgentContractReference> update(IndustryAgentContractReference agent);

    Call<IndustryAgentContractReference> addContactForAgentReference(Contact contact, String agentId);

    Call<IndustryAgentContractReference> removeContactForAgentReference(String agentId, String contactName);

    Call<IndustryAgentContractReference> addAgentChargeForAgentReference(AgentCharge charge, String agentId);

    Call<IndustryAgentContractReference> removeAgentChargeForAgentReference(String agentId, String chargeName);

    Call<AgentStatistics> getAgentStatistics(String agentId);

    Call<List<RecentMeter>> getRecentMeterAppointmentsForAgent(String agentId, int page);

    Call<List<RecentMeter>> getRecentMeterDeAppointmentsForAgent(String agentId, int page);

    Call<List<AgentAppointment>> getAllAgentAppointmentConnectionByContractId(String contractId);

    Call<AgentAppointment> createNewAgentContractAppointment(AgentAppointmentInstruction instruction);

    Call<AgentAppointment> updateAgentContractAppointment(AgentAppointment appointment);

    Call<AgentAppointment> updateAgentAppointmentStatusById(String appointmentId, AgentAppointmentStatus status);

    Call<AgentAppointment> deappointAgentContractAppointment(String appointmentId, AgentDeAppointmentInstruction instruction);

    Call<String> deleteAgentContractAppointment(String appointmentId);

    Call<AgentAppointment> appointAgentAppointmentEmergencyCredit(MeterEmergencyCreditInstruction instruction);

    Call<AgentAppointment> sendMeterInvestigationInstruction(AgentMeterInvestigationInstruction instruction);

    Call<AgentAppointment> sendFaultyMeterExchangeInstruction(AgentFaultyMeterExchangeInstruction instruction);

    Call<AgentAppointment> sendRelocateMeterInstruction(AgentMeterRelocationInstruction instruction);

    Call<AgentAppointment> sendMeterDeEnergiseInstruction(AgentMeterDeenergiseInstruction instruction);

    Call<AgentAppointment> sendMeterReEnergiseInstruction(AgentMeterReenergiseInstruction instruction);

    Call<MeteringSystemRequestInstruction> sendNewMeterInstallationInstruction(AgentNewMeterInstallationInstruction instruction);

    Call<Void> requestInstallCheckMeter(MeteringSystemRequestInstruction instruction);

    Call<Boolean> sendAffirmMeteringDetails(String mprn);

    Call<Boolean> updateRegistrationDetails(String mprn);
}
