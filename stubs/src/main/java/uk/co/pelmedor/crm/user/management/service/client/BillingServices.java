// Stand-in for the maker's billing service client (uk.co.pelmedor.crm.user.management.service.client).
package uk.co.pelmedor.crm.user.management.service.client;

import okhttp3.ResponseBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.AssignmentType;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.ContractBillingSchedule;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupContract;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupJobDescription;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupPaymentMandate;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualBillRequest;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedBillRequest;
import uk.co.pelmedor.crm.discount.management.model.Discounter;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.ElectricityConsumption;
import uk.co.pelmedor.crm.user.management.service.model.GasConsumption;
import uk.co.pelmedor.crm.user.management.service.model.RecentHistory;

import java.util.List;

public interface BillingServices {

    Call<List<Bill>> getCustomerBills(String customerId);

    Call<List<Bill>> getBillingGroupBills(String billingGroupId);

    Call<List<String>> getAllowedBillOperations(String billId);

    Call<Bill> executeBillOperation(String billId, String operation);

    Call<ResponseBody> getBillPdfUrl(String billId);

    Call<ResponseBody> getBillCsvUrl(String billId);

    Call<List<RecentHistory>> getRecentBillingHistory(String customerId);

    Call<List<ElectricityConsumption>> getElectricityConsumption(String customerId);

    Call<List<GasConsumption>> getGasConsumption(String customerId);

    Call<String> submitManualActualBill(ManualActualBillRequest request);

    Call<String> submitManualEstimatedBill(ManualEstimatedBillRequest request);

    Call<List<BillingGroup>> getBillingGroups(String customerId);

    Call<BillingGroup> createBillingGroup(BillingGroup billingGroup);

    Call<BillingGroup> updateBillingGroup(BillingGroup billingGroup);

    Call<String> deleteBillingGroup(String billingGroupId);

    Call<List<BillingGroupJobDescription>> getBillingGroupJobDescriptions(String billingGroupId);

    Call<BillingGroup> addContractsToBillingGroup(List<BillingGroupContract> contracts, String billingGroupId);

    Call<BillingGroup> removeContractsFromBillingGroup(String billingGroupId, List<String> contractIds);

    Call<BillingGroup> addMandateToBillingGroup(BillingGroupPaymentMandate mandate, MandateUsageMode usageMode, String billingGroupId);

    Call<BillingGroup> removeMandateFromBillingGroup(String billingGroupId, String mandateId);

    Call<BillingGroup> addThirdPartyEMailAddressToBillingGroup(String address, String billingGroupId);

    Call<BillingGroup> removeThirdPartyEMailAddressFromBillingGroup(String address, String billingGroupId);

    Call<BillingGroup> setBillingAddressOnBillingGroup(SummarizedAddress address, String billingGroupId);

    Call<BillingGroup> removeBillingAddressFromBillingGroup(String billingGroupId);

    Call<BillingGroup> setBillingContactOnBillingGroup(Contact contact, String billingGroupId);

    Call<BillingGroup> removeBillingContactFromBillingGroup(String billingGroupId);

    Call<BillingGroup> setCompanyInformationOnBillingGroup(String companyName, String companyRegistrationNumber, String billingGroupId);

    Call<BillingGroup> removeCompanyInformationFromBillingGroup(String billingGroupId);

    Call<ContractBillingSchedule> createContractBillingSchedule(ContractBillingSchedule schedule);

    Call<ContractBillingSchedule> updateContractBillingSchedule(ContractBillingSchedule schedule);

    Call<List<String>> getContractBillingScheduleAllowedOperations(String billingGroupId, String scheduleId);

    Call<ContractBillingSchedule> executeContractBillingScheduleOperation(String billingGroupId, String scheduleId, String operation);

    Call<BillingGroup> assignContractScheduleToBillingGroup(String billingGroupId, String scheduleId, AssignmentType assignmentType);

    Call<BillingGroup> unAssignContractScheduleFromBillingGroup(String billingGroupId, String scheduleId, AssignmentType assignmentType);

    Call<List<Discounter.Descriptor>> getDiscounters(DiscounterTarget target, String productType);

    Call<List<DiscounterApplicability>> addElectricityDiscounterToContract(DiscounterApplicability applicability, String contractId);

    Call<List<DiscounterApplicability>> addGasDiscounterToContract(DiscounterApplicability applicability, String contractId);

    Call<List<DiscounterApplicability>> addDeviceDiscounterToContract(DiscounterApplicability applicability, String contractId);

    Call<List<DiscounterApplicability>> addSubscriptionDiscounterToContract(DiscounterApplicability applicability, String contractId);

    Call<List<DiscounterApplicability>> removeElectricityDiscounterFromContract(String contractId, String applicabilityId);

    Call<List<DiscounterApplicability>> removeGasDiscounterFromContract(String contractId, String applicabilityId);

    Call<List<DiscounterApplicability>> removeDeviceDiscounterFromContract(String contractId, String applicabilityId);

    Call<List<DiscounterApplicability>> removeSubscriptionDiscounterFromContract(String contractId, String applicabilityId);
}
