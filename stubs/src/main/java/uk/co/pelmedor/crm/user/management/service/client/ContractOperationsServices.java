// Stand-in for the maker's contract operations service client (uk.co.pelmedor.crm.user.management.service.client).
package uk.co.pelmedor.crm.user.management.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.contract.management.model.CSCStatusSummaries;
import uk.co.pelmedor.crm.contract.management.model.ContractSearchResultItem;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentDetailed;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentRequest;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractHistoryDetailed;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;

import java.util.List;

public interface ContractOperationsServices {

    Call<CSCStatusSummaries> getCSCStatusSummaries();

    Call<List<ContractSearchResultItem>> getServiceContractsByStatus(List<ContractStatus> statuses);

    Call<List<String>> getElectricityContractAllowedOperations(String contractId);

    Call<List<String>> getGasContractAllowedOperations(String contractId);

    Call<List<String>> getDeviceContractAllowedOperations(String contractId);

    Call<List<String>> getSubscriptionContractAllowedOperations(String contractId);

    Call<ElectricitySupplyContract> executeElectricityContractOperation(String contractId, String operation);

    Call<GasSupplyContract> executeGasContractOperation(String contractId, String operation);

    Call<DeviceContract> executeDeviceContractOperation(String contractId, String operation);

    Call<SubscriptionContract> executeSubscriptionContractOperation(String contractId, String operation);

    Call<ServiceContractProductContractHistoryDetailed> getProductContractHistoryForServiceContract(String serviceContractId);

    Call<ServiceContractProductContractHistoryDetailed> assignProductContractToServiceContract(ServiceContractProductContractAssignmentRequest request);

    Call<ServiceContractProductContractHistoryDetailed> updateProductContractAssignment(ServiceContractProductContractAssignmentDetailed assignment);
}
