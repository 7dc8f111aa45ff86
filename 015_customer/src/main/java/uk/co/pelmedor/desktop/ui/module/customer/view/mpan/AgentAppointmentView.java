/*
 * Shows the agent appointments of one service contract as collapsible sections, one per market
 * role, each a grid of appointment rows with a status menu and action buttons. Setting a non-null
 * contract loads its appointments through the shell, and any change to the appointments list
 * rebuilds every section from scratch. Each action (appoint, change status, terminate, reappoint,
 * delete) opens a dialog or confirmation if needed, calls IndustryAgentServices through the shell,
 * and writes the server's result back into the list, which redraws the view. The shell and the
 * service client have to be injected before a contract is set or any action runs, because both are
 * used without null checks.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.ServiceInvocation;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import net.synedra.validatorfx.Validator;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointment;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointmentInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentAppointmentStatus;
import uk.co.pelmedor.crm.contract.management.model.AgentDeAppointmentInstruction;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.TerminationReason;
import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.StatusDot;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class AgentAppointmentView extends VBox {

    /**
     * Used only by createDateInfo to render the from and to dates of each row.
     */
    private final DateTimeFormatter DATE_FORMATTER = DateTimeFormatters.Date.SHORT_FORMATTER;

    /**
     * Injected through setShell. It runs every service call and shows every dialog, so it must be
     * set before a non-null contract arrives.
     */
    private CrmShell shell;

    private IndustryAgentServices industryAgentServices;

    /**
     * When this changes, the listener in the constructor either loads appointments for the new
     * contract or clears the list.
     */
    private final ObjectProperty<ServiceContract> contract = new SimpleObjectProperty<>(this, "contract");

    /**
     * Starts with an empty observable list. The invalidation listener registered in the
     * constructor fires both when items change and when setAppointments swaps in a whole new list.
     */
    private final ListProperty<AgentAppointment> appointments = new SimpleListProperty<>(this, "appointments", FXCollections.observableArrayList());

    public AgentAppointmentView() {
        getStyleClass().add("agent-appointment-view");
        // Every add, remove, replace or setAll causes a full rebuild of all role sections. No row
        // is ever patched in place.
        appointments.addListener((Observable it) -> updateView());
        contract.addListener((Observable it) -> {
            ServiceContract contract = getContract();
            if (contract != null) {
                // The load runs through shell.execute. The list is filled only in the success
                // callback, so until then the rows of the previous contract stay visible.
                shell.execute(ServiceInvocation.create("Loading agent data ...", () -> industryAgentServices.getAllAgentAppointmentConnectionByContractId(contract.getId()).execute())
                        .onSuccess(appointments -> {
                            // setAll fires one change for the whole batch, so a load triggers a
                            // single rebuild rather than one per appointment.
                            getAppointments().setAll(appointments);
                        }));
            } else {
                // A null contract empties the list, and the rebuild then shows the "No agents
                // found." placeholder.
                getAppointments().clear();
            }
        });
        setAlignment(Pos.TOP_CENTER);
        // At this point the list is still empty, so the initial rebuild shows only the placeholder
        // label.
        updateView();
    }

    public void setShell(CrmShell shell) {
        this.shell = shell;
    }

    public void setIndustryAgentServices(IndustryAgentServices industryAgentServices) {
        this.industryAgentServices = industryAgentServices;
    }

    public ServiceContract getContract() {
        return contract.get();
    }

    public ObjectProperty<ServiceContract> contractProperty() {
        return contract;
    }

    public void setContract(ServiceContract contract) {
        this.contract.set(contract);
    }

    /**
     * The sections follow the order in which each role first appears in the list. Null
     * appointments are skipped. A null market role still produces its own section, titled "Unknown
     * market role". For example, appointments with roles [A, B, A] give two sections, A then B,
     * and section A holds two rows.
     */
    private void updateView() {
        getChildren().clear();

        List<MarketRole> roleSections = getAppointments().stream()
                .filter(Objects::nonNull)
                .map(AgentAppointment::getMarketRole)
                .distinct()
                .toList();

        if (roleSections.isEmpty()) {
            getChildren().add(new Label("No agents found."));
        } else {
            roleSections.forEach(this::createRoleSection);
        }
    }

    /**
     * Asks the shell for a NewAgentAppointmentView instance and loads all agent references into
     * it. It then shows the view in an input dialog whose OK button is gated by that view's own
     * validator. On OK, the new appointment instruction takes its contract id, service contract id
     * and MPRN from the current contract, and its role, agent and start date from the dialog.
     */
    public void appointNewAgent() {
        NewAgentAppointmentView newAgentAppointmentView = shell.getInstance(NewAgentAppointmentView.class);
        shell.execute(ServiceInvocation.create("Loading industry agents ...", () -> industryAgentServices.getAllAgentReferences().execute())
                .onSuccess(agents -> {
                    // A null response shows a warning and no dialog. An empty but non-null list
                    // still opens the dialog, just with no agents to pick from.
                    if (agents != null) {
                        newAgentAppointmentView.getIndustryAgents().setAll(agents);
                        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Appoint New Agent", newAgentAppointmentView);
                        dialog.setValidator(newAgentAppointmentView.getValidator());
                        dialog.setOnClose(buttonType -> {
                            if (buttonType.equals(ButtonType.OK)) {
                                // The current contract must be an EnergySupplyContract here, since
                                // its measuring point supplies the MPRN.
                                EnergySupplyContract serviceContract = (EnergySupplyContract) getContract();
                                AgentAppointmentInstruction instruction = new AgentAppointmentInstruction();
                                instruction.setContractId(serviceContract.getId());
                                instruction.setServiceContractId(serviceContract.getServiceContractId());
                                instruction.setMarketRole(newAgentAppointmentView.getMarketRole());
                                instruction.setAgentMpid(newAgentAppointmentView.getAgent().getMarketParticipantId());
                                instruction.setMprn(serviceContract.getMeasuringPoint().getMprn());
                                // The chosen LocalDate becomes the effective-from value through
                                // TimeUtils.LondonTime.startOfDay.
                                instruction.setEffectiveFromDate(TimeUtils.LondonTime.startOfDay(newAgentAppointmentView.getFromDate()));
                                shell.execute(ServiceInvocation.create("Appointing new agent ...", () -> industryAgentServices.createNewAgentContractAppointment(instruction).execute())
                                        .onSuccess(appointment -> {
                                            // The server's returned appointment is appended, which
                                            // triggers a rebuild. A new role therefore gets a new
                                            // section at the end.
                                            getAppointments().add(appointment);
                                        }));
                            }
                        });
                    } else {
                        shell.showWarning("Industry Agents Lookup", "No industry agents were found.");
                    }

                }));
    }

    /**
     * Builds one section: a title bar with a collapse toggle, followed by a six-column grid. Rows
     * 0 and 1 hold the header and its separator. Each appointment then takes two rows, its data
     * row and a separator row. With three appointments, the data rows are 2, 4 and 6, and the last
     * separator is on row 7.
     */
    private void createRoleSection(MarketRole marketRole) {
        List<AgentAppointment> roleAppointments = getAppointments().stream()
                .filter(app -> Objects.equals(app.getMarketRole(), marketRole))
                .toList();

        // Matches the null role that updateView keeps as its own section.
        String roleName = "Unknown market role";
        if (marketRole != null) {
            roleName = marketRole.getDescription();
        }

        Label sectionTitleLabel = new Label(roleName);
        sectionTitleLabel.setMaxWidth(Double.MAX_VALUE);
        sectionTitleLabel.getStyleClass().add("market-role-label");
        HBox.setHgrow(sectionTitleLabel, Priority.ALWAYS);

        FontIcon arrowIcon = new FontIcon(CrmIcon.ARROW_DOWN_CIRCLE);

        ToggleButton sectionToggle = new ToggleButton();
        sectionToggle.setGraphic(arrowIcon);
        sectionToggle.setSelected(true);
        // The toggle starts selected, so every section opens expanded and its button reads
        // "Collapse".
        sectionToggle.textProperty().bind(Bindings.createStringBinding(() -> sectionToggle.isSelected() ? "Collapse" : "Expand", sectionToggle.selectedProperty()));
        sectionToggle.getStyleClass().add("market-role-expand-toggle");

        HBox titleBox = new HBox(sectionTitleLabel, sectionToggle);
        titleBox.getStyleClass().add("title-box");

        GridPane sectionGridPane = new GridPane();
        sectionGridPane.getStyleClass().add("grid-pane");

        // Binding both visible and managed makes a collapsed grid give up its layout space, not
        // just turn invisible.
        sectionGridPane.visibleProperty().bind(sectionToggle.selectedProperty());
        sectionGridPane.managedProperty().bind(sectionToggle.selectedProperty());

        // The column order is status, participant id, agent name, period, termination reason and
        // action buttons. Cells below are placed by these indices.
        ColumnConstraints statusColumn = new ColumnConstraints();
        ColumnConstraints idColumn = new ColumnConstraints();
        ColumnConstraints agentNameColumn = new ColumnConstraints();
        ColumnConstraints periodColumn = new ColumnConstraints();
        ColumnConstraints reasonColumn = new ColumnConstraints();
        ColumnConstraints buttonBoxColumn = new ColumnConstraints();

        statusColumn.setPrefWidth(USE_COMPUTED_SIZE);
        idColumn.setPrefWidth(USE_COMPUTED_SIZE);
        agentNameColumn.setPrefWidth(USE_COMPUTED_SIZE);
        periodColumn.setPrefWidth(USE_COMPUTED_SIZE);
        reasonColumn.setPrefWidth(USE_COMPUTED_SIZE);
        buttonBoxColumn.setPrefWidth(USE_COMPUTED_SIZE);

        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so these columns never shrink below
        // their content width.
        idColumn.setMinWidth(Double.NEGATIVE_INFINITY);
        statusColumn.setMinWidth(Double.NEGATIVE_INFINITY);
        buttonBoxColumn.setMinWidth(Double.NEGATIVE_INFINITY);
        periodColumn.setMinWidth(Double.NEGATIVE_INFINITY);
        // Any extra width goes only to the agent name and termination reason columns.
        agentNameColumn.setHgrow(Priority.ALWAYS);
        reasonColumn.setHgrow(Priority.ALWAYS);

        sectionGridPane.getColumnConstraints()
                .setAll(
                        statusColumn,
                        idColumn,
                        agentNameColumn,
                        periodColumn,
                        reasonColumn,
                        buttonBoxColumn
                );

        // create and add header
        int row = 0;
        Label statusHeaderLabel = new Label("STATUS");
        Label agentHeaderLabel = new Label("AGENT NAME");
        Label periodHeaderLabel = new Label("PERIOD (FROM-TO)");
        Label reasonHeaderLabel = new Label("REASON FOR TERMINATION");
        reasonHeaderLabel.setMinWidth(Double.NEGATIVE_INFINITY);

        statusHeaderLabel.getStyleClass().add("header-label");
        agentHeaderLabel.getStyleClass().add("header-label");
        periodHeaderLabel.getStyleClass().add("header-label");
        reasonHeaderLabel.getStyleClass().add("header-label");

        Separator headerSeparator = new Separator();

        // The participant id column has no header of its own. "AGENT NAME" spans columns 1 and 2,
        // and the button column is left without a header.
        sectionGridPane.add(statusHeaderLabel, 0, 0);
        sectionGridPane.add(agentHeaderLabel, 1, 0);
        sectionGridPane.add(periodHeaderLabel, 3, 0);
        sectionGridPane.add(reasonHeaderLabel, 4, 0);
        sectionGridPane.add(headerSeparator, 0, 1);

        GridPane.setColumnSpan(agentHeaderLabel, 2);
        // Both the header separator and each row separator span all six columns, so each one forms
        // a full-width line.
        GridPane.setColumnSpan(headerSeparator, 6);

        row += 2;

        for (AgentAppointment appointment : roleAppointments) {

            //status menu button

            MenuButton statusMenuButton = new MenuButton();
            statusMenuButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            statusMenuButton.getStyleClass().add("no-arrow");
            statusMenuButton.setGraphic(new StatusDot(appointment.getStatus()));
            // The menu items are built each time the menu opens. They list every status except the
            // one this row's appointment has right now, and picking one calls
            // updateAppointmentStatus.
            statusMenuButton.setOnShowing(evt -> {
                List<MenuItem> items = new ArrayList<>();
                for (AgentAppointmentStatus status : AgentAppointmentStatus.values()) {
                    if (!Objects.equals(status, appointment.getStatus())) {
                        MenuItem item = new MenuItem(EnumUtil.formatEnumNameAsTitleCase(status));
                        item.setGraphic(new StatusDot(status));
                        item.setOnAction(e -> updateAppointmentStatus(appointment, status));
                        items.add(item);
                    }
                }
                statusMenuButton.getItems().setAll(items);
            });

            // The dot on the menu button and the title-cased label next to it both show the status
            // as it was when this row was built.
            HBox statusBox = new HBox(statusMenuButton, new Label(EnumUtil.formatEnumNameAsTitleCase(appointment.getStatus())));
            statusBox.getStyleClass().add("status-box");
            Label idLabel = new Label(appointment.getMarketParticipantId());
            Label agentNameLabel = new Label(appointment.getAgentName());
            Label periodLabel = new Label(createDateInfo(appointment));
            Label reasonLabel = new Label(appointment.getTerminationReason());

            // Both tooltips copy the label text as set here, so the full name and reason stay
            // readable when their growing columns are narrow.
            agentNameLabel.setTooltip(new Tooltip(agentNameLabel.getText()));
            reasonLabel.setTooltip(new Tooltip(reasonLabel.getText()));

            idLabel.getStyleClass().add("id-label");
            agentNameLabel.getStyleClass().add("agent-name-label");
            periodLabel.getStyleClass().add("period-label");
            reasonLabel.getStyleClass().add("reason-label");

            Button pushButton = new Button();
            Button terminateButton = new Button();
            Button reappointButton = new Button();
            Button deleteButton = new Button();

            // Only the push button starts enabled. The switch below turns on the other buttons
            // according to the appointment's status.
            terminateButton.setDisable(true);
            reappointButton.setDisable(true);
            deleteButton.setDisable(true);

            HBox buttonBox = new HBox(pushButton, terminateButton, reappointButton, deleteButton);
            buttonBox.getStyleClass().add("button-box");

            // Statuses CREATED, CONFIRMED, REJECTED, ACTIVE and PROPOSED enable Terminate. DELETED
            // enables Delete. DE_APPOINTED enables Re-Appoint. The five TERMINATED_ statuses
            // enable both Delete and Re-Appoint. Any other status leaves all three disabled. For
            // example, TERMINATED_OB gives a row with Delete and Re-Appoint enabled but Terminate
            // disabled.
            switch (appointment.getStatus()) {
                case CREATED, CONFIRMED, REJECTED, ACTIVE, PROPOSED -> {
                    terminateButton.setDisable(false);
                }
                case DELETED -> {
                    deleteButton.setDisable(false);
                }
                case DE_APPOINTED -> {
                    reappointButton.setDisable(false);
                }
                case TERMINATED_CA, TERMINATED_FC, TERMINATED_DE, TERMINATED_OB, TERMINATED_LC -> {
                    deleteButton.setDisable(false);
                    reappointButton.setDisable(false);
                }
                default -> {

                }
            }

            pushButton.setTooltip(new Tooltip("Push"));
            terminateButton.setTooltip(new Tooltip("Terminate"));
            reappointButton.setTooltip(new Tooltip("Re-Appoint"));
            deleteButton.setTooltip(new Tooltip("Delete"));

            pushButton.getStyleClass().addAll("action-button", "white-button");
            terminateButton.getStyleClass().addAll("action-button", "white-button");
            reappointButton.getStyleClass().addAll("action-button", "white-button");
            deleteButton.getStyleClass().addAll("action-button", "white-button");

            // Each handler captures the appointment object of this row. After any update the view
            // is rebuilt, so the new rows capture the replaced objects.
            pushButton.setOnAction(evt -> pushAgent(appointment));
            terminateButton.setOnAction(evt -> terminateAgent(appointment));
            reappointButton.setOnAction(evt -> reappointAgent(appointment));
            deleteButton.setOnAction(evt -> deleteAgent(appointment));

            pushButton.setGraphic(new FontIcon(MaterialDesign.MDI_ARROW_TOP_RIGHT));
            terminateButton.setGraphic(new FontIcon(CrmIcon.REMOVE));
            reappointButton.setGraphic(new FontIcon( CrmIcon.REFRESH));
            deleteButton.setGraphic(new FontIcon(CrmIcon.TRASHCAN));

            Separator separator = new Separator(Orientation.HORIZONTAL);

            sectionGridPane.add(statusBox, 0, row);
            sectionGridPane.add(idLabel, 1, row);
            sectionGridPane.add(agentNameLabel, 2, row);
            sectionGridPane.add(periodLabel, 3, row);
            sectionGridPane.add(reasonLabel, 4, row);
            sectionGridPane.add(buttonBox, 5, row);
            // The separator goes on the odd row just below the data row, which is why row advances
            // by two per appointment.
            sectionGridPane.add(separator, 0, row + 1);

            GridPane.setFillWidth(statusBox, true);

            GridPane.setColumnSpan(separator, 6);

            row += 2;
        }

        // Sections are appended to this view in the order in which updateView passes the roles.
        VBox vBox = new VBox(titleBox, sectionGridPane);
        vBox.getStyleClass().add("role-section");

        getChildren().add(vBox);
    }

    /**
     * Does nothing for a null status or one equal to the current status. On success,
     * ListUtils.replaceIf swaps the list entry whose appointment id matches the returned one, and
     * that change rebuilds the view. Objects.equals keeps the id comparison from failing on null
     * ids.
     */
    private void updateAppointmentStatus(AgentAppointment appointment, AgentAppointmentStatus newStatus) {
        if (newStatus != null && !Objects.equals(appointment.getStatus(), newStatus)) {
            shell.execute(ServiceInvocation.create("Updating appointment status ...", () -> industryAgentServices.updateAgentAppointmentStatusById(appointment.getAgentAppointmentId(), newStatus).execute())
                    .onSuccess(updatedAgentAppointment ->
                            ListUtils.replaceIf(getAppointments(), a ->
                                    Objects.equals(a.getAgentAppointmentId(), updatedAgentAppointment.getAgentAppointmentId()), updatedAgentAppointment)));
        }
    }

    /**
     * The request is sent only if the confirmation closes with YES. On success, the row's own
     * object is removed from the list, and the string the server returned is shown as the
     * information message.
     */
    private void deleteAgent(AgentAppointment appointment) {
        shell.showConfirmation("Delete Agent", "Are you sure you want to delete this appointment?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        shell.execute(ServiceInvocation.create("Deleting agent appointment", () -> industryAgentServices.deleteAgentContractAppointment(appointment.getAgentAppointmentId()).execute())
                                .onSuccess(success -> {
                                    getAppointments().remove(appointment);
                                    shell.showInformation("Deleted Agent Appointment", success);
                                }));
                    }
                });
    }

    /**
     * Shows a date picker preset to today. Only on OK does it change the appointment: status
     * ACTIVE, an empty termination reason, and the chosen date as appointedFrom. It then sends the
     * whole appointment as an update.
     */
    private void reappointAgent(AgentAppointment appointment) {

        CrmCalendarPicker datePicker = new CrmCalendarPicker();
        datePicker.setMaxWidth(Double.MAX_VALUE);
        datePicker.setValue(LocalDate.now());
        HBox.setHgrow(datePicker, Priority.ALWAYS);

        Label label = new Label("From Date");
        label.getStyleClass().add("field-label");

        HBox hBox = new HBox(10, label, datePicker);
        hBox.getStyleClass().addAll("form-view", "reappoint-agent-box");
        hBox.setAlignment(Pos.CENTER_LEFT);

        shell.showNode(DialogPane.Type.INPUT, "Reappoint Agent", hBox).onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // These setters change the object that the list already holds, before the request
                // runs. The list itself is only replaced once the server responds.
                appointment.setStatus(AgentAppointmentStatus.ACTIVE);
                appointment.setTerminationReason("");
                // The picked date goes through TimeUtils.LondonTime.startOfDay and is then
                // converted to an OffsetDateTime, because appointedFrom is stored as one.
                appointment.setAppointedFrom(TimeUtils.LondonTime.startOfDay(datePicker.getValue()).toOffsetDateTime());
                shell.execute(ServiceInvocation.create("Reappointing agent ...", () -> industryAgentServices.updateAgentContractAppointment(appointment).execute())
                        .onSuccess(updatedAppointment -> {
                            // The returned appointment replaces the entry with the same
                            // appointment id. Unlike updateAppointmentStatus, this uses equals on
                            // the id directly.
                            ListUtils.replaceIf(getAppointments(), app -> app.getAgentAppointmentId().equals(updatedAppointment.getAgentAppointmentId()), updatedAppointment);
                        }));
            }
        });

    }

    private void pushAgent(AgentAppointment appointment) {
        shell.showInformation("Push Agent", "Not implemented, yet!");
    }

    /**
     * Builds a small form with a termination reason and a date. The date is disabled and not
     * required when the reason is OB. On OK it sends a de-appointment instruction for this
     * appointment and puts the returned appointment back into the list.
     */
    private void terminateAgent(AgentAppointment appointment) {
        ComboBox<TerminationReason> comboBox = new ComboBox<>();
        // Every TerminationReason value is offered, and the first one is preselected, so the
        // reason is never empty when the dialog opens.
        comboBox.getItems().setAll(TerminationReason.values());
        comboBox.setConverter(new SimpleStringConverter<>(TerminationReason::getDescription, ""));
        comboBox.setMaxWidth(Double.MAX_VALUE);
        comboBox.setValue(comboBox.getItems().getFirst());
        GridPane.setHgrow(comboBox, Priority.ALWAYS);

        CrmCalendarPicker datePicker = new CrmCalendarPicker();
        GridPane.setHgrow(datePicker, Priority.ALWAYS);
        // While OB is selected the picker is disabled. Any date it still holds is ignored when the
        // instruction is built below.
        datePicker.disableProperty().bind(comboBox.valueProperty().isEqualTo(TerminationReason.OB));

        Label label = new Label("Reason");
        label.getStyleClass().add("field-label");

        Label label2 = new Label("Termination Date");
        label2.getStyleClass().add("field-label");

        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.add(label, 0, 0);
        gridPane.add(comboBox, 1, 0);
        gridPane.add(label2, 0, 1);
        gridPane.add(datePicker, 1, 1);

        gridPane.getStyleClass().addAll("form-view", "terminate-agent-box");
        gridPane.setAlignment(Pos.CENTER_LEFT);

        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "De-Appoint Agent", gridPane);
        Validator validator = new Validator();
        // The check re-runs whenever either the reason or the date changes, and it marks the date
        // picker with an error. For example, any reason other than OB with no date gives "Missing
        // date". Switching to OB, or picking a date, clears that error at once because of
        // immediateClear.
        validator.createCheck()
                .decorates(datePicker)
                .dependsOn("reason", comboBox.valueProperty())
                .dependsOn("date", datePicker.valueProperty())
                .immediateClear()
                .withMethod(context -> {
                    if (!Objects.equals(context.get("reason"), TerminationReason.OB) && context.get("date") == null) {
                        context.error("Missing date");
                    }
                });
        dialog.setValidator(validator);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {

                // The current contract must be an EnergySupplyContract. It supplies the ids, the
                // MPRN from its measuring point, and the supply start date that is sent as the
                // registration date.
                EnergySupplyContract serviceContract = (EnergySupplyContract) getContract();
                TerminationReason terminationReason = comboBox.getValue();

                AgentDeAppointmentInstruction instruction = new AgentDeAppointmentInstruction();

                instruction.setTerminationReason(terminationReason);
                // The agent and role come from the appointment being terminated, not from the
                // dialog.
                instruction.setAgentMpid(appointment.getMarketParticipantId());
                instruction.setMarketRole(appointment.getMarketRole());
                if (!Objects.equals(terminationReason, TerminationReason.OB)) {
                    // The dialog's validator accepts OK only once a date is picked for any reason
                    // other than OB.
                    instruction.setEffectiveToDate(TimeUtils.LondonTime.startOfDay(datePicker.getValue()));
                }
                instruction.setContractId(serviceContract.getId());
                instruction.setServiceContractId(serviceContract.getServiceContractId());
                instruction.setMprn(serviceContract.getMeasuringPoint().getMprn());
                instruction.setRegistrationDate(serviceContract.getSupplyStartDate());

                shell.execute(ServiceInvocation.create("De-appointing agent ...", () -> industryAgentServices.deappointAgentContractAppointment(appointment.getAgentAppointmentId(), instruction).execute())
                        .onSuccess(updatedAppointment -> {
                            ListUtils.replaceIf(getAppointments(), app -> app.getAgentAppointmentId().equals(updatedAppointment.getAgentAppointmentId()), updatedAppointment);
                        }));
            }
        });
    }

    /**
     * Builds the period text from the two optional dates. Both null gives an empty string. From
     * without to gives "<from> / Current". To without from gives "Unknown" before the to date.
     * Both present gives "<from> / <to>". For example, a from date with no to date produces the
     * formatted from date followed by " / Current".
     */
    private String createDateInfo(AgentAppointment roleAppointment) {
        OffsetDateTime appointedFrom = roleAppointment.getAppointedFrom();
        OffsetDateTime appointedTo = roleAppointment.getAppointedTo();
        if (appointedFrom == null && appointedTo == null) {
            // Case: Both fields are null
            return "";
        } else if (appointedFrom != null && appointedTo == null) {
            // Case: appointedTo is null, so show 'Current'
            return DATE_FORMATTER.format(appointedFrom) + " / Current";
        } else if (appointedFrom == null) {
            // Case: appointedFrom is null, so show 'Unknown'
            return "Unknown  / " + DATE_FORMATTER.format(appointedTo);
        } else {
            // Default case: both dates present
            return DATE_FORMATTER.format(appointedFrom) + " / " + DATE_FORMATTER.format(appointedTo);
        }
    }

    /**
     * Returns the list the property holds right now. After setAppointments, that is the caller's
     * list, and every later load or action writes into it.
     */
    public ObservableList<AgentAppointment> getAppointments() {
        return appointments.get();
    }

    public ListProperty<AgentAppointment> appointmentsProperty() {
        return appointments;
    }

    /**
     * Swapping the list invalidates the property and rebuilds the view at once. Later changes made
     * to the new list also trigger rebuilds.
     */
    public void setAppointments(ObservableList<AgentAppointment> appointments) {
        this.appointments.set(appointments);
    }
}
