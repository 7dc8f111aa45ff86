/*
 * Shows one industry agent's contract details (references, relationship, capabilities and charges)
 * and lets the user edit them. A listener on the agent property clears the pane and rebuilds it
 * whenever the agent changes. Each edit action copies the agent's values into a dialog and writes
 * the confirmed values back. It then sends the change through industryAgentServices inside
 * shell.execute. On success the returned agent is passed to setAgent, which fires the listener
 * again to redraw the pane, and the info bus is told of the new and previous objects.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.net.URL;
import java.text.NumberFormat;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.AgentCapability;
import uk.co.pelmedor.crm.contract.management.model.AgentCapabilityLevel;
import uk.co.pelmedor.crm.contract.management.model.AgentCapabilityType;
import uk.co.pelmedor.crm.contract.management.model.AgentCharge;
import uk.co.pelmedor.crm.contract.management.model.AgentChargeType;
import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.contract.management.model.RelationshipStatus;
import uk.co.pelmedor.crm.contract.management.model.RelationshipType;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.SmallIconButton;
import uk.co.pelmedor.desktop.crmshell.StarRatingView;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentCapabilitiesView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentChargeFormView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentFormView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentRelationshipFormView;

public class AgentDetailsController extends AgentControllerBase {

    @FXML
    private Button addChargesButton;

    @FXML
    private Button editChargesButton;

    /**
     * Shown only when the agent has at least one charge; the edit and add charge buttons are
     * switched opposite to it in the agent listener.
     */
    @FXML
    private AdvancedItemPagingListView<AgentCharge> chargesListView;

    @FXML
    private Button addCapabilitiesButton;

    @FXML
    private Button editCapabilitiesButton;

    /**
     * Holds one AgentCapabilityBox per capability and is emptied on every agent change before
     * being refilled.
     */
    @FXML
    private GridPane capabilitiesGridPane;

    /**
     * Visible only when the agent has both a relationship status and a relationship type.
     */
    @FXML
    private HBox relationshipBox;

    @FXML
    private Button editRelationshipButton;

    @FXML
    private Button addRelationshipButton;

    /**
     * Shows 0 to 3 stars derived from the relationship status.
     */
    @FXML
    private StarRatingView relationshipStarRatingView;

    @FXML
    private Label serviceReferenceLabel;

    @FXML
    private Label serviceLevelReferenceLabel;

    @FXML
    private Label marketParticipantIDLabel;

    @FXML
    private Label contactReferenceLabel;

    @FXML
    private Label relationshipTypeLabel;

    @FXML
    private Label relationshipStatusLabel;

    /**
     * Every change made in this pane goes through this client, and its result replaces the current
     * agent.
     */
    @Inject
    private IndustryAgentServices industryAgentServices;

    @Inject
    private EnumStringConverter<AgentCapabilityType> agentCapabilityTypeEnumStringConverter;

    @Inject
    private EnumStringConverter<AgentChargeType> agentChargeTypeEnumStringConverter;

    @Inject
    private EnumStringConverter<RelationshipStatus> relationshipStatusEnumStringConverter;

    @Inject
    private EnumStringConverter<RelationshipType> relationshipTypeEnumStringConverter;

    /**
     * A form or dialog view is taken from one of these providers each time a dialog opens.
     */
    @Inject
    private Provider<AgentRelationshipFormView> agentRelationshipFormViewProvider;

    @Inject
    private Provider<AgentChargeFormView> agentChargeViewProvider;

    @Inject
    private Provider<AgentFormView> agentFormViewProvider;

    @Inject
    private Provider<AgentCapabilitiesView> agentCapabilitiesViewProvider;

    /**
     * The listener is the only place the pane is filled, so an agent set before this runs is not
     * shown until the property changes.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        chargesListView.setItemViewFactory(view -> new AgentChargeItemView());
        chargesListView.setPlaceholder(new DesertView("No charges added"));

        agentProperty().addListener(observable -> {

            // Resetting everything first means a null agent leaves an empty pane, and the boxes
            // and charges of the previous agent never linger.
            serviceReferenceLabel.setText("");
            serviceLevelReferenceLabel.setText("");
            marketParticipantIDLabel.setText("");
            contactReferenceLabel.setText("");
            relationshipTypeLabel.setText("");
            relationshipStatusLabel.setText("");

            chargesListView.getItems().clear();
            capabilitiesGridPane.getChildren().clear();
            relationshipStarRatingView.setRating(0);

            IndustryAgentContractReference agent = getAgent();

            if (agent != null) {

                // Status and type must both be non-null, so an agent with status STRONG but no
                // type hides the box and shows the Add button instead of Edit.
                relationshipBox.setVisible(agent.getRelationshipStatus() != null && agent.getRelationshipType() != null);
                // Managed is tied to visible so that hidden nodes take no layout space.
                relationshipBox.setManaged(relationshipBox.isVisible());
                
                editRelationshipButton.setVisible(relationshipBox.isVisible());
                editRelationshipButton.setManaged(relationshipBox.isVisible());

                addRelationshipButton.setVisible(!relationshipBox.isVisible());
                addRelationshipButton.setManaged(!relationshipBox.isVisible());

                // A null list and an empty list are treated alike: the grid is hidden and only the
                // Add button appears.
                capabilitiesGridPane.setVisible(agent.getAgentCapabilities() != null && !agent.getAgentCapabilities().isEmpty());
                capabilitiesGridPane.setManaged(capabilitiesGridPane.isVisible());

                editCapabilitiesButton.setVisible(capabilitiesGridPane.isVisible());
                editCapabilitiesButton.setManaged(capabilitiesGridPane.isVisible());

                addCapabilitiesButton.setVisible(!capabilitiesGridPane.isVisible());
                addCapabilitiesButton.setManaged(!capabilitiesGridPane.isVisible());

                chargesListView.setVisible(agent.getAgentCharges() != null && !agent.getAgentCharges().isEmpty());
                chargesListView.setManaged(chargesListView.isVisible());

                editChargesButton.setVisible(chargesListView.isVisible());
                editChargesButton.setManaged(chargesListView.isVisible());

                addChargesButton.setVisible(!chargesListView.isVisible());
                addChargesButton.setManaged(!chargesListView.isVisible());

                serviceReferenceLabel.setText(agent.getServiceReference());
                serviceLevelReferenceLabel.setText(agent.getServiceLevelReference());
                marketParticipantIDLabel.setText(agent.getMarketParticipantId());
                contactReferenceLabel.setText(agent.getContractReference());

                relationshipTypeLabel.setText(relationshipTypeEnumStringConverter.toString(agent.getRelationshipType()));
                relationshipStatusLabel.setText(relationshipStatusEnumStringConverter.toString(agent.getRelationshipStatus()));

                // WEAK gives 1 star, STRONG 2 and PREFERRED 3; any other status keeps the 0 set
                // during the reset.
                if (agent.getRelationshipStatus() != null) {
                    switch (agent.getRelationshipStatus()) {
                        case WEAK -> relationshipStarRatingView.setRating(1);
                        case STRONG -> relationshipStarRatingView.setRating(2);
                        case PREFERRED -> relationshipStarRatingView.setRating(3);
                        default -> {
                        }
                    }
                }

                if (agent.getAgentCharges() != null) {
                    // The list holds the same charge objects as the agent, which onEditCharge
                    // relies on when it edits a charge in place.
                    chargesListView.getItems().setAll(agent.getAgentCharges());
                } else {
                    chargesListView.getItems().clear();
                }

                if (agent.getAgentCapabilities() != null) {

                    // For five capabilities the cells are (0,0), (1,0), (2,0), (0,1) and (1,1),
                    // with column wrapping to 0 after index 2.
                    int row = 0;
                    int column = 0;

                    // capabilities are laid out three per row
                    for (AgentCapability capability : agent.getAgentCapabilities()) {

                        AgentCapabilityBox agentCapabilityBox = new AgentCapabilityBox(capability);
                        capabilitiesGridPane.add(agentCapabilityBox, column, row);
                        // Fill width and horizontal grow let each box stretch across its grid
                        // cell.
                        GridPane.setFillWidth(agentCapabilityBox, true);
                        GridPane.setHgrow(agentCapabilityBox, Priority.ALWAYS);

                        if (++column == 3) {
                            column = 0;
                            row++;
                        }
                    }
                }
            }
        });
    }

    /**
     * Expects a current agent, since it is dereferenced at once. The contact fields are filled
     * only when a general contact exists.
     */
    @FXML
    private void onEditGeneral() {

        IndustryAgentContractReference agent = getAgent();
        AgentFormView formView = agentFormViewProvider.get();

        formView.setName(agent.getAgentName());
        formView.setMarketRole(agent.getMarketRole());
        formView.setServiceReference(agent.getServiceReference());
        formView.setServiceLevelReference(agent.getServiceLevelReference());
        formView.setMarketParticipantId(agent.getMarketParticipantId());
        formView.setContractReference(agent.getContractReference());

        Contact contact = agent.getGeneralContact();
        if (contact != null) {
            formView.setEmail(contact.getEmailAddress());
            formView.setPhoneNumber(contact.getWorkTelephoneNumber());
            formView.setMobileNumber(contact.getMobileNumber());
        }

        // On confirmation the form values are written into the current agent object in place
        // before it is sent.
        shell.showFormView("Edit General", formView, result -> {

            agent.setAgentName(formView.getName());
            agent.setMarketRole(formView.getMarketRole());
            agent.setServiceReference(formView.getServiceReference());
            agent.setServiceLevelReference(formView.getServiceLevelReference());
            agent.setMarketParticipantId(formView.getMarketParticipantId());
            agent.setContractReference(formView.getContractReference());

            Contact generalContact = agent.getGeneralContact();

            // A missing contact is created and attached so that the entered email and phone
            // numbers have somewhere to go.
            if (generalContact == null) {
                generalContact = new Contact();
                agent.setGeneralContact(generalContact);
            }

            generalContact.setEmailAddress(formView.getEmail());
            generalContact.setWorkTelephoneNumber(formView.getPhoneNumber());
            generalContact.setMobileNumber(formView.getMobileNumber());

            // The service returns a new agent object; setAgent with it re-runs the pane listener.
            // The info bus receives both the returned object and the locally edited one.
            shell.execute(ServiceInvocation.create(
                    "Update agent ...",
                    () -> industryAgentServices.update(agent).execute()
            ).onSuccess(updatedAgent -> {
                setAgent(updatedAgent);
                shell.getInfoBus().updated(updatedAgent, agent);
            }));
        });
    }

    /**
     * When the agent has no relationship yet, the form starts at WEAK and GENERAL.
     */
    @FXML
    private void onEditRelationship() {

        IndustryAgentContractReference agent = getAgent();
        AgentRelationshipFormView formView = agentRelationshipFormViewProvider.get();

        if (agent.getRelationshipStatus() != null) {
            formView.setRelationshipStatus(agent.getRelationshipStatus());
        } else {
            formView.setRelationshipStatus(RelationshipStatus.WEAK);
        }

        if (agent.getRelationshipType() != null) {
            formView.setRelationshipType(agent.getRelationshipType());
        } else {
            formView.setRelationshipType(RelationshipType.GENERAL);
        }

        shell.showFormView("Edit Relationship", formView, result -> {

            agent.setRelationshipStatus(formView.getRelationshipStatus());
            agent.setRelationshipType(formView.getRelationshipType());

            shell.execute(ServiceInvocation.create(
                    "Update agent relationship ...",
                    () -> industryAgentServices.update(agent).execute()
            ).onSuccess(updatedAgent -> {
                setAgent(updatedAgent);
                shell.getInfoBus().updated(updatedAgent, agent);
            }));
        });
    }


    /**
     * Each existing capability with a type ticks its check box and selects its level; capabilities
     * with a null type are skipped.
     */
    @FXML
    private void onEditCapabilities() {

        IndustryAgentContractReference agent = getAgent();

        AgentCapabilitiesView capabilitiesView = agentCapabilitiesViewProvider.get();

        List<AgentCapability> agentCapabilities = agent.getAgentCapabilities();
        if (agentCapabilities != null) {
            agentCapabilities.forEach(capability -> {

                AgentCapabilityType capabilityType = capability.getCapabilityType();
                if (capabilityType != null) {
                    capabilitiesView.getCheckBox(capabilityType).setSelected(true);
                    capabilitiesView.getComboBox(capabilityType).setValue(capability.getCapabilityLevel());
                }
            });
        }

        // Only the OK button applies the change; any other closing button leaves the agent
        // untouched. The whole capability list is then replaced by the dialog's selection.
        shell.showNode(DialogPane.Type.INPUT, "Edit Capabilities", capabilitiesView)
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.OK)) {

                        agent.setAgentCapabilities(capabilitiesView.getCapabilities());

                        shell.execute(ServiceInvocation.create(
                                "Update agent capabilities ...",
                                () -> industryAgentServices.update(agent).execute()
                        ).onSuccess(updatedAgent -> {
                            setAgent(updatedAgent);
                            shell.getInfoBus().updated(updatedAgent, agent);
                        }));
                    }
                });
    }

    /**
     * The agent is read inside the callback, so it is the one current at confirmation time. The
     * new charge is sent with the agent id rather than as part of a full agent update.
     */
    @FXML
    private void onAddCharge() {

        AgentChargeFormView formView = agentChargeViewProvider.get();

        shell.showFormView("Add Agent Charge", formView, result -> {

            IndustryAgentContractReference agent = getAgent();
            AgentCharge charge = new AgentCharge();
            charge.setChargeName(formView.getName());
            charge.setAgentChargeType(formView.getType());
            charge.setTotalWithoutVat(formView.getTotalWithoutVAT());

            shell.execute(ServiceInvocation.create(
                    "Adding agent charge ...",
                    () -> industryAgentServices.addAgentChargeForAgentReference(charge, agent.getId()).execute()
            ).onSuccess(updatedAgent -> {
                setAgent(updatedAgent);
                shell.getInfoBus().updated(updatedAgent, agent);
            }));
        });
    }

    /**
     * The charge object passed in is edited directly. Because it is the same instance held in the
     * agent's charge list, sending the whole agent carries the edit.
     */
    private void onEditCharge(AgentCharge charge) {

        AgentChargeFormView formView = agentChargeViewProvider.get();

        formView.setName(charge.getChargeName());
        formView.setType(charge.getAgentChargeType());
        formView.setTotalWithoutVAT(charge.getTotalWithoutVat());

        shell.showFormView("Edit Agent Charge", formView, result -> {

            IndustryAgentContractReference agent = getAgent();
            charge.setChargeName(formView.getName());
            charge.setAgentChargeType(formView.getType());
            charge.setTotalWithoutVat(formView.getTotalWithoutVAT());

            shell.execute(ServiceInvocation.create(
                    "Updating agent charge ...",
                    () -> industryAgentServices.update(agent).execute()
            ).onSuccess(updatedAgent -> {
                setAgent(updatedAgent);
                shell.getInfoBus().updated(updatedAgent, agent);
            }));
        });
    }

    /**
     * One row of the charges list, with name, type and total in three equal columns and an Edit
     * and Delete menu.
     */
    private class AgentChargeItemView extends AdvancedItemView<AgentCharge, Status> {

        /**
         * Static, so every item view shares one formatter in the default locale; each constructor
         * sets it again to exactly two fraction digits.
         */
        private static final NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();

        public AgentChargeItemView() {

            getStyleClass().add("agent-charge-item-view");
            setInnerAlignment(Pos.CENTER_LEFT);

            currencyInstance.setMinimumFractionDigits(2);
            currencyInstance.setMaximumFractionDigits(2);

            // name
            Label chargeNameTitleLabel = createFieldTitleLabel("Charge Name");
            Label chargeNameValueLabel = createFieldValueLabel();
            VBox nameBox = createColumnBox(chargeNameTitleLabel, chargeNameValueLabel);

            // type
            Label chargeTypeTitleLabel = createFieldTitleLabel("Charge Type");
            Label chargeTypeValueLabel = createFieldValueLabel();
            VBox typeBox = createColumnBox(chargeTypeTitleLabel, chargeTypeValueLabel);

            // total
            Label totalTitleLabel = createFieldTitleLabel("Total without VAT");
            Label totalValueLabel = createFieldValueLabel();
            VBox totalBox = createColumnBox(totalTitleLabel, totalValueLabel);

            GridPane gridPane = getGridPane();
            HBox.setHgrow(gridPane, Priority.ALWAYS);
            gridPane.add(nameBox, 0, 0);
            gridPane.add(typeBox, 1, 0);
            gridPane.add(totalBox, 2, 0);

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();

            col1.setHgrow(Priority.ALWAYS);
            col2.setHgrow(Priority.ALWAYS);
            col3.setHgrow(Priority.ALWAYS);

            // The widths add up to exactly 100 percent, the last column taking the extra 0.01.
            col1.setPercentWidth(33.33);
            col2.setPercentWidth(33.33);
            col3.setPercentWidth(33.34);

            gridPane.getColumnConstraints().setAll(col1, col2, col3);

            setShowTitle(false);

            // Refreshes the labels whenever the cell is given another charge; a null item keeps
            // the previous text.
            itemProperty().addListener(observable -> {
                AgentCharge charge = getItem();
                if (charge != null) {
                    chargeNameValueLabel.setText(charge.getChargeName());
                    chargeTypeValueLabel.setText(agentChargeTypeEnumStringConverter.toString(charge.getAgentChargeType()));
                    // A total of 12.5 is shown as 12.50 with the currency symbol of the default
                    // locale.
                    totalValueLabel.setText(currencyInstance.format(charge.getTotalWithoutVat()));
                }
            });

            MenuItem editItem = new MenuItem("Edit");
            editItem.setOnAction(evt -> onEditCharge(getItem()));

            MenuItem deleteItem = new MenuItem("Delete");
            // The charge is removed on the server by agent id and charge name, not by object
            // identity.
            deleteItem.setOnAction(evt -> {

                IndustryAgentContractReference agent = getAgent();
                AgentCharge charge = getItem();

                shell.execute(ServiceInvocation.create(
                        "Removing agent charge ...",
                        () -> industryAgentServices.removeAgentChargeForAgentReference(agent.getId(), charge.getChargeName()).execute()
                ).onSuccess(updatedAgent -> {
                    setAgent(updatedAgent);
                    shell.getInfoBus().updated(updatedAgent, agent);
                }));
            });

            getMenuItems().setAll(editItem, deleteItem);
        }
    }

    /**
     * One capability cell: its name, a rating of up to two stars, a spacer and a delete button.
     */
    class AgentCapabilityBox extends HBox {
        public AgentCapabilityBox(AgentCapability capability) {

            getStyleClass().add("agent-capability-box");

            Label nameLabel = new Label(agentCapabilityTypeEnumStringConverter.toString(capability.getCapabilityType()));
            nameLabel.getStyleClass().add("name-label");

            StarRatingView rating = new StarRatingView(2);

            if (capability.getCapabilityLevel() != null) {
                // BASIC gives 1 star and every other non-null level gives 2; a null level leaves
                // the rating at its default.
                rating.setRating(capability.getCapabilityLevel().equals(AgentCapabilityLevel.BASIC) ? 1 : 2);
            }

            DeleteButton deleteButton = new DeleteButton();
            deleteButton.setType(SmallIconButton.Type.WHITE);
            deleteButton.setOnAction(evt -> {

                IndustryAgentContractReference agent = getAgent();

                // The capability is removed from the agent's own list before the whole agent is
                // sent as an update.
                agent.getAgentCapabilities().remove(capability);

                shell.execute(ServiceInvocation.create(
                        "Removing capability ...",
                        () -> industryAgentServices.update(agent).execute()

                ).onSuccess(updatedAgent -> {
                    setAgent(updatedAgent);
                    shell.getInfoBus().updated(updatedAgent, agent);
                }));
            });

            Region spacer = new Region();
            // The growing spacer pushes the delete button to the right edge of the box.
            HBox.setHgrow(spacer, Priority.ALWAYS);
            getChildren().addAll(nameLabel, rating, spacer, deleteButton);
        }
    }
}
