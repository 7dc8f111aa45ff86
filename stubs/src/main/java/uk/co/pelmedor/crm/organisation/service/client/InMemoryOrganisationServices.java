// Stand-in organisation service: the organisation's settings come from the "organisation" entry of the
// seed file, its logo from /organisation-logo.png.
package uk.co.pelmedor.crm.organisation.service.client;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.organisation.service.model.FormConfig;
import uk.co.pelmedor.crm.organisation.service.model.PaymentScheduleConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class InMemoryOrganisationServices implements OrganisationServices {

    private static class Organisation {
        String deploymentMode;
        Map<String, Object> properties;
        PaymentScheduleConfig paymentScheduleConfig;
        List<FormConfig> formsConfigs;
    }

    private final Organisation organisation = SeedData.object("organisation", Organisation.class);

    @Override
    public Call<ResponseBody> getOrganisationLogo() {
        try (InputStream in = getClass().getResourceAsStream("/organisation-logo.png")) {
            return Answers.ok(ResponseBody.create(in.readAllBytes(), MediaType.get("image/png")));
        } catch (IOException e) {
            return Answers.error(500, e.getMessage());
        }
    }

    @Override
    public Call<ResponseBody> getOrganisationLogoSmall() {
        return getOrganisationLogo();
    }

    @Override
    public Call<String> getDeploymentMode() {
        return Answers.ok(organisation.deploymentMode);
    }

    @Override
    public Call<Map<String, Object>> getProperty(String name) {
        if (!organisation.properties.containsKey(name)) {
            return Answers.notFound();
        }
        return Answers.ok(Map.of(name, organisation.properties.get(name)));
    }

    @Override
    public Call<PaymentScheduleConfig> getPaymentScheduleConfig() {
        return Answers.ok(SeedData.copy(organisation.paymentScheduleConfig));
    }

    @Override
    public Call<FormConfig> getFormsConfigForFormTypeAndProductType(String formType, String productType) {
        return organisation.formsConfigs.stream()
                .filter(c -> c.getFormType().equals(formType) && c.getProductType().equals(productType))
                .findFirst().map(c -> Answers.ok(SeedData.copy(c))).orElseGet(Answers::notFound);
    }
}
