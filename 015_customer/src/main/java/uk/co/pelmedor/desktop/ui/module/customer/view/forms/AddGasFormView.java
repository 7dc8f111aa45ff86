/*
 * A singleton form view that hands its superclass the title "Add Gas Form" and the ADD_GAS
 * template id, so the superclass builds the form from that template.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.forms;

import com.google.gson.JsonObject;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.desktop.crmshell.view.TemplateFormView;

/**
 * Marked as a singleton, so the injector supplies one shared instance of this form view.
 */
@Singleton
public class AddGasFormView extends TemplateFormView {
    @Inject
    public AddGasFormView() {
        super("Add Gas Form", TemplateServices.TemplateId.ADD_GAS);
    }


    @Override
    protected void submitFormResult(JsonObject result) {
    }
}
