/*
 * A form view with one page holding only the address section provided by
 * FormViewWithAddressSection, with field labels on the left. Its page labels are 200 pixels wide,
 * wider than the 120 used by the customer info form.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.overview;

import jakarta.inject.Inject;

import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.FormViewWithAddressSection;

public class CustomerContactAddressFormView extends FormViewWithAddressSection {

    @Inject
    public CustomerContactAddressFormView(CrmShell shell) {
        super(shell, false);
        // The form is set first, then the label position is applied to it.
        setForm(createForm());
        setFieldLabelPosition(Side.LEFT);
    }
    
    /**
     * Wraps the single page in a form identified as "customer.contact.address".
     */
    private Form createForm() {
        return Form.create()
            .withId("customer.contact.address")
            .withPages(createPage());
    }

    /**
     * The section itself comes from the parent class's createAddressSection().
     */
    private Page createPage() {
        return Page.create()
            .withId("default.page")
            .withLabelWidth(200.0)
            .withSections(createAddressSection());
    }

}
