/*
 * Shows one billing group's address, company details, billing contact and third-party billing
 * email addresses, and lets the user add or remove those email addresses through the shell's
 * services. Setting the billingGroup property fires updateView, which refills each section from
 * the group; each section is brought in front of, or sent behind, its siblings depending on
 * whether the group has data for it. Email changes are made on the shared BillingGroup's own
 * address list and then redrawn, so the list and the pane stay in step. Add, edit and delete
 * clicks for contact, address and company details are passed on to Runnable properties the owner
 * supplies.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.controls.CrmPhoneNumberLabel;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class BillingDetailsController implements Initializable {

    @FXML private Label thirdPartyLabel;
    @FXML private HBox thirdPartyEmailPane;
    @FXML private CheckBox otherPartiesCheckbox;
    @FXML private HBox otherPartiesPane;

    @FXML private Label phoneTitleLabel;
    @FXML private Label contactWorkPhoneTypeLabel;
    @FXML private Label contactMobilePhoneTypeLabel;
    @FXML private Label contactHomePhoneTypeLabel;
    @FXML private Label contactNameLabel;
    @FXML private Label contactEmailAddressLabel;
    @FXML private CrmPhoneNumberLabel contactWorkPhoneLabel;
    @FXML private CrmPhoneNumberLabel contactHomePhoneLabel;
    @FXML private CrmPhoneNumberLabel contactMobilePhoneLabel;

    @FXML private Label companyNameLabel;
    @FXML private Label companyRegistrationNumberLabel;
    @FXML private Label billingAddressLabel;

    @FXML private VBox companyDetailsView;
    @FXML private VBox billingAddressView;
    @FXML private VBox billingContactView;

    @Inject private CrmShell shell;

    @Inject private BillingServices billingServices;

    @Inject private InfoBus infoBus;

    /**
     * The group being shown; the listener set in initialize redraws everything when this changes.
     */
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    private final ObjectProperty<Runnable> onAddContactDetails = new SimpleObjectProperty<>(this, "onAddContactDetails");
    private final ObjectProperty<Runnable> onEditContactDetails = new SimpleObjectProperty<>(this, "onEditContactDetails");
    private final ObjectProperty<Runnable> onDeleteContactDetails = new SimpleObjectProperty<>(this, "onDeleteContactDetails");

    private final ObjectProperty<Runnable> onAddBillingAddress = new SimpleObjectProperty<>(this, "onAddBillingAddress");
    private final ObjectProperty<Runnable> onEditBillingAddress = new SimpleObjectProperty<>(this, "onEditBillingAddress");
    private final ObjectProperty<Runnable> onDeleteBillingAddress = new SimpleObjectProperty<>(this, "onDeleteBillingAddress");

    private final ObjectProperty<Runnable> onAddCompanyDetails = new SimpleObjectProperty<>(this, "onAddCompanyDetails");
    private final ObjectProperty<Runnable> onEditCompanyDetails = new SimpleObjectProperty<>(this, "onEditCompanyDetails");
    private final ObjectProperty<Runnable> onDeleteCompanyDetails = new SimpleObjectProperty<>(this, "onDeleteCompanyDetails");

    public BillingDetailsController() {

    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // An invalidation listener, so setting the same BillingGroup instance again does not
        // redraw; code that changes the group's contents calls updateView itself.
        billingGroup.addListener(it -> updateView());

        // The extra-parties pane is shown and takes layout space only while the checkbox is
        // ticked.
        otherPartiesCheckbox.selectedProperty().addListener(it -> {
            otherPartiesPane.setVisible(otherPartiesCheckbox.isSelected());
            otherPartiesPane.setManaged(otherPartiesCheckbox.isSelected());
        });
        // The third-party label and the checkbox take turns: when updateThirdPartyEmailFields
        // hides the checkbox because addresses exist, the label shows in its place.
        thirdPartyLabel.visibleProperty().bind(otherPartiesCheckbox.visibleProperty().not());
        thirdPartyLabel.managedProperty().bind(otherPartiesCheckbox.visibleProperty().not());

        // Starts hidden because the listener above only fires on a later change to the checkbox.
        otherPartiesPane.setVisible(false);
        otherPartiesPane.setManaged(false);
    }

    /**
     * Redraws every section from the current group; with a null group only the email pane is
     * emptied and the other sections keep what they showed.
     */
    private void updateView() {
        BillingGroup billingGroup = getBillingGroup();

        thirdPartyEmailPane.getChildren().clear();
        if (billingGroup != null) {
            updateBillingAddress();
            updateCompanyInformation();
            updateContactInformation();
            updateThirdPartyEmailFields();
        }
    }

    /**
     * toFront and toBack move the view to the end or start of its parent's child list. A non-null
     * address that is blank leaves the label and the view's order unchanged.
     */
    private void updateBillingAddress() {
        BillingGroup billingGroup = getBillingGroup();

        SummarizedAddress billingAddress = billingGroup.getBillingAddress();
        if (billingAddress != null) {
            String address = billingAddress.getFlatAddress();
            if (StringUtils.isNotBlank(address)) {
                // 1. Show the view
                billingAddressView.toFront();
                billingAddressLabel.setText(address);
            }
        } else {
            // 2. Hide the view
            billingAddressView.toBack();
            billingAddressLabel.setText("");
        }
    }

    /**
     * The view is brought forward if either the name or the registration number is present, and a
     * missing one shows "---"; for example, name "Acme" with a blank number shows "Acme" and
     * "---".
     */
    private void updateCompanyInformation() {
        BillingGroup billingGroup = getBillingGroup();

        String companyName = billingGroup.getCompanyName();
        String companyRegistrationNumber = billingGroup.getCompanyRegistrationNumber();
        if (StringUtils.isNotBlank(companyName) || StringUtils.isNotBlank(companyRegistrationNumber)) {
            // 1. Show the view
            if (StringUtils.isNotBlank(companyName)) {
                companyNameLabel.setText(companyName);
            } else {
                companyNameLabel.setText("---");
            }
            if (StringUtils.isNotBlank(companyRegistrationNumber)) {
                companyRegistrationNumberLabel.setText(companyRegistrationNumber);
            } else {
                companyRegistrationNumberLabel.setText("---");
            }
            companyDetailsView.toFront();
        } else {
            // 2. Hide the view
            companyNameLabel.setText("");
            companyRegistrationNumberLabel.setText("");
            companyDetailsView.toBack();
        }
    }

    private void updateContactInformation() {
        BillingGroup billingGroup = getBillingGroup();

        // Hides every phone row and removes it from layout first, so numbers from a previously
        // shown group do not stay on screen.
        contactWorkPhoneLabel.setVisible(false);
        contactHomePhoneLabel.setVisible(false);
        contactMobilePhoneLabel.setVisible(false);
        contactWorkPhoneTypeLabel.setVisible(false);
        contactHomePhoneTypeLabel.setVisible(false);
        contactMobilePhoneTypeLabel.setVisible(false);
        phoneTitleLabel.setVisible(false);

        contactWorkPhoneLabel.setManaged(false);
        contactHomePhoneLabel.setManaged(false);
        contactMobilePhoneLabel.setManaged(false);
        contactWorkPhoneTypeLabel.setManaged(false);
        contactHomePhoneTypeLabel.setManaged(false);
        contactMobilePhoneTypeLabel.setManaged(false);
        phoneTitleLabel.setManaged(false);

        // Each non-blank number re-shows its own value and type labels and the shared phone title;
        // for example, only a mobile number shows the title and the mobile row, while the work and
        // home rows stay hidden and take no space.
        Contact contact = billingGroup.getBillingContact();
        if (contact != null) {
            // The name is set as given, with no blank check, unlike the email address below.
            contactNameLabel.setText(contact.getContactName());
            if (StringUtils.isNotBlank(contact.getEmailAddress())) {
                contactEmailAddressLabel.setText(contact.getEmailAddress());
            } else {
                contactEmailAddressLabel.setText("---");
            }
            String workTelephoneNumber = contact.getWorkTelephoneNumber();
            if (StringUtils.isNotBlank(workTelephoneNumber)) {
                contactWorkPhoneLabel.setValue(workTelephoneNumber);
                contactWorkPhoneLabel.setVisible(true);
                contactWorkPhoneTypeLabel.setVisible(true);
                phoneTitleLabel.setVisible(true);

                contactWorkPhoneLabel.setManaged(true);
                contactWorkPhoneTypeLabel.setManaged(true);
                phoneTitleLabel.setManaged(true);
            }
            String homeTelephoneNumber = contact.getHomeTelephoneNumber();
            if (StringUtils.isNotBlank(homeTelephoneNumber)) {
                contactHomePhoneLabel.setValue(homeTelephoneNumber);
                contactHomePhoneLabel.setVisible(true);
                contactHomePhoneTypeLabel.setVisible(true);
                phoneTitleLabel.setVisible(true);

                contactHomePhoneLabel.setManaged(true);
                contactHomePhoneTypeLabel.setManaged(true);
                phoneTitleLabel.setManaged(true);
            }
            String mobileNumber = contact.getMobileNumber();
            if (StringUtils.isNotBlank(mobileNumber)) {
                contactMobilePhoneLabel.setValue(mobileNumber);
                contactMobilePhoneLabel.setVisible(true);
                contactMobilePhoneTypeLabel.setVisible(true);
                phoneTitleLabel.setVisible(true);

                contactMobilePhoneLabel.setManaged(true);
                contactMobilePhoneTypeLabel.setManaged(true);
                phoneTitleLabel.setManaged(true);
            }
            billingContactView.toFront();
        } else {
            contactNameLabel.setText("");
            contactEmailAddressLabel.setText("");
            contactWorkPhoneLabel.setValue("");
            contactHomePhoneLabel.setValue("");
            contactMobilePhoneLabel.setValue("");
            billingContactView.toBack();
        }
    }

    /**
     * A null address list leaves the pane empty and the checkbox as it was.
     */
    private void updateThirdPartyEmailFields() {
        thirdPartyEmailPane.getChildren().clear();

        List<String> thirdPartyEmailAddressesForBilling = getBillingGroup().getThirdPartyEmailAddressesForBilling();
        if (thirdPartyEmailAddressesForBilling != null) {
            if (thirdPartyEmailAddressesForBilling.isEmpty()) {
                // No address available, create a prompt message field and add an
                // event handler that will show a text input to allow the user to
                // enter the third party email address. If the user happens to provide
                // a valid third party email address then the normal creation flow
                // is followed.
                otherPartiesCheckbox.setVisible(true);
                otherPartiesCheckbox.setManaged(true);

                // Clickable prompt shown instead of addresses; it stretches to fill the row so the
                // whole width responds.
                Label emailField = new Label("Add one or more email addresses.");
                emailField.getStyleClass().add("prompt-label");
                emailField.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                emailField.setOnMouseClicked(evt -> {
                    // Only a single primary-button click with no drag between press and release
                    // opens the input dialog.
                    if (evt.getButton().equals(MouseButton.PRIMARY) && evt.getClickCount() == 1 && evt.isStillSincePress()) {
                        onAddThirdPartyEmail();
                    }
                });
                HBox.setHgrow(emailField, Priority.ALWAYS);
                thirdPartyEmailPane.getChildren().add(emailField);
            } else {
                // With addresses present the checkbox is ticked so the pane is shown, then hidden,
                // which makes the bound third-party label visible.
                otherPartiesCheckbox.setSelected(true);
                otherPartiesCheckbox.setVisible(false);
                otherPartiesCheckbox.setManaged(false);

                // Create a field for each address
                for (String address : thirdPartyEmailAddressesForBilling) {
                    createEmailField(address);
                }
            }
        }
    }

    /**
     * Runs from the prompt label and may also be wired in the FXML. Other close buttons do
     * nothing.
     */
    @FXML
    private void onAddThirdPartyEmail() {
        // Create an EMail Address Input and wait for the user to close the
        // dialog or provide an EmailAddress. If an address is provided, then it
        // is persisted.
        DialogPane.Dialog<String> dialog = shell.showEMailAddressInput("Third Party Email", "Enter new email address");
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // The dialog's value is sent as is; the service call runs through shell.execute
                // and the group id is read from the current group when the call runs.
                String address = dialog.getValue();

                shell.execute(ServiceInvocation.create(
                                "Adding third party mail address " + address + " to billing group ...",
                                () -> billingServices.addThirdPartyEMailAddressToBillingGroup(address, getBillingGroup().getId()).execute())
                        .onSuccess(updatedBillingGroup -> {
                            // Update only the third party address list
                            getBillingGroup().getThirdPartyEmailAddressesForBilling().clear();
                            // The list is replaced in place rather than the group being swapped,
                            // so other holders of the same BillingGroup see the new addresses;
                            // because the property itself does not change, updateView is called
                            // directly.
                            getBillingGroup().getThirdPartyEmailAddressesForBilling().addAll(updatedBillingGroup.getThirdPartyEmailAddressesForBilling());

                            // And update the UI
                            updateView();
                        }));
            }
        });
    }

    /**
     * Adds one row per address: an email-icon label that takes the spare width and a delete button
     * for that address.
     */
    private void createEmailField(String address) {
        // Create a label containing the address
        CrmLabel emailField = new CrmLabel(address);
        emailField.setGraphic(new FontIcon(MaterialDesign.MDI_EMAIL));
        emailField.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        HBox.setHgrow(emailField, Priority.ALWAYS);
        // Add a delete button for this address
        Button deleteButton = createDeleteMailAddressButton(address);
        // Add to HBox
        HBox hBox = new HBox(emailField, deleteButton);
        hBox.getStyleClass().add("third-party-email-address");
        HBox.setHgrow(hBox, Priority.ALWAYS);

        // Add to view
        thirdPartyEmailPane.getChildren().add(hBox);
    }

    /**
     * The address is captured for both the local removal and the service call, so each row's
     * button acts on its own address.
     */
    private Button createDeleteMailAddressButton(final String address) {
        // Create a button
        Button deleteButton = new Button();
        deleteButton.setGraphic(new FontIcon(CrmIcon.DELETE));
        // Add an event handler for invoking a confirmation dialog
        deleteButton.setOnAction(evt -> {
            shell.showConfirmation("Removing Third-Party Mail Address", "Are you sure you want to remove this email address?")
                    .onClose(buttonType -> {
                        // Any answer other than YES leaves the list and the back-end unchanged.
                        if (buttonType.equals(ButtonType.YES)) {
                            // First remove the address from the billing group
                            // so that there is no flicker in the view.
                            getBillingGroup().getThirdPartyEmailAddressesForBilling().remove(address);
                            // Now update the view so that the deleted email
                            // can be removed from the view.
                            updateThirdPartyEmailFields();
                            // Finally let a service call be made that will
                            // persist the result in the back-end.
                            shell.execute(ServiceInvocation.create(
                                    "Removing third party mail address " + address + " from billing group ...",
                                    () -> billingServices.removeThirdPartyEMailAddressFromBillingGroup(address, getBillingGroup().getId()).execute()));
                        }
                    });
        });
        return deleteButton;
    }

    public BillingGroup getBillingGroup() {
        return billingGroup.get();
    }

    public ObjectProperty<BillingGroup> billingGroupProperty() {
        return billingGroup;
    }

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }

    public Runnable getOnAddContactDetails() {
        return onAddContactDetails.get();
    }

    public ObjectProperty<Runnable> onAddContactDetailsProperty() {
        return onAddContactDetails;
    }

    public void setOnAddContactDetails(Runnable onAddContactDetails) {
        this.onAddContactDetails.set(onAddContactDetails);
    }

    public Runnable getOnEditContactDetails() {
        return onEditContactDetails.get();
    }

    public ObjectProperty<Runnable> onEditContactDetailsProperty() {
        return onEditContactDetails;
    }

    public void setOnEditContactDetails(Runnable onEditContactDetails) {
        this.onEditContactDetails.set(onEditContactDetails);
    }

    public Runnable getOnDeleteContactDetails() {
        return onDeleteContactDetails.get();
    }

    public ObjectProperty<Runnable> onDeleteContactDetailsProperty() {
        return onDeleteContactDetails;
    }

    public void setOnDeleteContactDetails(Runnable onDeleteContactDetails) {
        this.onDeleteContactDetails.set(onDeleteContactDetails);
    }

    public Runnable getOnAddBillingAddress() {
        return onAddBillingAddress.get();
    }

    public ObjectProperty<Runnable> onAddBillingAddressProperty() {
        return onAddBillingAddress;
    }

    public void setOnAddBillingAddress(Runnable onAddBillingAddress) {
        this.onAddBillingAddress.set(onAddBillingAddress);
    }

    public Runnable getOnEditBillingAddress() {
        return onEditBillingAddress.get();
    }

    public ObjectProperty<Runnable> onEditBillingAddressProperty() {
        return onEditBillingAddress;
    }

    public void setOnEditBillingAddress(Runnable onEditBillingAddress) {
        this.onEditBillingAddress.set(onEditBillingAddress);
    }

    public Runnable getOnDeleteBillingAddress() {
        return onDeleteBillingAddress.get();
    }

    public ObjectProperty<Runnable> onDeleteBillingAddressProperty() {
        return onDeleteBillingAddress;
    }

    public void setOnDeleteBillingAddress(Runnable onDeleteBillingAddress) {
        this.onDeleteBillingAddress.set(onDeleteBillingAddress);
    }

    public Runnable getOnAddCompanyDetails() {
        return onAddCompanyDetails.get();
    }

    public ObjectProperty<Runnable> onAddCompanyDetailsProperty() {
        return onAddCompanyDetails;
    }

    public void setOnAddCompanyDetails(Runnable onAddCompanyDetails) {
        this.onAddCompanyDetails.set(onAddCompanyDetails);
    }

    public Runnable getOnEditCompanyDetails() {
        return onEditCompanyDetails.get();
    }

    public ObjectProperty<Runnable> onEditCompanyDetailsProperty() {
        return onEditCompanyDetails;
    }

    public void setOnEditCompanyDetails(Runnable onEditCompanyDetails) {
        this.onEditCompanyDetails.set(onEditCompanyDetails);
    }

    public Runnable getOnDeleteCompanyDetails() {
        return onDeleteCompanyDetails.get();
    }

    public ObjectProperty<Runnable> onDeleteCompanyDetailsProperty() {
        return onDeleteCompanyDetails;
    }

    public void setOnDeleteCompanyDetails(Runnable onDeleteCompanyDetails) {
        this.onDeleteCompanyDetails.set(onDeleteCompanyDetails);
    }

    /**
     * Company, contact and address button handlers; each runs the callback set through the
     * matching property.
     */
    @FXML private void onAddCompanyDetails() {
        getOnAddCompanyDetails().run();
    }

    @FXML private void onEditCompanyDetails() {
        getOnEditCompanyDetails().run();
    }

    @FXML private void onDeleteCompanyDetails() {
        getOnDeleteCompanyDetails().run();
    }

    @FXML private void onAddContactDetails() {
        getOnAddContactDetails().run();
    }

    @FXML private void onEditContactDetails() {
        getOnEditContactDetails().run();
    }

    @FXML private void onDeleteContactDetails() {
        getOnDeleteContactDetails().run();
    }

    @FXML private void onAddBillingAddress() {
        getOnAddBillingAddress().run();
    }

    @FXML private void onEditBillingAddress() {
        getOnEditBillingAddress().run();
    }

    @FXML private void onDeleteBillingAddress() {
        getOnDeleteBillingAddress().run();
    }
}
