/*
 * Shows the extra key/value fields of one payment mandate and lets the user add, edit or delete
 * them. Setting the mandate property loads its additional properties into an expanded
 * AdditionalFieldsView. Each handler changes the mandate's map in place and then calls
 * updateMandate, which sends the whole mandate to the service update call that matches its type.
 * On success the returned mandate is set back into the property, and that reloads the field list.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.mandate;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.HashMap;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.customer.view.CreateAdditionalFieldFormView;

/**
 * As a singleton, one instance and its current mandate are shared by every place that injects this
 * view.
 */
@Singleton
public class MandatePropertiesView extends VBox {

    /**
     * Field injection fills shell and paymentServices after the constructor returns, so the
     * constructor never reads them; only the handlers, which fire later, do.
     */
    @Inject
    private CrmShell shell;

    @Inject
    private PaymentServices paymentServices;

    public MandatePropertiesView() {
        // 20 is the vertical spacing between children, though only the fields view is ever added.
        super(20);

        VBox.setVgrow(this, Priority.ALWAYS);

        var additionalFieldsView = new AdditionalFieldsView();
        // setExpanded throws if expandedProperty is still bound, so it is unbound first; unbind
        // does nothing when no binding exists.
        additionalFieldsView.expandedProperty().unbind();
        additionalFieldsView.setExpanded(true);
        VBox.setVgrow(additionalFieldsView, Priority.ALWAYS);
        additionalFieldsView.setOnAdd(this::onAddAdditionalField);
        additionalFieldsView.setOnEdit(this::onEditAdditionalField);
        additionalFieldsView.setOnDelete(this::onDeleteAdditionalField);

        // The cast picks the InvalidationListener overload of addListener for the lambda. The
        // paymentMandate field is declared further down, but field initializers run before the
        // constructor body, so it already exists here. Calling getPaymentMandate inside the
        // listener revalidates the property; without that read, later changes would fire no
        // further invalidation.
        paymentMandate.addListener((InvalidationListener) it -> {
            var paymentMandate = getPaymentMandate();
            // Setting the mandate to null skips load, so the fields of the previous mandate stay
            // on screen.
            if (paymentMandate != null) {
                additionalFieldsView.load(paymentMandate.getAdditionalProperties());
            }
        });

        getChildren().setAll(additionalFieldsView);
    }

    private void onAddAdditionalField() {
        // The form opens with an empty name and value. On submit, the entered name and value are
        // put in the current mandate (a mandate without a map gets one), which is sent back whole
        // to the service.
        var formView = new CreateAdditionalFieldFormView(shell);
        formView.setName("");
        formView.setValue("");
        formView.setOnSubmit((result) -> {
            var paymentMandate = getPaymentMandate();
            if (paymentMandate.getAdditionalProperties() == null) {
                paymentMandate.setAdditionalProperties(new HashMap<>());
            }
            // Map.put replaces the value when the name is already a key, so adding an existing
            // name overwrites that field instead of adding a second one.
            paymentMandate.getAdditionalProperties().put(formView.getName(), formView.getValue());
            updateMandate();
        });
        shell.showFormView("Add Field", formView);
    }

    private void onEditAdditionalField(AdditionalFieldsView.AdditionalField field) {
        // When the dialog closes with OK, the new value is put under the field's key and the whole
        // current mandate is sent. Any other button sends nothing.
        var dialog = shell.showTextInput("Edit Field", field.getValue(), false);
        dialog.setOnClose((buttonType) -> {
            if (buttonType.equals(ButtonType.OK)) {
                getPaymentMandate().getAdditionalProperties().put(field.getKey(), dialog.getValue());
                updateMandate();
            }
        });
    }

    private void onDeleteAdditionalField(AdditionalFieldsView.AdditionalField field) {
        var paymentMandate = getPaymentMandate();

        // The key is removed and updateMandate runs only when the confirmation closes with Yes.
        shell.showConfirmation(
                        "Delete Field",
                        "Are you sure you want to delete the field '" + field.getKey() + "'?")
                .onClose((buttonType) -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        var additionalProperties = paymentMandate.getAdditionalProperties();
                        if (additionalProperties != null) {
                            additionalProperties.remove(field.getKey());
                        }
                        // updateMandate also runs when the mandate had no map, and then it sends
                        // the mandate unchanged.
                        updateMandate();
                    }
                });
    }

    /**
     * Dispatch uses getMandateType, and the cast in each branch relies on that type matching the
     * object's class. For example, CREDIT_CARD sends the mandate through updateCreditCardMandate
     * as a CreditCardMandate. A type not listed here sends nothing.
     */
    private void updateMandate() {
        var paymentMandate = getPaymentMandate();
        switch (paymentMandate.getMandateType()) {
            case CREDIT_CARD -> {
                // The Retrofit call is wrapped in a supplier that shell.execute runs. onSuccess
                // sets the mandate the service returns, which fires the listener and reloads the
                // fields from the server's copy.
                shell.execute(ServiceInvocation.create("Creating additional field ...", () -> paymentServices.updateCreditCardMandate((CreditCardMandate)paymentMandate).execute())
                        .onSuccess(updatedMandate -> setPaymentMandate(updatedMandate)));
            }
            case DIRECT_DEBIT -> {
                shell.execute(ServiceInvocation.create("Creating additional field ...", () -> paymentServices.updateDirectDebitMandate((DirectDebitMandate)paymentMandate).execute())
                        .onSuccess(updatedMandate -> setPaymentMandate(updatedMandate)));
            }
            case PAYPAL -> {
                shell.execute(ServiceInvocation.create("Creating additional field ...", () -> paymentServices.updatePaypalMandate((PaypalMandate)paymentMandate).execute())
                        .onSuccess(updatedMandate -> setPaymentMandate(updatedMandate)));
            }
            case BITCOIN -> {
                shell.execute(ServiceInvocation.create("Creating additional field ...", () -> paymentServices.updateBitcoinMandate((BitcoinMandate)paymentMandate).execute())
                        .onSuccess(updatedMandate -> setPaymentMandate(updatedMandate)));
            }
        }
    }

    //region Properties
    private final ObjectProperty<PaymentMandate> paymentMandate = new SimpleObjectProperty<>(this, "paymentMandate");

    public PaymentMandate getPaymentMandate() {
        return paymentMandate.get();
    }

    public ObjectProperty<PaymentMandate> paymentMandateProperty() {
        return paymentMandate;
    }

    public void setPaymentMandate(PaymentMandate paymentMandate) {
        this.paymentMandate.set(paymentMandate);
    }
    //endregion
}
