/*
 * Shows one industry agent's general contact and a paged list of its key contacts, and lets the
 * user edit the general contact and add, edit or delete key contacts. The view redraws from a
 * listener on the inherited agent property. Each form submit or row action calls the agent service
 * through the shell. It then puts the returned agent back with setAgent, which triggers the
 * redraw, and announces the change on the info bus.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.CrmPhoneNumberLabel;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentContactFormView;

public class AgentContactsController extends AgentControllerBase {

    @FXML
    private Button editKeyContacts;

    @FXML
    private Button addKeyContact;

    @FXML
    private Label contactNameLabel;

    @FXML
    private Label emailAddressLabel;

    @FXML
    private CrmPhoneNumberLabel workTelephoneLabel;

    @FXML
    private CrmPhoneNumberLabel mobileTelephoneLabel;

    @FXML
    private AdvancedItemPagingListView<Contact> keyContactsListView;

    @Inject
    private Provider<AgentContactFormView> agentContactFormViewProvider;

    @Inject
    private IndustryAgentServices industryAgentServices;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // Each row is drawn by the inner item view, which reaches back into this controller for
        // its Edit and Delete actions.
        keyContactsListView.setItemViewFactory(view -> new AgentKeyContactItemView());
        keyContactsListView.setPlaceholder(new DesertView("No contacts added"));

        // Runs when setAgent stores a different reference. The labels are cleared first, so a
        // missing agent or general contact shows blanks. A null agent leaves the list items and
        // the button visibility as they were.
        agentProperty().addListener(it -> {

            contactNameLabel.setText("");
            emailAddressLabel.setText("");
            workTelephoneLabel.setValue("");
            mobileTelephoneLabel.setValue("");

            final IndustryAgentContractReference agent = getAgent();
            if (agent != null) {

                // The list shows only for a non-null, non-empty key-contact list, and managed
                // follows visible so hidden nodes take no layout space. With 0 contacts the Add
                // button shows; with 2 contacts the list and the Edit button show instead.
                keyContactsListView.setVisible(agent.getKeyContacts() != null && !agent.getKeyContacts().isEmpty());
                keyContactsListView.setManaged(keyContactsListView.isVisible());

                editKeyContacts.setVisible(keyContactsListView.isVisible());
                editKeyContacts.setManaged(keyContactsListView.isVisible());

                addKeyContact.setVisible(!keyContactsListView.isVisible());
                addKeyContact.setManaged(!keyContactsListView.isVisible());

                final Contact generalContact = agent.getGeneralContact();
                if (generalContact != null) {
                    contactNameLabel.setText(generalContact.getContactName());
                    emailAddressLabel.setText(generalContact.getEmailAddress());
                    workTelephoneLabel.setValue(generalContact.getWorkTelephoneNumber());
                    mobileTelephoneLabel.setValue(generalContact.getMobileNumber());
                }

                // setAll puts the agent's own Contact references into the list, so each row holds
                // the same object the agent does.
                if (agent.getKeyContacts() != null) {
                    keyContactsListView.getItems().setAll(agent.getKeyContacts());
                } else {
                    keyContactsListView.getItems().clear();
                }

            }

        });

    }

    /**
     * Assumes an agent is set. A missing general contact is replaced by an empty one that is
     * attached to the agent before the form opens, so the shared edit flow has an object to fill
     * and the update sends it.
     */
    @FXML
    private void onEditGeneralContact() {
        final IndustryAgentContractReference agent = getAgent();
        Contact generalContact = agent.getGeneralContact();
        if (generalContact == null) {
            generalContact = new Contact();
            agent.setGeneralContact(generalContact);
        }
        onEditContact("Edit General Contact", generalContact);
    }

    /**
     * Prefills the form from the contact but skips blank phone numbers, so the form keeps its own
     * values for those fields. On submit the form values are written into this same contact
     * object, which the agent holds, so sending the whole agent to update carries the change. The
     * json argument is not read.
     */
    private void onEditContact(String title, Contact contact) {
        final AgentContactFormView formView = agentContactFormViewProvider.get();

        formView.setName(contact.getContactName());
        formView.setEmail(contact.getEmailAddress());
        if (StringUtils.isNotBlank(contact.getWorkTelephoneNumber())) {
            formView.setPhoneNumber(contact.getWorkTelephoneNumber());
        }
        if (StringUtils.isNotBlank(contact.getMobileNumber())) {
            formView.setMobileNumber(contact.getMobileNumber());
        }

        shell.showFormView(title, formView, json -> {

            // The agent is read again at submit time, so the update goes out with whatever agent
            // is current then.
            final IndustryAgentContractReference agent = getAgent();
            contact.setContactName(formView.getName());
            contact.setEmailAddress(formView.getEmail());
            contact.setWorkTelephoneNumber(formView.getPhoneNumber());
            contact.setMobileNumber(formView.getMobileNumber());

            // On success the returned agent replaces the current one, which redraws this view. The
            // info bus then receives both the returned agent and the agent that was sent.
            shell.execute(ServiceInvocation.create("Updating key contact ...",
                    () -> industryAgentServices.update(agent).execute()
            ).onSuccess(updatedAgent -> {
                setAgent(updatedAgent);
                shell.getInfoBus().updated(updatedAgent, agent);
            }));

        });
    }

    /**
     * Builds a new Contact from the form and sends it with only the agent id, so the local agent
     * is left untouched until the server's returned agent is set.
     */
    @FXML
    private void onAddKeyContact() {
        final AgentContactFormView formView = agentContactFormViewProvider.get();
        shell.showFormView("Add Key Contact", formView, json -> {
            final IndustryAgentContractReference agent = getAgent();

            final Contact contact = new Contact();
            contact.setContactName(formView.getName());
            contact.setEmailAddress(formView.getEmail());
            contact.setWorkTelephoneNumber(formView.getPhoneNumber());
            contact.setMobileNumber(formView.getMobileNumber());

            shell.execute(ServiceInvocation.create("Adding key contact ...",
                    () -> industryAgentServices.addContactForAgentReference(contact, agent.getId()).execute()
            ).onSuccess(updatedAgent -> {
                setAgent(updatedAgent);
                shell.getInfoBus().updated(updatedAgent, agent);
            }));

        });
    }

    /**
     * A non-static inner class, so each row can use the controller's shell, service and setAgent.
     * It lays out four labelled columns and offers Edit and Delete menu items.
     */
    private class AgentKeyContactItemView extends AdvancedItemView<Contact, Status> {

        public AgentKeyContactItemView() {

            getStyleClass().add("agent-key-contact-item-view");

            setInnerAlignment(Pos.CENTER_LEFT);

            final Label contactNameTitleLabel = createFieldTitleLabel("Contact Name");
            final Label contactNameValueLabel = createFieldValueLabel();
            final VBox nameBox = createColumnBox(contactNameTitleLabel, contactNameValueLabel);

            final Label emailAddressTitleLabel = createFieldTitleLabel("Email Address");
            final Label emailAddressValueLabel = createFieldValueLabel();
            final VBox typeBox = createColumnBox(emailAddressTitleLabel, emailAddressValueLabel);

            final Label workPhoneTitleLabel = createFieldTitleLabel("Work Telephone");
            final CrmPhoneNumberLabel workPhoneValueLabel = new CrmPhoneNumberLabel();
            workPhoneValueLabel.getStyleClass().add("field-value");
            final VBox workPhoneBox = createColumnBox(workPhoneTitleLabel, workPhoneValueLabel);

            final Label mobilePhoneTitleLabel = createFieldTitleLabel("Mobile Telephone");
            final CrmPhoneNumberLabel mobilePhoneValueLabel = new CrmPhoneNumberLabel();
            mobilePhoneValueLabel.getStyleClass().add("field-value");
            final VBox mobilePhoneBox = createColumnBox(mobilePhoneTitleLabel, mobilePhoneValueLabel);

            final GridPane gridPane = getGridPane();

            // Lets the grid grow to fill the row horizontally; the max width below removes the cap
            // on how far it can stretch.
            HBox.setHgrow(gridPane, Priority.ALWAYS);

            gridPane.setMaxWidth(Double.MAX_VALUE);
            gridPane.add(nameBox, 0, 0);
            gridPane.add(typeBox, 1, 0);
            gridPane.add(workPhoneBox, 2, 0);
            gridPane.add(mobilePhoneBox, 3, 0);

            final ColumnConstraints col1 = new ColumnConstraints();
            final ColumnConstraints col2 = new ColumnConstraints();
            final ColumnConstraints col3 = new ColumnConstraints();
            final ColumnConstraints col4 = new ColumnConstraints();

            // The widths 30 + 30 + 20 + 20 add up to 100 percent, giving the name and email the
            // wider columns.
            col1.setPercentWidth(30);
            col2.setPercentWidth(30);
            col3.setPercentWidth(20);
            col4.setPercentWidth(20);

            gridPane.getColumnConstraints().setAll(col1, col2, col3, col4);

            setShowTitle(false);

            // A null item leaves the previous values on the labels.
            itemProperty().addListener(it -> {
                final Contact contact = getItem();
                if (contact != null) {
                    contactNameValueLabel.setText(contact.getContactName());
                    emailAddressValueLabel.setText(contact.getEmailAddress());
                    workPhoneValueLabel.setValue(contact.getWorkTelephoneNumber());
                    mobilePhoneValueLabel.setValue(contact.getMobileNumber());
                }
            });

            final MenuItem editItem = new MenuItem("Edit");
            // Edits the row's contact in place through the same flow used for the general contact.
            editItem.setOnAction(evt -> AgentContactsController.this.onEditContact("Edit Key Contact", getItem()));

            final MenuItem deleteItem = new MenuItem("Delete");
            // Removes the contact on the server by agent id and contact name, then shows the agent
            // the server returns.
            deleteItem.setOnAction(evt -> {
                final IndustryAgentContractReference agent = AgentContactsController.this.getAgent();
                final Contact contact = getItem();
                AgentContactsController.this.shell.execute(ServiceInvocation.create("Removing key contact ...",
                        () -> AgentContactsController.this.industryAgentServices.removeContactForAgentReference(agent.getId(), contact.getContactName()).execute()
                ).onSuccess(updatedAgent -> {
                    AgentContactsController.this.setAgent(updatedAgent);
                    AgentContactsController.this.shell.getInfoBus().updated(updatedAgent, agent);
                }));
            });

            getMenuItems().setAll(editItem, deleteItem);

        }
    }

}
