// Stand-in for the maker's organisation service client (uk.co.pelmedor.crm.organisation.service.client).
package uk.co.pelmedor.crm.organisation.service.client;

import okhttp3.ResponseBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.organisation.service.model.FormConfig;
import uk.co.pelmedor.crm.organisation.service.model.PaymentScheduleConfig;

import java.util.Map;

public interface OrganisationServices {

    Call<ResponseBody> getOrganisationLogo();

    Call<ResponseBody> getOrganisationLogoSmall();

    Call<String> getDeploymentMode();

    Call<Map<String, Object>> getProperty(String name);

    Call<PaymentScheduleConfig> getPaymentScheduleConfig();

    Call<FormConfig> getFormsConfigForFormTypeAndProductType(String formType, String productType);
}
