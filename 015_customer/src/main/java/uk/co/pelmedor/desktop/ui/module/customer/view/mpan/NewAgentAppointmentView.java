/*
 * A form grid for choosing a market role, an industry agent and a start date for a new agent
 * appointment. A ValidatorFX check watches all three properties and adds one error message for
 * each missing value. A label joins those errors and is shown only while errors or warnings exist.
 * The agent search field takes its role and candidate list from this view's properties, and it and
 * the date picker stay disabled until a role is chosen. The chosen agent flows one way from the
 * search field into the agent property, and callers read the values and the validator through the
 * public accessors.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.time.LocalDate;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import net.synedra.validatorfx.Severity;
import net.synedra.validatorfx.Validator;

import org.controlsfx.control.SearchableComboBox;

import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.search.IndustryAgentSearchField;

public class NewAgentAppointmentView extends GridPane {

    /**
     * Exposed through getValidator so the surrounding dialog can run validation and inspect its
     * error state.
     */
    private final Validator validator = new Validator();

    @Inject
    public NewAgentAppointmentView(CrmShell shell) {
        getStyleClass().addAll("new-agent-appointment-view", "form");

        // The keys given to dependsOn are the names read back through context.get. immediateClear
        // removes existing messages as soon as a dependency changes, while evaluation waits for
        // the validator to be run.
        validator.createCheck()
                .dependsOn("role", marketRoleProperty())
                .dependsOn("agent", agentProperty())
                .dependsOn("date", fromDateProperty())
                .immediateClear()
                .withMethod(context -> {
                    // The three tests are independent, so an empty form reports all three messages
                    // at once.
                    if (context.get("role") == null) {
                        context.error("No market role specified.");
                    }
                    if (context.get("agent") == null) {
                        context.error("No agent selected.");
                    }

                    if (context.get("date") == null) {
                        context.error("No date specified.");
                    }
                });

        Label typeLabel = new Label("Market Role");
        Label nameLabel = new Label("Agent Name");
        Label dateLabel = new Label("From Date");

        Label validationLabel = new Label();
        validationLabel.setMaxWidth(Double.MAX_VALUE);
        validationLabel.setAlignment(Pos.CENTER_LEFT);
        // Joins error messages with a single space and no prefix. For example, a missing role and
        // agent read "No market role specified. No agent selected."
        validationLabel.textProperty().bind(validator.createStringBinding("", " ", Severity.ERROR));
        validationLabel.getStyleClass().add("error-label");
        validationLabel.visibleProperty().bind(validator.containsErrorsProperty().or(validator.containsWarningsProperty()));
        validationLabel.managedProperty().bind(validator.containsErrorsProperty().or(validator.containsWarningsProperty()));

        SearchableComboBox<MarketRole> comboBox = new SearchableComboBox<>();
        comboBox.getItems().setAll(MarketRole.values());
        comboBox.valueProperty().bindBidirectional(marketRoleProperty());
        comboBox.setMaxWidth(Double.MAX_VALUE);
        // The empty string is what the combo box shows when no role is selected.
        comboBox.setConverter(new SimpleStringConverter<>(role -> role.getDescription(), ""));

        // Obtained from the shell so the field is created with its own dependencies rather than
        // built directly.
        IndustryAgentSearchField agentSearchField = shell.getInstance(IndustryAgentSearchField.class);
        agentSearchField.setMaxWidth(Double.MAX_VALUE);
        agentSearchField.marketRoleProperty().bind(marketRoleProperty());
        agentSearchField.industryAgentsProperty().bind(industryAgentsProperty());
        // Agent and date cannot be edited until a role is chosen, since the agent search depends
        // on the role.
        agentSearchField.disableProperty().bind(comboBox.valueProperty().isNull());

        // The agent property is bound one way, so it changes only through the search field's
        // selection.
        agentProperty().bind(agentSearchField.selectedItemProperty());

        CrmCalendarPicker datePicker = new CrmCalendarPicker();
        datePicker.valueProperty().bindBidirectional(fromDateProperty());
        datePicker.setMaxWidth(Double.MAX_VALUE);
        datePicker.disableProperty().bind(comboBox.valueProperty().isNull());

        // Labels sit in column 0 and editors in column 1. The validation label occupies row 3 and
        // spans both columns.
        add(typeLabel, 0, 0);
        add(nameLabel, 0, 1);
        add(dateLabel, 0, 2);
        add(validationLabel, 0, 3);
        add(comboBox, 1, 0);
        add(agentSearchField, 1, 1);
        add(datePicker, 1, 2);

        GridPane.setColumnSpan(validationLabel, 2);

        GridPane.setHgrow(validationLabel, Priority.ALWAYS);
        GridPane.setHgrow(comboBox, Priority.ALWAYS);
        GridPane.setHgrow(agentSearchField, Priority.ALWAYS);
        GridPane.setHgrow(datePicker, Priority.ALWAYS);

        GridPane.setFillWidth(validationLabel, true);
        GridPane.setFillWidth(comboBox, true);
        GridPane.setFillWidth(agentSearchField, true);
        GridPane.setFillWidth(datePicker, true);
    }

    private final ObjectProperty<IndustryAgentContractReference> agent = new SimpleObjectProperty<>(this, "agent");

    public IndustryAgentContractReference getAgent() {
        return agent.get();
    }

    public ObjectProperty<IndustryAgentContractReference> agentProperty() {
        return agent;
    }

    public void setAgent(IndustryAgentContractReference agent) {
        this.agent.set(agent);
    }

    private final ObjectProperty<MarketRole> marketRole = new SimpleObjectProperty<>(this, "marketRole");

    public MarketRole getMarketRole() {
        return marketRole.get();
    }

    public ObjectProperty<MarketRole> marketRoleProperty() {
        return marketRole;
    }

    public void setMarketRole(MarketRole marketRole) {
        this.marketRole.set(marketRole);
    }

    private final ObjectProperty<LocalDate> fromDate = new SimpleObjectProperty<>(this, "fromDate");

    public LocalDate getFromDate() {
        return fromDate.get();
    }

    public ObjectProperty<LocalDate> fromDateProperty() {
        return fromDate;
    }

    public void setFromDate(LocalDate fromDate) {
        this.fromDate.set(fromDate);
    }

    /**
     * Starts empty and is bound into the search field, so supplying a list with setIndustryAgents
     * changes the candidates the field offers.
     */
    private final ListProperty<IndustryAgentContractReference> industryAgents = new SimpleListProperty<>(this, "industryAgents", FXCollections.observableArrayList());

    public ObservableList<IndustryAgentContractReference> getIndustryAgents() {
        return industryAgents.get();
    }

    public ListProperty<IndustryAgentContractReference> industryAgentsProperty() {
        return industryAgents;
    }

    public void setIndustryAgents(ObservableList<IndustryAgentContractReference> industryAgents) {
        this.industryAgents.set(industryAgents);
    }

    public Validator getValidator() {
        return validator;
    }

}
