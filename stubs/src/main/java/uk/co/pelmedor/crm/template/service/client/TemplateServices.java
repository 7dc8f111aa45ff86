// Stand-in for the maker's form template service client (uk.co.pelmedor.crm.template.service.client).
package uk.co.pelmedor.crm.template.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.templates.model.schema.Template;

import java.util.Arrays;

public interface TemplateServices {

    enum TemplateId {
        CUSTOMER_REGISTRATION("customer-registration"), ADD_GAS("add-gas");

        final String id;

        TemplateId(String id) {
            this.id = id;
        }

        public static TemplateId valueOfById(String id) {
            return Arrays.stream(values()).filter(t -> t.id.equals(id)).findFirst().orElseThrow();
        }
    }

    Call<Template> getTemplate(TemplateId id);
}
