// Stand-in for the maker's customer spreadsheet import service client (uk.co.pelmedor.crm.customer.importer.client).
package uk.co.pelmedor.crm.customer.importer.client;

import okhttp3.MultipartBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.customer.importer.model.ImportDetail;
import uk.co.pelmedor.crm.customer.importer.model.ImportStatus;
import uk.co.pelmedor.crm.customer.importer.model.ImportSummary;
import uk.co.pelmedor.crm.customer.importer.model.UpdateBrokerRequest;
import uk.co.pelmedor.crm.customer.importer.model.UpdateContractRequest;
import uk.co.pelmedor.crm.customer.importer.model.UpdatePaymentMandatesRequest;
import uk.co.pelmedor.crm.customer.importer.model.UpdateStartDateRequest;

import java.util.List;
import java.util.UUID;

/**
 * Each method returns a Retrofit Call: listing by customer, status, detail and cancel by import
 * id, a multipart upload, five stage transitions and row updates.
 */
public interface CustomerImportFacadeServices {

    Call<List<ImportSummary>> listImportersForCustomer(String customerId);

    Call<ImportStatus> getStatus(String importId);

    Call<ImportSummary> getCurrentState(String importId);

    Call<ImportDetail> getDetail(String importId);

    Call<ImportSummary> cancelImporter(String importId);

    Call<ImportSummary> uploadFile(String customerId, MultipartBody.Part file);

    Call<String> transitionToContractStage(String importId);

    Call<String> transitionToMandateStage(String importId);

    Call<String> transitionToDateStage(String importId);

    Call<String> transitionToBrokerStage(String importId);

    Call<String> transitionToKvaStage(String importId);

    Call<String> updateContract(UpdateContractRequest request);

    Call<String> updateMandate(UpdatePaymentMandatesRequest request);

    Call<String> updateBroker(UpdateBrokerRequest request);

    Call<String> updateStartDate(UpdateStartDateRequest request);

    Call<String> updateRowMpan(String importId, UUID rowId, String mpan);

    Call<String> updateRowAddress(String importId, UUID rowId, SummarizedAddress address);
}
