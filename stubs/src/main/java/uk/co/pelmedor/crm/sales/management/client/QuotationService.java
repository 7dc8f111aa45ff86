// Stand-in for the maker's QuotationService client (uk.co.pelmedor.crm.sales.management.client).
package uk.co.pelmedor.crm.sales.management.client;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFileFormat;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFileType;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.crm.sales.management.model.quotation.EmailQuotationRequest;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationDataSummaryGroup;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationGeneralSummary;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;

public interface QuotationService {

    Call<List<QuotationLite>> getAllQuotations();

    Call<ElectricityQuotation> getElectricityQuotation(String id);

    Call<ElectricityQuotation> createElectricityQuotation(ElectricityQuotation quotation);

    Call<ElectricityQuotation> updateElectricityQuotation(ElectricityQuotation quotation);

    Call<String> createElectricityQuotationPdf(String id);

    Call<ResponseBody> getElectricityQuotationPdf(String id);

    Call<QuotationGeneralSummary> getQuotationGeneralDataSummaryLite(String id);

    Call<QuotationDataSummaryGroup> getQuotationDataSummaryForGraphView(String id);

    Call<ElectricityQuotation> attachFileToElectricityQuotation(MultipartBody.Part file, MultipartBody.Part backingData, String id,
                                                                BackingDataFileType type, BackingDataFileFormat format);

    Call<ElectricityQuotation> removeFileFromElectricityQuotation(String id, String fileName);

    Call<ElectricitySupplyContract> createElectricitySupplyContractFromQuotation(String id);

    Call<Boolean> sendElectricityQuotationToCustomer(String id);

    Call<Boolean> sendElectricityQuotationToAgent(String id);

    Call<Boolean> sendElectricityQuotationToEmail(EmailQuotationRequest request);
}
