/*
 * Base for product form views that collect a postal address, with an optional checkbox that
 * switches to the customer's contact address. The address and the checkbox state are held in two
 * JavaFX properties that the generated form fields bind to, so subclasses read the entered address
 * from addressProperty(). When an address id has been set, toggling the checkbox fetches that
 * address from the user service through the shell and writes it into the address property.
 * Subclasses build the UI by calling createAddressPage or createAddressSection, and may pass their
 * own checkbox label.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.AddressField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.desktop.crmshell.skins.AddressView;

public abstract class FormViewWithAddressSection extends FormViewWithAdditionalAndOptionalFields {

    /**
     * Default checkbox label used by the no-argument page and section builders.
     */
    public static final String SAME_AS_MESSAGE = "Billing address: same as contact address.";

    /**
     * Id of the contact address to fetch; while it is null, toggling the checkbox loads nothing.
     */
    private String addressId;

    @Inject
    private UserServices userServices;

    /**
     * Fixed at construction; when false, the built section has only the address field, and nothing
     * in it can change useContactAddress.
     */
    private final boolean showSameAs;

    protected FormViewWithAddressSection(final CrmShell crmShell) {
        this(crmShell, true);
    }

    protected FormViewWithAddressSection(final CrmShell crmShell, final boolean showSameAs) {
        super(crmShell);

        this.showSameAs = showSameAs;

        // The listener fires on every change, whether checked or unchecked, and each time it
        // replaces the address with the fetched contact address. It only runs after construction,
        // and by then the injected userServices field is set.
        useContactAddressProperty()
                .addListener((Observable x) -> {
                    if (addressId != null) {
                        crmShell.execute(ServiceInvocation.create("Loading contact address", () -> userServices.getAddress(addressId).execute())
                                .onSuccess(this::setAddress));
                    }
                });
    }

    public void setAddressId(final String addressId) {
        this.addressId = addressId;
    }

    public String getAddressId() {
        return addressId;
    }

    private final ObjectProperty<SummarizedAddress> address = new SimpleObjectProperty<>(this, "address");

    public SummarizedAddress getAddress() {
        return address.get();
    }

    public ObjectProperty<SummarizedAddress> addressProperty() {
        return address;
    }

    public void setAddress(final SummarizedAddress address) {
        this.address.set(address);
    }

    /**
     * Bound both to the checkbox value and to the address field's disabled state, so checking the
     * box locks the editor.
     */
    private final BooleanProperty useContactAddress = new SimpleBooleanProperty(this, "useContactAddress");

    public boolean isUseContactAddress() {
        return useContactAddress.get();
    }

    public BooleanProperty useContactAddressProperty() {
        return useContactAddress;
    }

    public void setUseContactAddress(final boolean useContactAddress) {
        this.useContactAddress.set(useContactAddress);
    }

    protected Page createAddressPage() {
        return createAddressPage(SAME_AS_MESSAGE);
    }

    /**
     * Wraps a single address section in a page with id "address"; the given message becomes the
     * checkbox label.
     */
    protected Page createAddressPage(final String sameAsMessage) {
        return Page.create()
                .withTitle("Address")
                .withId("address")
                .withLabelWidth(0)
                .withSections(
                        createAddressSection(sameAsMessage)
                );
    }

    protected Section createAddressSection() {
        return createAddressSection(SAME_AS_MESSAGE);
    }

    protected Section createAddressSection(final String sameAsMessage) {
        final List<Field<?, ?>> fields = new ArrayList<>();

        if (showSameAs) {
            fields.add(YesNoField.create()
                    .withId("use.contact.address")
                    .withLabel(sameAsMessage)
                    .withType(YesNoField.Type.CHECKBOX)
                    .withValueProperty(useContactAddressProperty())
            );
        }

        // Always added, after the checkbox when there is one; it edits addressProperty and is
        // marked required, even when its value came from the contact address.
        fields.add(AddressField.create()
                .withId("address.field")
                .withLabel("Postcode")
                .withMode(AddressView.Mode.EDITOR)
                .withValueProperty(addressProperty())
                .withDisabledProperty(useContactAddressProperty())
                .withRequired(true)
                .withRequestingFocus(true)
                .withDescription("Enter postal code."));

        return Section.create()
                .withId("address.section")
                .withFields(fields);
    }
}
