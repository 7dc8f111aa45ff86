// Stand-in form template service: the templates are the entries of "templates" in the seed file,
// keyed by template id.
package uk.co.pelmedor.crm.template.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.templates.model.schema.Template;

import java.util.HashMap;

public class InMemoryTemplateServices implements TemplateServices {

    private static class Templates extends HashMap<String, Template> {
    }

    private final Templates templates = SeedData.object("templates", Templates.class);

    @Override
    public Call<Template> getTemplate(TemplateId id) {
        Template template = templates.get(id.id);
        return template == null ? Answers.notFound() : Answers.ok(SeedData.copy(template));
    }
}
