/*
 * Shows one billing group's schedule, billing details, bills, automated billing progress and
 * billing jobs as stacked sections, and lets the user change them through server calls. The
 * billingGroup property ties the sections together. Setting a new group resets the bills page and
 * calls updateView, which reloads bills, jobs, allowed schedule operations and progress, and it
 * rebuilds the schedule Actions menu. The billing details view is bound to the same property in
 * both directions. Most edit handlers open a dialog, send the change and set the group the server
 * returns, which starts that reload again. The nested ScheduleView grid shows either a schedule or
 * an empty-state placeholder.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.HttpStatusCode;

import static com.dlsc.retrofitfx.ServiceInvocation.create;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.AssignmentType;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.BillType;
import uk.co.pelmedor.crm.billingengine.model.ChargingPeriod;
import uk.co.pelmedor.crm.billingengine.model.ContractBillingSchedule;
import uk.co.pelmedor.crm.billingengine.model.ContractPaymentInfo;
import uk.co.pelmedor.crm.billingengine.model.ScheduleStatus;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupJobDescription;
import uk.co.pelmedor.crm.billingengine.model.request.RequestType;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.utils.StringToZonedDateTimeConverter;
import uk.co.pelmedor.crm.common.utils.ZonedDateTimeToStringConverter;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.organisation.service.model.FrequencyType;
import uk.co.pelmedor.crm.organisation.service.model.ScheduleItem;
import uk.co.pelmedor.crm.revenue.management.model.cycle.CurrentBillProgress;
import uk.co.pelmedor.crm.revenue.management.model.cycle.CycleProgress;
import uk.co.pelmedor.crm.revenue.management.service.client.RevenueService;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.PaymentAmountType;
import uk.co.pelmedor.crm.user.management.service.model.PaymentUntil;
import uk.co.pelmedor.crm.user.management.service.model.PaymentUntilType;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.util.TableCellsUtil;
import uk.co.pelmedor.desktop.crmshell.util.TableUtil;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.controls.ShellTableView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.BillFilterUtil;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.BillItemView;

/**
 * A VBox holding the five sections; callers supply the billing group, session and, optionally, the
 * contract through the properties below. Injected fields are set after the constructor runs, so
 * the constructor only wires lambdas that read them later, when the user acts or the group
 * changes.
 */
public class BillingGroupScheduleView extends VBox {

    /**
     * Short date style used for the charging period start and end in the progress text.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatters.Date.SHORT_FORMATTER;

    /**
     * Used for dialogs, warnings and to run every server request through create(...).
     */
    private final CrmShell shell;
    /**
     * Kept as a field because schedule changes that keep the same group object reload it directly.
     */
    private final ScheduleView scheduleView;
    /**
     * Filled only by the progress request in updateView; shown only while its text is non-empty.
     */
    private final Label progressLabel;

    /**
     * Server client for bills, jobs, schedules and the group's contact, address and company
     * details.
     */
    @Inject
    private BillingServices billingServices;
    @Inject
    private RevenueService revenueService;
    @Inject
    private Provider<BillItemView> billAdvancedItemViewProvider;
    /**
     * Asked for a settings view each time a create or edit schedule dialog opens.
     */
    @Inject
    private Provider<SettingsView> settingsViewProvider;
    /**
     * Provides the payment schedule config and the adhoc and manual bill flows.
     */
    @Inject
    private CustomerManagementModule module;
    /**
     * Told of group changes after a schedule is created, edited or removed, as updated(new, old).
     */
    @Inject
    private InfoBus infoBus;

    /**
     * While null, the two manual bill menu items are hidden.
     */
    private final ObjectProperty<ServiceContract> contract = new SimpleObjectProperty<>(this, "contract");

    /**
     * Each bill item view binds its own session to this one.
     */
    private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");

    /**
     * Operation names returned by the server for the current schedule; every change rebuilds the
     * schedule Actions menu.
     */
    private final ListProperty<String> allowedOperations = new SimpleListProperty<>(this, "allowedOperations", FXCollections.observableArrayList());

    /**
     * Unfiltered bills of the current group; the filter view and the sorted list read from it, and
     * updateView empties it before each reload.
     */
    private final ListProperty<Bill> bills = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Job descriptions of the current group, shown newest first in the jobs table.
     */
    private final ListProperty<BillingGroupJobDescription> billingGroupJobDescriptions = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * The group being shown; the listeners added in the constructor react to every new group set
     * here.
     */
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    @Inject
    public BillingGroupScheduleView(CrmShell shell, BillFilterUtil billUtil) {
        // 20 is the spacing between children; the only child is the inner box added at the end.
        super(20d);
        this.shell = shell;

        setVgrow(this, Priority.ALWAYS);
        getStyleClass().add("billing-group-schedule-view");

        // Schedule
        SectionPane scheduleSectionPane = new SectionPane();
        scheduleSectionPane.setTitle("Schedule");
        scheduleSectionPane.setSubtitle("Frequency, type, date, amount, and duration of billing.");
        scheduleView = new ScheduleView();
        scheduleSectionPane.getNodes().setAll(scheduleView);

        // Billing Details
        Node billingDetailsSectionPane = createBillingDetailsSectionPane();

        // Bills list
        SectionPaneWithFilterView<Bill> billsSectionPane = new SectionPaneWithFilterView<>();
        billsSectionPane.setTitle("Bills");
        billsSectionPane.setEnableAutoSubtitle(true);

        ShellFilterView<Bill> billsFilterView = billsSectionPane.getFilterView();
        billsFilterView.setFilterViewId("billing-group-history");
        // Search history for this field is kept through the shell under its own key.
        billsFilterView.getSearchTextField().setHistoryManager(new CrmSearchTextField.ConfigurationHistoryManager(shell, "bills-in-contract-filter"));
        billsFilterView.setShell(shell);
        billsFilterView.setItems(bills);
        // A bill matches when its lowercased title contains the filter text; bills without a title
        // always match.
        billsFilterView.setTextFilterProvider(filterText -> {
            return bill -> {
                String title = bill.getTitle();
                return title == null || title.toLowerCase().contains(filterText);
            };
        });

        billsFilterView.getFilterGroups().setAll(billUtil.createFilterGroups(Collections.emptyList(), false));

        // Pages through the filtered bills in sorted order, five rows at a time.
        AdvancedItemPagingListView<Bill> billsListView = new AdvancedItemPagingListView<>();
        billsListView.setVisibleRowCount(5);
        // Newest first: compareTo is negated, so a bill created at a later time t2 sorts before
        // one created at t1. If the first bill has no created date it goes before the second;
        // otherwise, if only the second has none, it goes after.
        billsListView.setItems(new SortedList<>(billsFilterView.getFilteredItems(), (o1, o2) -> {
            ZonedDateTime dueDate1 = o1.getCreatedDate();
            ZonedDateTime dueDate2 = o2.getCreatedDate();

            if (dueDate1 == null) {
                return -1;
            } else if (dueDate2 == null) {
                return 1;
            } else {
                int c = dueDate1.compareTo(dueDate2);
                return -c;
            }
        }));
        billsListView.setPlaceholder(new DesertView("No bills found.", DesertView.Variation.DESERT2));
        // Each row view comes from the provider and gets its session bound to this view's session,
        // so it follows later session changes.
        billsListView.setItemViewFactory(listView -> {
            AdvancedItemView<Bill, ?> itemView = billAdvancedItemViewProvider.get();
            ((BillItemView) itemView).sessionProperty().bind(sessionProperty());
            return itemView;
        });

        // Back to the first page whenever a new group is set, so the list is not left on a page
        // chosen for the previous group.
        billingGroup.addListener((InvalidationListener) obs -> {
            billsListView.setPage(0);
        });

        setVgrow(billsSectionPane, Priority.ALWAYS);
        billsSectionPane.getNodes().add(billsListView);

        // Billing Progress
        SectionPane billingProgressSection = new SectionPane() {
            public Orientation getContentBias() {
                return Orientation.HORIZONTAL;
            }
        };
        billingProgressSection.setTitle("Billing Progress");
        billingProgressSection.setSubtitle("Current status of the automated billing progress.");
        setVgrow(billsSectionPane, Priority.NEVER);
        progressLabel = new Label();
        progressLabel.setWrapText(true);
        // NEGATIVE_INFINITY is USE_PREF_SIZE, so the minimum height equals the preferred, wrapped
        // height and the text is not cut off.
        progressLabel.setMinHeight(Double.NEGATIVE_INFINITY);
        // Hidden and left out of layout until progress text has been loaded.
        progressLabel.visibleProperty().bind(progressLabel.textProperty().isNotEmpty());
        progressLabel.managedProperty().bind(progressLabel.textProperty().isNotEmpty());
        HBox progressBox = new HBox(progressLabel);
        progressBox.getStyleClass().add("progress-box");
        billingProgressSection.getNodes().setAll(progressBox);

        // Billing Jobs
        ShellTableView<BillingGroupJobDescription> tableView = new ShellTableView<>();
        tableView.setPlaceholder(new DesertView("No jobs found.", DesertView.Variation.DESERT3));
        tableView.setColumnResizePolicy(ShellTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // Same newest-first order and null-date handling as the bills list.
        tableView.setItems(new SortedList<>(billingGroupJobDescriptions, (o1, o2) -> {
            ZonedDateTime dueDate1 = o1.getCreatedDate();
            ZonedDateTime dueDate2 = o2.getCreatedDate();

            if (dueDate1 == null) {
                return -1;
            } else if (dueDate2 == null) {
                return 1;
            } else {
                int c = dueDate1.compareTo(dueDate2);
                return -c;
            }
        }));
        tableView.setMinHeight(400);
        setVgrow(tableView, Priority.ALWAYS);
        TableColumn<BillingGroupJobDescription, ZonedDateTime> timeColumn = new TableColumn<>("TIME");
        // PropertyValueFactory looks up the named property or getter on each job at runtime;
        // renaming the getter blanks the column without a compile error.
        timeColumn.setCellValueFactory(new PropertyValueFactory<>("createdDate"));
        timeColumn.setCellFactory(TableCellsUtil.getDetailedZonedDateTimeCell());
        timeColumn.setMinWidth(150);

        // Despite the variable name, this column shows the job id from the id property.
        TableColumn<BillingGroupJobDescription, String> userColumn = new TableColumn<>("JOB ID");
        userColumn.getStyleClass().add("id-cell");
        userColumn.setCellValueFactory(new PropertyValueFactory<>("id"));
        userColumn.setCellFactory(TableCellsUtil.getIdCell());
        userColumn.setMinWidth(150);

        TableColumn<BillingGroupJobDescription, BillType> billTypeColumn = new TableColumn<>("BILL TYPE");
        billTypeColumn.setCellValueFactory(new PropertyValueFactory<>("billType"));
        billTypeColumn.setCellFactory(TableCellsUtil.getBillTypeCell());
        billTypeColumn.setMinWidth(150);

        TableColumn<BillingGroupJobDescription, RequestType> requestTypeColumn = new TableColumn<>("REQUEST TYPE");
        requestTypeColumn.setCellValueFactory(new PropertyValueFactory<>("requestType"));
        requestTypeColumn.setMinWidth(150);
        // Two lines per cell: the request type name, lowercased with the first letter of each
        // space-separated word capitalised, then "by" and the login of the user who created the
        // job, read from the row's job.
        requestTypeColumn.setCellFactory(column -> {
            return new TableCell<>() {
                @Override
                protected void updateItem(RequestType item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty and reused cells must be blanked, otherwise a recycled cell keeps text
                    // from an earlier row.
                    if (item == null || empty) {
                        setText("");
                    } else {
                        setText(WordUtils.capitalize(item.name().toLowerCase()) + "\nby " + getTableRow().getItem().getCreatedByUserLogin());
                    }
                }
            };
        });

        TableColumn<BillingGroupJobDescription, Status> statusColumn = new TableColumn<>("STATUS");
        statusColumn.setCellValueFactory(new PropertyValueFactory<>("billingJobStatus"));
        statusColumn.setMinWidth(150);
        statusColumn.setCellFactory(TableCellsUtil.getStatusCell());

        // Columns in display order; under the flex-last-column policy the status column takes
        // spare width.
        tableView.getColumns().setAll(timeColumn, userColumn, billTypeColumn, requestTypeColumn, statusColumn);

        // Double-click opens the first job of the passed list in the shell's properties table; an
        // empty list does nothing.
        TableUtil.installRowDoubleClickCallback(tableView, jobDescriptions -> {
            if (!jobDescriptions.isEmpty()) {
                shell.showPropertiesInTable("Job Description", "job.description", jobDescriptions.getFirst());
            }
        });

        SectionPane billingGroupJobsSectionPane = new SectionPane(tableView);
        billingGroupJobsSectionPane.setTitle("Billing Jobs");
        billingGroupJobsSectionPane.setSubtitle("Double click items for job details.");

        // The order here is the on-screen order of the five sections.
        VBox box = new VBox(10d, scheduleSectionPane, billingDetailsSectionPane, billsSectionPane, billingProgressSection, billingGroupJobsSectionPane);
        setVgrow(box, Priority.ALWAYS);
        getChildren().setAll(box);

        // actions
        MenuButton scheduleMenuButton = new MenuButton("Actions");
        // Disabled whenever updateScheduleActionButton leaves no items, e.g. with no group, or
        // with a group that has a schedule but no allowed operations yet.
        scheduleMenuButton.disableProperty().bind(Bindings.isEmpty(scheduleMenuButton.getItems()));
        scheduleSectionPane.setExtras(scheduleMenuButton);

        // The bills menu is never disabled; its adhoc item shows whether or not a contract is set.
        MenuButton billsMenuButton = new MenuButton("Actions");

        MenuItem adhocBillItem = new MenuItem("Adhoc bill...");
        adhocBillItem.setOnAction(evt -> {
            // All request types are offered to the adhoc bill flow.
            module.sendAdhocBill(getBillingGroup(), RequestType.values());
        });
        billsMenuButton.getItems().add(adhocBillItem);

        MenuItem manualActualBillItem = new MenuItem("Manual actual bill...");
        manualActualBillItem.setOnAction(evt -> {
            // Reads the customer from the session, so a session must be set before this item is
            // used.
            module.sendManualActualBill(getContract(), getBillingGroup(), getSession().getCustomer());
        });
        // Manual bills take a contract, so both manual items stay hidden until one is set.
        manualActualBillItem.visibleProperty().bind(contractProperty().isNotNull());
        billsMenuButton.getItems().add(manualActualBillItem);

        MenuItem manualEstimatedBillItem = new MenuItem("Manual estimated bill...");
        manualEstimatedBillItem.setOnAction(evt -> {
            module.sendManualEstimatedBill(getContract(), getBillingGroup(), getSession().getCustomer());
        });
        manualEstimatedBillItem.visibleProperty().bind(contractProperty().isNotNull());
        billsMenuButton.getItems().add(manualEstimatedBillItem);

        billsSectionPane.setExtras(billsMenuButton);

        // Added after the page-reset listener; reloads all sections and rebuilds the schedule menu
        // for the new group.
        billingGroup.addListener((InvalidationListener) it -> {
            updateView();
            updateScheduleActionButton(scheduleMenuButton);
        });

        // Initial build: with no group and no operations yet, the menu stays empty and disabled.
        updateScheduleActionButton(scheduleMenuButton);
        // Rebuilds the menu when the allowed operations loaded by updateView arrive.
        allowedOperations.addListener((Observable it) -> {
            updateScheduleActionButton(scheduleMenuButton);
        });
    }

    /**
     * Gets the details view from the shell, routes its nine add, edit and delete callbacks to the
     * handlers below, and binds its group both ways, so a group set on either side shows on both.
     */
    private Node createBillingDetailsSectionPane() {
        BillingDetailsView billingDetailsView = shell.getInstance(BillingDetailsView.class);
        BillingDetailsController controller = billingDetailsView.getController();
        controller.setOnAddCompanyDetails(this::onAddCompanyDetails);
        controller.setOnEditCompanyDetails(this::onEditCompanyDetails);
        controller.setOnDeleteCompanyDetails(this::onDeleteCompanyDetails);
        controller.setOnAddContactDetails(this::onAddContactDetails);
        controller.setOnEditContactDetails(this::onEditContactDetails);
        controller.setOnDeleteContactDetails(this::onDeleteContactDetails);
        controller.setOnAddBillingAddress(this::onAddBillingAddress);
        controller.setOnEditBillingAddress(this::onEditBillingAddress);
        controller.setOnDeleteBillingAddress(this::onDeleteBillingAddress);
        controller.billingGroupProperty().bindBidirectional(billingGroupProperty());
        return billingDetailsView.getView();
    }

    private void updateScheduleActionButton(MenuButton scheduleMenuButton) {
        // One menu item per allowed operation name. "edit" and "delete", matched ignoring case,
        // open the local dialogs; any other name is sent as-is to the server as a schedule
        // operation on the current group.
        scheduleMenuButton.getItems().setAll(getAllowedOperations().stream().map(op -> {
            MenuItem item = new MenuItem(op);
            item.setOnAction(evt -> {
                if (StringUtils.equalsIgnoreCase(op, "edit")) {
                    editSchedule();
                } else if (StringUtils.equalsIgnoreCase(op, "delete")) {
                    deleteSchedule();
                } else {
                    // The group is read when the item is clicked, not when the menu was built.
                    BillingGroup billingGroup = getBillingGroup();
                    ContractBillingSchedule billingSchedule = billingGroup.getBillingSchedule();
                    if (billingSchedule != null) {
                        // The server runs the named operation and returns the updated schedule.
                        shell.execute(create(
                                "Executing schedule operation ....",
                                () -> billingServices.executeContractBillingScheduleOperation(billingGroup.getId(), billingSchedule.getId(), op).execute()
                        ).onSuccess(updatedSchedule -> {
                            // The group object is changed in place, so the billingGroup listeners
                            // do not fire and the schedule view is reloaded by hand.
                            billingGroup.setBillingSchedule(updatedSchedule);
                            scheduleView.load(updatedSchedule);
                        }));
                    } else {
                        // Without a schedule there is no schedule id to send, so only a warning is
                        // shown.
                        shell.showWarning("Missing Schedule", "The operation " + MarkdownUtil.bold(op) + " could not be executed. The billing schedule information is missing.");
                    }
                }
            });
            return item;
        }).collect(Collectors.toList()));

        // Create schedule is offered only for a shown group that has no schedule; for example, a
        // group with a schedule whose allowed operations are edit and delete gets just those two
        // items.
        if (getBillingGroup() != null && getBillingGroup().getBillingSchedule() == null) {
            MenuItem createScheduleItem = new MenuItem("Create schedule");
            createScheduleItem.setOnAction(evt -> createSchedule());
            scheduleMenuButton.getItems().add(createScheduleItem);
        }
    }

    private void createSchedule() {
        // Collects every monthly schedule item from all map entries; the first becomes the new
        // schedule's default. With no monthly items the method returns without opening any dialog.
        Map<String, List<ScheduleItem>> scheduleMap = module.getPaymentScheduleConfig().getSchedules().get(FrequencyType.MONTHLY);
        List<ScheduleItem> allScheduleItems = new ArrayList<>();
        if (scheduleMap != null) {
            scheduleMap.values().forEach(allScheduleItems::addAll);
        }

        if (!allScheduleItems.isEmpty()) {
            // Default form values: fixed amount 0, first payment 0, paid until further notice with
            // the until value set to one year from now, first payment due 20 days from now, status
            // active and end date now. The user can change them in the dialog.
            ZonedDateTime paymentUntilDate = ZonedDateTime.now().plusYears(1);
            ZonedDateTimeToStringConverter converter = new ZonedDateTimeToStringConverter();
            String paymentUntilValue = converter.convert(paymentUntilDate);
            PaymentUntil paymentUntil = new PaymentUntil();
            paymentUntil.setPaymentUntilType(PaymentUntilType.FURTHER_NOTICE);
            paymentUntil.setPaymentUntilValue(paymentUntilValue);

            ContractPaymentInfo paymentInfo = new ContractPaymentInfo();
            paymentInfo.setAmount(0d);
            paymentInfo.setPaymentUntil(paymentUntil);
            paymentInfo.setPaymentAmountType(PaymentAmountType.FIXED);
            paymentInfo.setFirstPayment(0d);

            ContractBillingSchedule contractBillingSchedule = new ContractBillingSchedule();
            contractBillingSchedule.setContractPaymentInfo(paymentInfo);
            contractBillingSchedule.setSchedule(allScheduleItems.getFirst());

            ZonedDateTime zonedDateTime = ZonedDateTime.now();
            contractBillingSchedule.setEndDate(zonedDateTime);
            contractBillingSchedule.setStatus(ScheduleStatus.ACTIVE);
            contractBillingSchedule.setFirstPaymentOn(zonedDateTime.plusDays(20));

            // The settings form is filled from these defaults and, on confirmation, is handed the
            // same object to save the user's values into before it is sent.
            SettingsView settingsView = settingsViewProvider.get();
            SettingsController settingsController = settingsView.getController();
            settingsController.load(contractBillingSchedule);

            // Kept as the old value for the bus update after assignment.
            BillingGroup billingGroup = getBillingGroup();
            shell.showNode(DialogPane.Type.INPUT, "Create Schedule", settingsView.getView()).onClose(buttonType -> {
                // Both OK and YES count as confirmation; any other button sends nothing.
                if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                    settingsController.save(contractBillingSchedule);
                    // Two steps in order: create the schedule, then, only if that succeeds, assign
                    // it to the group for regular bills using the id the server returned. If
                    // creation fails, no assignment is attempted.
                    shell.execute(create(
                            "Creating billing schedule ...",
                            () -> billingServices.createContractBillingSchedule(contractBillingSchedule).execute()
                    ).onSuccess(updatedBillingSchedule -> {
                        scheduleView.load(updatedBillingSchedule);

                        // Reads the current group's id at assignment time, while billingGroup
                        // above still refers to the group from before the dialog.
                        shell.execute(create(
                                "Assigning contract schedule ...",
                                () -> billingServices.assignContractScheduleToBillingGroup(getBillingGroup().getId(), updatedBillingSchedule.getId(), AssignmentType.REGULAR_BILL).execute()
                        ).onSuccess(updatedBillingGroup -> {
                            // Setting the returned group fires the billingGroup listeners, which
                            // reload every section and rebuild the menu.
                            setBillingGroup(updatedBillingGroup);
                            // The bus gets the returned group as new value and the earlier object
                            // as old.
                            infoBus.updated(updatedBillingGroup, billingGroup);
                        }));
                    }));
                }
            });
        }
    }

    /**
     * The group and its schedule are read without null checks, so both must be present when this
     * runs.
     */
    private void editSchedule() {
        BillingGroup billingGroup = getBillingGroup();
        ContractBillingSchedule billingSchedule = billingGroup.getBillingSchedule();

        SettingsView settingsView = settingsViewProvider.get();
        SettingsController controller = settingsView.getController();
        controller.load(billingSchedule);

        shell.showNode(DialogPane.Type.INPUT, "Edit Schedule", settingsView.getView()).onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                // save is passed the group's own schedule object, and that same object is what the
                // update request sends.
                controller.save(billingSchedule);
                shell.execute(create(
                        "Updating billing schedule ...",
                        () -> billingServices.updateContractBillingSchedule(billingSchedule).execute()
                ).onSuccess(updatedBillingSchedule -> {
                    // Same group object, so the property does not change: the schedule view is
                    // reloaded directly and the bus gets the group as both new and old value.
                    billingGroup.setBillingSchedule(updatedBillingSchedule);
                    scheduleView.load(updatedBillingSchedule);
                    infoBus.updated(billingGroup, billingGroup);
                }));
            }
        });
    }

    /**
     * Removal unassigns the schedule from the group for regular bills; the returned group replaces
     * the shown one, which reloads the view and shows Create schedule again if the returned group
     * has no schedule.
     */
    private void deleteSchedule() {
        shell.showConfirmation("Remove Schedule", "Are you sure you want to remove the billing schedule?")
                .onClose(buttonType -> {
                    // Accepts YES or OK, unlike the detail removals below, which accept only YES.
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        BillingGroup billingGroup = getBillingGroup();
                        shell.execute(create(
                                "Removing schedule ...",
                                () -> billingServices.unAssignContractScheduleFromBillingGroup(billingGroup.getId(), billingGroup.getBillingSchedule().getId(), AssignmentType.REGULAR_BILL).execute()
                        ).onSuccess(updatedBillingGroup -> {
                            setBillingGroup(updatedBillingGroup);
                            infoBus.updated(updatedBillingGroup, billingGroup);
                        }));
                    }
                });
    }

    public ObjectProperty<ServiceContract> contractProperty() {
        return contract;
    }

    public ServiceContract getContract() {
        return contract.get();
    }

    public void setContract(ServiceContract contract) {
        this.contract.set(contract);
    }

    public CustomerSession getSession() {
        return session.get();
    }

    public ObjectProperty<CustomerSession> sessionProperty() {
        return session;
    }

    public void setSession(CustomerSession session) {
        this.session.set(session);
    }

    /**
     * Clears the bills at once, then starts separate loads for bills, jobs, allowed operations and
     * billing progress. These loads may finish in any order; results for a group that is no longer
     * shown are ignored.
     */
    private void updateView() {
        // Cleared even when the new group is null, so no bills from the previous group remain.
        getBills().clear();

        BillingGroup billingGroup = getBillingGroup();
        if (billingGroup != null) {
            ContractBillingSchedule billingSchedule = billingGroup.getBillingSchedule();
            // A null schedule switches the grid to its placeholder.
            scheduleView.load(billingSchedule);

            shell.execute(create(
                    "Loading bills ...",
                    () -> billingServices.getBillingGroupBills(billingGroup.getId()).execute()
            ).onSuccess(bills -> {
                // Compared by reference, so setting an equal but new group object also drops this
                // older response.
                if (getBillingGroup() != billingGroup) {
                    return;
                }
                getBills().setAll(bills);
            }));

            shell.execute(create(
                    "Loading billing jobs ...",
                    () -> billingServices.getBillingGroupJobDescriptions(billingGroup.getId()).execute()
            ).onSuccess(jobs -> {
                if (getBillingGroup() != billingGroup) {
                    return;
                }
                getBillingGroupJobDescriptions().setAll(jobs);
            }));

            // Allowed operations need a schedule id, so they are requested only when the group has
            // a schedule.
            if (billingSchedule != null) {
                shell.execute(create(
                        "Loading allowed billing schedule operations ...",
                        () -> billingServices.getContractBillingScheduleAllowedOperations(billingGroup.getId(), billingGroup.getBillingSchedule().getId()).execute()
                ).onSuccess(operations -> {
                    if (getBillingGroup() != billingGroup) {
                        return;
                    }
                    getAllowedOperations().setAll(operations);
                }));
            }

            shell.execute(create(
                    "Loading automated billing progress ...",
                    () -> revenueService.getAutomatedBillingProgressForBillingGroup(billingGroup.getId()).execute()
            ).onSuccess(progress -> {
                if (getBillingGroup() != billingGroup) {
                    return;
                }
                // Up to three sentences are collected for the label and matching short codes for
                // the tooltip.
                List<String> text = new ArrayList<>();
                List<String> tooltip = new ArrayList<>();

                CycleProgress cycleProgress = progress.getCycleProgress();
                if (cycleProgress != null) {
                    // A switch expression over the enum, so every constant needs a case for the
                    // code to compile.
                    text.add(switch (cycleProgress) {
                        case INITIALISING -> "The automated billing process is currently initialising";
                        case IN_PROGRESS -> "The automated billing process is currently in progress";
                        case PAUSED -> "The automated billing process has paused";
                        case COMPLETE -> "The automated billing process has completed";
                    });
                    tooltip.add(cycleProgress.name());
                }

                CurrentBillProgress currentBillProgress = progress.getCurrentBillProgress();
                if (currentBillProgress != null) {
                    text.add(switch (currentBillProgress) {
                        case PREPARING -> "The current bill is being prepared";
                        case MISSING_CONSUMPTION_DATA -> "The consumption data is missing";
                        case CREATION_FAILED -> "The creation of the bill failed";
                        case CREATED -> "The bill has been created";
                    });
                    tooltip.add(currentBillProgress.name());
                }

                progressLabel.setTooltip(null);
                ChargingPeriod chargingPeriod = progress.getChargingPeriod();
                if (chargingPeriod != null) {
                    ZonedDateTime startTime = chargingPeriod.getStartTime();
                    ZonedDateTime endTime = chargingPeriod.getEndTime();
                    // The label uses the short date format; the tooltip uses the full
                    // ZonedDateTime text.
                    text.add("The charging period starts on " + FORMATTER.format(startTime) + " and ends on " + FORMATTER.format(endTime));
                    tooltip.add("Charging period: " + startTime + " to " + endTime);
                }

                // Example: IN_PROGRESS and CREATED with no charging period give "The automated
                // billing process is currently in progress. The bill has been created." with
                // tooltip "IN_PROGRESS. CREATED". With all three parts null the label text is just
                // ".".
                progressLabel.setText(String.join(". ", text) + ".");
                progressLabel.setTooltip(new Tooltip(String.join(". ", tooltip)));
            }).onStatusCode(HttpStatusCode.NOT_FOUND, (title, msg) -> {
                progressLabel.setTooltip(null);
                progressLabel.setText("No billing progress information available at the moment.");
            }));
        }
    }

    public ObservableList<String> getAllowedOperations() {
        return allowedOperations.get();
    }

    public ListProperty<String> allowedOperationsProperty() {
        return allowedOperations;
    }

    public void setAllowedOperations(ObservableList<String> allowedOperations) {
        this.allowedOperations.set(allowedOperations);
    }

    public ObservableList<Bill> getBills() {
        return bills.get();
    }

    public ListProperty<Bill> billsProperty() {
        return bills;
    }

    public void setBills(ObservableList<Bill> bills) {
        this.bills.set(bills);
    }

    public ObservableList<BillingGroupJobDescription> getBillingGroupJobDescriptions() {
        return billingGroupJobDescriptions.get();
    }

    public ListProperty<BillingGroupJobDescription> billingGroupJobDescriptionsProperty() {
        return billingGroupJobDescriptions;
    }

    public void setBillingGroupJobDescriptions(ObservableList<BillingGroupJobDescription> billingGroupJobDescriptions) {
        this.billingGroupJobDescriptions.set(billingGroupJobDescriptions);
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

    /**
     * Sends a contact entered in a blank dialog; the server returns the updated group, and setting
     * it reloads the whole view.
     */
    private void onAddContactDetails() {
        shell.showContactDialog(
                "Add Billing Contact",
                new Contact(),
                newContact -> {
                    BillingGroup billingGroup = getBillingGroup();
                    shell.execute(create(
                            "Adding billing contact to billing group ....",
                            () -> billingServices.setBillingContactOnBillingGroup(newContact, billingGroup.getId()).execute()
                    ).onSuccess(this::setBillingGroup));
                }
        );
    }

    /**
     * The dialog starts from the group's current contact, and the group read here is the one
     * updated, even if another group is set while the dialog is open.
     */
    private void onEditContactDetails() {
        BillingGroup billingGroup = getBillingGroup();
        Contact billingContact = billingGroup.getBillingContact();
        shell.showContactDialog(
                "Edit Billing Contact",
                billingContact,
                updatedBillingContact -> shell.execute(create(
                        "Updating billing contact of billing group ....",
                        () -> billingServices.setBillingContactOnBillingGroup(updatedBillingContact, billingGroup.getId()).execute()
                ).onSuccess(this::setBillingGroup))
        );
    }

    /**
     * Only YES confirms; the server returns the group without its contact.
     */
    private void onDeleteContactDetails() {
        shell.showConfirmation("Removing Billing Contact", "Are you sure you want to remove the contact details?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        BillingGroup billingGroup = getBillingGroup();
                        shell.execute(create(
                                "Removing billing contact from billing group ....",
                                () -> billingServices.removeBillingContactFromBillingGroup(billingGroup.getId()).execute()
                        ).onSuccess(this::setBillingGroup));
                    }
                });
    }

    /**
     * The address is read from the dialog only after OK; other buttons send nothing.
     */
    private void onAddBillingAddress() {
        DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog(
                "Add Billing Address"
        );

        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                BillingGroup billingGroup = getBillingGroup();
                SummarizedAddress address = dialog.getValue();
                shell.execute(create(
                        "Adding billing address to billing group ....",
                        () -> billingServices.setBillingAddressOnBillingGroup(address, billingGroup.getId()).execute()
                ).onSuccess(this::setBillingGroup));
            }
        });
    }

    /**
     * Like the add handler, but the dialog starts from the current billing address and the group
     * read before the dialog opened is the one updated.
     */
    private void onEditBillingAddress() {
        BillingGroup billingGroup = getBillingGroup();
        SummarizedAddress billingAddress = billingGroup.getBillingAddress();
        DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog(
                "Edit Billing Address",
                billingAddress
        );

        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                SummarizedAddress address = dialog.getValue();
                shell.execute(create(
                        "Updating billing address of billing group ....",
                        () -> billingServices.setBillingAddressOnBillingGroup(address, billingGroup.getId()).execute()
                ).onSuccess(this::setBillingGroup));
            }
        });
    }

    /**
     * Only YES confirms; the server returns the group without its billing address.
     */
    private void onDeleteBillingAddress() {
        shell.showConfirmation("Removing Billing Address", "Are you sure you want to remove the billing address?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        BillingGroup billingGroup = getBillingGroup();
                        shell.execute(create(
                                "Removing billing address from billing group ....",
                                () -> billingServices.removeBillingAddressFromBillingGroup(billingGroup.getId()).execute()
                        ).onSuccess(this::setBillingGroup));
                    }
                });
    }

    /**
     * Add and edit send the same request and differ only in the dialog title; both prefill from
     * the current group, so a group must be shown.
     */
    private void onAddCompanyDetails() {
        shell.showCompanyInformationDialog(
                "Add Company Information",
                getBillingGroup().getCompanyName(),
                getBillingGroup().getCompanyRegistrationNumber(),
                (newName, newNumber) -> {
                    BillingGroup billingGroup = getBillingGroup();
                    shell.execute(create(
                            "Adding company information to billing group ....",
                            () -> billingServices.setCompanyInformationOnBillingGroup(newName, newNumber, billingGroup.getId()).execute()
                    ).onSuccess(this::setBillingGroup));
                }
        );
    }

    private void onEditCompanyDetails() {
        shell.showCompanyInformationDialog(
                "Edit Company Information",
                getBillingGroup().getCompanyName(),
                getBillingGroup().getCompanyRegistrationNumber(),
                (newName, newNumber) -> {
                    BillingGroup billingGroup = getBillingGroup();
                    shell.execute(create(
                            "Updating company information on billing group ....",
                            () -> billingServices.setCompanyInformationOnBillingGroup(newName, newNumber, billingGroup.getId()).execute()
                    ).onSuccess(this::setBillingGroup));
                }
        );
    }

    /**
     * Only YES confirms; the server returns the group without its company information.
     */
    private void onDeleteCompanyDetails() {
        shell.showConfirmation("Removing Company Details", "Are you sure you want to remove the company details?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        BillingGroup billingGroup = getBillingGroup();
                        shell.execute(create(
                                "Removing company information from billing group ....",
                                () -> billingServices.removeCompanyInformationFromBillingGroup(billingGroup.getId()).execute()
                        ).onSuccess(this::setBillingGroup));
                    }
                });
    }


    /**
     * Grid that shows one schedule in four columns and three rows or, when there is no schedule, a
     * single centred placeholder; load switches layouts by replacing children and constraints,
     * reusing the same label instances each time.
     */
    static class ScheduleView extends GridPane {

        /**
         * Style class present only while the placeholder is shown.
         */
        public static final String MISSING_STYLE = "missing";

        private final Label statusLabel = new Label("");
        /**
         * Initial texts are sample values; doLoad sets each label's text every time it adds the
         * labels to the grid.
         */
        private final Label frequencyLabel = new Label("WEEKLY");
        private final Label paymentTypeLabel = new Label("VARIABLE PAYMENT");
        private final Label paymentsOnLabel = new Label("1ST DAY OF THE WEEK");
        private final Label nextPaymentLabel = new Label("NEXT: 02-OCT-2020");
        private final Label paymentsUntilLabel = new Label("SPECIFIC DATE");
        private final Label paymentsUntilDateLabel = new Label("02-JUL-2020");
        private final Label titleLabel = new Label("Billing Schedule");
        private final Label separatorLabel = new Label("|");
        private final HBox box = new HBox(frequencyLabel, separatorLabel, paymentTypeLabel);
        private final Label paymentsOnTitleLabel = new Label("Payments on");
        private final Label paymentsUntilTitleLabel = new Label("Payments until");
        /**
         * Four-column layout for a loaded schedule: three growing columns and a fixed last one for
         * buttonBox.
         */
        private final ColumnConstraints col1 = new ColumnConstraints();
        private final ColumnConstraints col2 = new ColumnConstraints();
        private final ColumnConstraints col3 = new ColumnConstraints();
        private final ColumnConstraints col4 = new ColumnConstraints();
        private final RowConstraints row1 = new RowConstraints();
        private final RowConstraints row2 = new RowConstraints();
        private final RowConstraints row3 = new RowConstraints();
        /**
         * One full-width, centred column and one growing row, used only for the placeholder.
         */
        private final ColumnConstraints colA = new ColumnConstraints();
        private final RowConstraints rowA = new RowConstraints();
        /**
         * Placed in the fourth column across all three rows; this class adds nothing to it.
         */
        private final VBox buttonBox = new VBox(10d);
        private final DesertView desertView = new DesertView("No billing schedule has been defined, yet.", DesertView.Variation.DESERT1);

        public ScheduleView() {
            getStyleClass().add("schedule-view");
            setPrefHeight(100d);
            setGridLinesVisible(true);

            statusLabel.getStyleClass().add("status-label");
            titleLabel.getStyleClass().add("title-label");
            frequencyLabel.getStyleClass().add("frequency-label");
            paymentTypeLabel.getStyleClass().add("payment-type-label");
            paymentsOnLabel.getStyleClass().add("payments-on-label");
            nextPaymentLabel.getStyleClass().add("next-payment-label");
            paymentsUntilLabel.getStyleClass().add("payments-until-label");
            paymentsUntilDateLabel.getStyleClass().add("payments-until-date-label");
            separatorLabel.getStyleClass().add("frequency-label");
            box.getStyleClass().add("box");
            paymentsOnTitleLabel.getStyleClass().add("payments-on-title-label");
            paymentsUntilTitleLabel.getStyleClass().add("payments-until-title-label");

            row1.setValignment(VPos.CENTER);
            row2.setValignment(VPos.CENTER);
            row3.setValignment(VPos.CENTER);

            row1.setVgrow(Priority.ALWAYS);
            row2.setVgrow(Priority.ALWAYS);
            row3.setVgrow(Priority.ALWAYS);

            col1.setHgrow(Priority.ALWAYS);
            col2.setHgrow(Priority.ALWAYS);
            col3.setHgrow(Priority.ALWAYS);
            col4.setHgrow(Priority.NEVER);

            // The row span is stored on the node, so it still applies each time doLoad adds the
            // box again.
            GridPane.setRowSpan(buttonBox, 3);

            colA.setPercentWidth(100d);
            colA.setHgrow(Priority.ALWAYS);
            colA.setHalignment(HPos.CENTER);

            rowA.setVgrow(Priority.ALWAYS);
            rowA.setValignment(VPos.CENTER);
        }

        /**
         * Null shows the placeholder and adds the missing style at most once; a schedule removes
         * that style and lays out the labels.
         */
        public void load(ContractBillingSchedule schedule) {
            if (schedule != null) {
                getStyleClass().remove(MISSING_STYLE);
                doLoad(schedule);
            } else {
                UIUtil.addClassIfAbsent(this, MISSING_STYLE);
                doWarn();
            }
        }

        private void doWarn() {
            getChildren().clear();
            // The constraints are replaced too, so the placeholder is not squeezed into the first
            // of the four schedule columns.
            getColumnConstraints().setAll(colA);
            getRowConstraints().setAll(rowA);
            add(desertView, 0, 0);
        }

        private void doLoad(ContractBillingSchedule schedule) {
            // Children are cleared before re-adding, as a Parent throws when the same node is
            // added twice.
            getChildren().clear();
            getColumnConstraints().setAll(col1, col2, col3, col4);
            getRowConstraints().setAll(row1, row2, row3);
            // Column 0 holds status, title and the frequency and payment type box; column 1
            // payments on and next payment; column 2 payments until and its date; column 3 the
            // button box.
            add(statusLabel, 0, 0);
            add(titleLabel, 0, 1);
            add(box, 0, 2);
            add(paymentsOnTitleLabel, 1, 0);
            add(paymentsOnLabel, 1, 1);
            add(nextPaymentLabel, 1, 2);
            add(paymentsUntilTitleLabel, 2, 0);
            add(paymentsUntilLabel, 2, 1);
            add(paymentsUntilDateLabel, 2, 2);
            add(buttonBox, 3, 0);

            ScheduleItem scheduleItem = schedule.getSchedule();
            // Schedule item, status, payment info and its payment-until are read without null
            // checks, so a loaded schedule must have them all.
            paymentsOnLabel.setText(scheduleItem.getLabel() + " " + scheduleItem.getScheduleName());
            nextPaymentLabel.setText("");
            statusLabel.setText(schedule.getStatus().name());
            // setAll drops the class of an earlier status; "label" is listed again because setAll
            // also removes Label's default class.
            statusLabel.getStyleClass().setAll("label", "status-label", EnumUtil.convertToStyleClassName(schedule.getStatus().getStatusCategory()));
            ContractPaymentInfo contractPaymentInfo = schedule.getContractPaymentInfo();
            // SPECIFIED_DATE parses the stored string and shows it in medium date format, or "---"
            // when no value is stored; FURTHER_NOTICE shows no date.
            switch (contractPaymentInfo.getPaymentUntil().getPaymentUntilType()) {
                case SPECIFIED_DATE -> {
                    paymentsUntilLabel.setText("SPECIFIC DATE");
                    String paymentUntilValue = contractPaymentInfo.getPaymentUntil().getPaymentUntilValue();
                    if (paymentUntilValue != null) {
                        StringToZonedDateTimeConverter converter = new StringToZonedDateTimeConverter();
                        paymentsUntilDateLabel.setText(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(converter.convert(paymentUntilValue)));
                    } else {
                        paymentsUntilDateLabel.setText("---");
                    }
                }
                case FURTHER_NOTICE -> {
                    paymentsUntilLabel.setText("FURTHER NOTICE");
                    paymentsUntilDateLabel.setText("");
                }
            }

            switch (contractPaymentInfo.getPaymentAmountType()) {
                case FIXED -> {
                    // UK currency format, e.g. an amount of 12.5 shows as "FIXED (£12.50)".
                    paymentTypeLabel.setText("FIXED ("
                            + NumberFormat.getCurrencyInstance(Locale.UK).format(contractPaymentInfo.getAmount()) + ")");
                }
                case VARIABLE -> {
                    paymentTypeLabel.setText("VARIABLE");
                }
            }

            // Maps each frequency to its label text; NONE shows a sentence instead of the constant
            // name.
            switch (scheduleItem.getFrequencyType()) {
                case NONE -> frequencyLabel.setText("NO FREQUENCY DEFINED");
                case DAILY -> frequencyLabel.setText("DAILY");
                case WEEKLY -> frequencyLabel.setText("WEEKLY");
                case MONTHLY -> frequencyLabel.setText("MONTHLY");
                case QUARTERLY -> frequencyLabel.setText("QUARTERLY");
                case YEARLY -> frequencyLabel.setText("YEARLY");
            }
        }
    }
}
