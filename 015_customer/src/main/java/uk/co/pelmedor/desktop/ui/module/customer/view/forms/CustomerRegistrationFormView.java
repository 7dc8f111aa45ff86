/*
 * Shows the customer registration template form and turns a submitted result into a new customer.
 * The JSON result is sent as a string to the user service inside a shell-run invocation. If that
 * call succeeds, the customer it returns is opened in the customer management module.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.forms;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.gson.JsonObject;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.TemplateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

public class CustomerRegistrationFormView extends TemplateFormView {

    /**
     * Field injection happens after the constructor has run, so this and the module below are only
     * usable in later calls such as submitFormResult.
     */
    @Inject
    private UserServices userServices;

    @Inject
    private CustomerManagementModule customerManagementModule;

    @Inject
    public CustomerRegistrationFormView(CrmShell shell) {
        super("Customer Registration Form", TemplateServices.TemplateId.CUSTOMER_REGISTRATION);
        // The form's shadow follows the shell's shadow setting for as long as the view exists.
        showShadowProperty().bind(shell.showShadowProperty());
        setShowHelpTextForFields(true);
        setFormPrefWidth(980);
    }

    @Override
    protected void submitFormResult(JsonObject result) {
        // The call runs through the shell under a "Creating customer ..." message, and
        // showCustomer runs only on success.
        getShell().execute(ServiceInvocation.create("Creating customer ...", () -> userServices.createCustomer(result.toString()).execute())
            .onSuccess(customer -> customerManagementModule.showCustomer(customer)));
    }
}
