/*
 * Drives the electricity tariff detail screen: initialize wires the discount and feature
 * containers and the rate-plan list, and each loadData call rebuilds the title, property items,
 * contracts, rate-plan list, custom fields, chart and audit log from one tariff. Property and
 * feature edits are written straight into the session's model object and flagged with markDirty,
 * while discount changes and rate-plan assignments go to backend services and replace session
 * state with the response. updateSession moves the bindings of the audit log, discounts, chart
 * rates and chart loading status from the old session to the new one. Choosing a rate plan in the
 * list calls updateChart, which fetches that plan's rates into the session, where the bound chart
 * shows them.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.awt.Desktop;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.util.Callback;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.TariffFeature;
import uk.co.pelmedor.crm.product.management.model.TariffType;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.crmshell.view.TariffFeaturesContainer;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.ui.module.product.contract.ProductContractDefinitionController;
import uk.co.pelmedor.desktop.ui.module.product.tariff.TariffFeaturesSelectionView;
import uk.co.pelmedor.desktop.ui.module.product.util.TariffTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.ElectricityTariffTitlePane;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanChart;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanSelectionView;

/**
 * Main controller for electricity tariff view. The class consists of
 * 4 main parts:
 * 1. Property View: on the left displays various tariff properties
 * 2. Rate Plans Assignments: basically a list of rate plans and their assignments
 * 3. Rate Plans Chart: chart that displays selected rate plan
 * 4. Tabs:
 * a. Contracts: shows the contracts of this tariff
 * b. Audit Trail: an audit trail
 * c. Custom Fields
 */
@Singleton
public class ElectricityTariffDetailController extends AbstractElectricityTariffSessionController {

    /**
     * Its status is bound to the session's rates loading status in updateSession and is driven by
     * updateChart.
     */
    @FXML private LoadingPane chartLoadingPane;
    /**
     * Shows ratePlanEntries through a SortedList; a change in its selection reloads the chart.
     */
    @FXML private AdvancedItemPagingListView<ElectricityRatePlanEntry> ratePlanListView;

    /**
     * Expanded exactly while the audit log has entries, through the binding made in initialize.
     */
    @FXML private SectionPane auditTrailSectionPane;
    @FXML private AdditionalFieldsView additionalFieldsView;

    @FXML private PropertyView propertyView;
    @FXML private ElectricityTariffTitlePane titlePane;
    @FXML private AuditLogView auditLogView;
    @FXML private DiscountsContainer discountsContainer;
    @FXML private TariffFeaturesContainer featuresContainer;
    @FXML private RatePlanChart chart;

    /**
     * Nested FXML controller that receives the current tariff on every loadData.
     */
    @FXML private ProductContractDefinitionController contractsViewController;

    @Inject private TariffTypeUtil tariffTypeUtil;
    @Inject private CustomerTypeUtil customerTypeUtil;
    /**
     * The wizard is fetched through the provider each time standard rate plans have loaded, not
     * when this controller is created.
     */
    @Inject private Provider<AddStandardElectricityRatePlanWizard> wizardProvider;
    @Inject private AuditTrailServices auditTrailServices;

    @Inject private ProductDiscountersService productDiscountersService;

    /**
     * Backing list for the rate-plan list view, with one entry per rate-plan assignment key;
     * fillRatePlanTable replaces its contents as a whole.
     */
    private final ObservableList<ElectricityRatePlanEntry> ratePlanEntries = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Because expandedProperty is bound, the section follows the audit list: collapsed while
        // there are no entries, expanded as soon as loadAuditTrail fills them.
        auditTrailSectionPane.expandedProperty().bind(auditLogView.itemsProperty().emptyProperty().not());

        discountsContainer.setShell(shell);
        discountsContainer.setProductDiscountersService(productDiscountersService);
        // Discounts are managed at product level; the add and remove callbacks below send the
        // change to the discounter service straight away instead of marking the session dirty.
        discountsContainer.setDiscounterTarget(DiscounterTarget.PRODUCT);
        discountsContainer.setProductType("ElectricitySupply");
        discountsContainer.setOnAddApplicability(this::addDiscounter);
        discountsContainer.setOnRemoveApplicability(this::removeDiscounter);

        featuresContainer.setOnAddFeatures(this::addFeatures);
        featuresContainer.setOnRemoveFeature(this::removeFeature);
        // The limit equals the number of TariffFeature constants, so the container can hold every
        // feature once.
        featuresContainer.setMaxFieldsCount(TariffFeature.values().length);

        // No comparator is set, so the SortedList keeps the source order, which is the iteration
        // order of the tariff's assignment map.
        final SortedList<ElectricityRatePlanEntry> sortedRatePlans = new SortedList<>(ratePlanEntries);

        ratePlanListView.setItems(sortedRatePlans);
        // Also fires when the selection is cleared; updateChart then sees a null item and empties
        // the chart.
        ratePlanListView.getSelectionModel().selectedItemProperty().addListener((InvalidationListener) it -> {
            updateChart();
        });
        // Each list cell gets a RatePlanItemView, an inner class so it can reach the session,
        // loadData and module.
        ratePlanListView.setItemViewFactory(listView -> new RatePlanItemView());
    }

    /**
     * The dialog starts with the tariff's current features ticked. On OK the tariff's feature list
     * is replaced by the selection, and the view is rebuilt and marked dirty. Nothing is sent to
     * the server here: the change is kept only when the session is saved. Any button other than OK
     * leaves the tariff untouched.
     */
    private void addFeatures() {
        TariffFeaturesSelectionView view = new TariffFeaturesSelectionView();

        ElectricityTariff tariff = getSession().getModelObject();
        view.getSelectedFeatures().setAll(tariff.getTariffFeatures());

        shell.showNode(DialogPane.Type.INPUT, "Add Tariff Features", view)
             .onClose(buttonType -> {
                 if (buttonType.equals(ButtonType.OK)) {
                     // Clearing first and then re-adding drops features that were unticked in the
                     // dialog, not just adds new ones.
                     tariff.getTariffFeatures().clear();

                     for (TariffFeature feature : view.getSelectedFeatures()) {
                         tariff.getTariffFeatures().add(feature);
                     }

                     // loadData rebuilds the whole screen, which also reloads the chart and
                     // fetches the audit trail again.
                     loadData(tariff);
                     getSession().markDirty("tariff feature(s) added");
                 }
             });
    }

    /**
     * Local edit only, like addFeatures: the feature leaves the model, the screen is rebuilt and
     * the session is marked dirty.
     */
    private void removeFeature(TariffFeature feature) {
        ElectricityTariff tariff = getSession().getModelObject();
        tariff.getTariffFeatures().remove(feature);
        loadData(getSession().getTariff());
        getSession().markDirty("tariff feature removed");
    }

    /**
     * The session is captured before the call so the result lands in the session that started it.
     * The service returns the tariff's full list of discounter applicabilities, which replaces the
     * session list; the discounts container is bound to that list, so it refreshes without calling
     * loadData.
     */
    private void addDiscounter(DiscounterApplicability discounterApplicability) {
        ElectricityTariffSession session = getSession();

        shell.execute(ServiceInvocation
                .create("Adding discount to electricity tariff ...", () -> productDiscountersService.addElectricityDiscounterToTariff(discounterApplicability, session.getModelObject().getId()).execute())
                .onSuccess(discounterApplicabilities -> session.getDiscounterApplicabilities().setAll(discounterApplicabilities)));
    }

    private void removeDiscounter(DiscounterApplicability discounterApplicability) {
        // The descriptor text is embedded in bold markdown. Either YES or OK counts as
        // confirmation; any other button does nothing.
        shell.showConfirmation("Remove Discount", "Are you sure you want to remove the discount **" + discounterApplicability.getDescriptor().getDescription() + "**?")
             .onClose(buttonType -> {
                 if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                     ElectricityTariffSession session = getSession();
                     shell.execute(ServiceInvocation
                             .create("Removing discount from electricity tariff ...", () -> productDiscountersService.removeElectricityDiscounterFromTariff(session.getModelObject().getId(), discounterApplicability.getId()).execute())
                             .onSuccess(discounterApplicabilities -> session.getDiscounterApplicabilities().setAll(discounterApplicabilities)));
                 }
             });
    }

    @Override
    protected void loadData(ElectricityTariff tariff) {
        if (tariff != null) {
            TariffType tariffType = tariff.getTariffType();

            featuresContainer.getItems().setAll(tariff.getTariffFeatures());

            titlePane.setProduct(tariff);

            if (tariffType != null) {
                // The title and subtitle are set only when the tariff has a type or customer type;
                // otherwise the previous text stays on the title pane.
                titlePane.setTitle(MessageFormat.format("Electricity Tariff ({0})", tariffTypeUtil.getDisplayName(tariffType)));
            }

            CustomerType customerType = tariff.getCustomerType();

            if (customerType != null) {
                titlePane.setSubTitle(customerTypeUtil.getDisplayName(customerType));
            }

            PropertyView.Item<ZonedDateTime> expirationDate = new PropertyView.DateBasedOnZonedDateTimeItem("EXPIRES ON:", tariff.getExpiryDate());
            PropertyView.Item<ZonedDateTime> salesStartItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES START:", tariff.getSalesStartDate());
            PropertyView.Item<ZonedDateTime> salesEndItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES END:", tariff.getSalesEndDate());
            PropertyView.Item<Double> exitFeesItem = new PropertyView.DoubleItem("EXIT FEES:", tariff.getExitFees());
            // The TCR row shows the fixed text "unknown" and is not taken from the tariff.
            PropertyView.StringItem tariffComparisonItem = new PropertyView.StringItem("TARIFF COMPARISON RATE (TCR):", "unknown", false);

            // One medium date formatter is shared by the expiry, sales start and sales end rows.
            Callback<ZonedDateTime, String> zonedDateTimeToStringCallback = DateTimeFormatters.Date.MEDIUM_FORMATTER::format;

            expirationDate.setStringProvider(zonedDateTimeToStringCallback);
            salesStartItem.setStringProvider(zonedDateTimeToStringCallback);
            salesEndItem.setStringProvider(zonedDateTimeToStringCallback);

            // The default-locale format keeps at most four decimals, so 0.123456 is shown as "£
            // 0.1235" and 12.5 as "£ 12.5".
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(4);
            exitFeesItem.setStringProvider(fees -> "£ " + format.format(fees));

            // An expiry earlier than the sales end is rejected. For example, with sales ending 31
            // March, an expiry of 1 March shows the error and puts back the model's stored expiry.
            // Putting it back through setValue fires this listener once more with the stored
            // value. Accepted dates are written to the model and mark the session dirty.
            expirationDate.valueProperty().addListener((InvalidationListener) it -> {
                if (salesEndItem.getValue().isAfter(expirationDate.getValue())) {
                    shell.showError("Error", MarkdownUtil.code("Expiration") + " date can not be before " + MarkdownUtil.code("sales end") + " date.");
                    expirationDate.setValue(getSession().getModelObject().getExpiryDate());
                } else {
                    getSession().getModelObject().setExpiryDate(expirationDate.getValue());
                    getSession().markDirty("expiration date changed");
                }
            });

            // isAfter is strict, so a start on the same instant as the end is accepted; only a
            // start later than the end is rejected and reverted to the model value.
            salesStartItem.valueProperty().addListener((InvalidationListener) it -> {
                if (salesStartItem.getValue().isAfter(salesEndItem.getValue())) {
                    shell.showError("Error", "Sales " + MarkdownUtil.code("start") + " date can not be after " + MarkdownUtil.code("end") + " date.");
                    salesStartItem.setValue(getSession().getModelObject().getSalesStartDate());
                } else {
                    getSession().getModelObject().setSalesStartDate(salesStartItem.getValue());
                    getSession().markDirty("sales start date changed");
                }
            });

            // Mirror of the start check: an end equal to the start passes, and an end earlier than
            // the start is reverted to the model's sales end date.
            salesEndItem.valueProperty().addListener((InvalidationListener) it -> {
                if (salesEndItem.getValue().isBefore(salesStartItem.getValue())) {
                    shell.showError("Error", "Sales " + MarkdownUtil.code("end") + " date can not be before " + MarkdownUtil.code("start") + " date.");
                    salesEndItem.setValue(getSession().getModelObject().getSalesEndDate());
                } else {
                    getSession().getModelObject().setSalesEndDate(salesEndItem.getValue());
                    getSession().markDirty("sales end date changed");
                }
            });

            // Exit fees are copied to the model without any range check, and the session is marked
            // dirty.
            exitFeesItem.valueProperty().addListener((InvalidationListener) it -> {
                getSession().getModelObject().setExitFees(exitFeesItem.getValue());
                getSession().markDirty("exit fees changed");
            });

            // This order is the display order of the rows in the property view.
            propertyView.getItems().setAll(expirationDate, salesStartItem, salesEndItem, exitFeesItem, tariffComparisonItem);

            contractsViewController.setProduct(tariff);

            // fillRatePlanTable selects the first entry, which triggers updateChart through the
            // selection listener. The explicit call below still covers a selection that does not
            // change, such as an empty list whose selection stays null, so the chart is cleared.
            fillRatePlanTable(tariff);

            additionalFieldsView.load(tariff.getAdditionalProperties());

            updateChart();

            // The audit history is fetched from the server again on every load.
            loadAuditTrail();
        }
    }

    /**
     * Initialize rate plan assignments with the data from {@link ElectricityTariff#getRatePlanAssignments()} dictionary
     *
     * @param tariff tariff
     */
    private void fillRatePlanTable(ElectricityTariff tariff) {
        // Each entry keeps its assignment key, so the remove menu item can delete exactly that map
        // entry later.
        Map<ElectricityRatePlanAssignmentKey, RatePlanAssignment> ratePlanAssignments = tariff.getRatePlanAssignments();
        List<ElectricityRatePlanEntry> entries = new ArrayList<>();
        for (ElectricityRatePlanAssignmentKey key : ratePlanAssignments.keySet()) {
            RatePlanAssignment ratePlanAssignment = ratePlanAssignments.get(key);
            RatePlanLite ratePlan = ratePlanAssignment.getRatePlan();
            entries.add(new ElectricityRatePlanEntry(key, ratePlan));
        }
        ratePlanEntries.setAll(entries);

        // rate plan entries could be empty if the tariff is empty
        if (!ratePlanEntries.isEmpty()) {
            // Selecting the first plan makes the chart show rates straight away, through the
            // selection listener.
            ratePlanListView.getSelectionModel().select(0);
        }
    }

    @Override
    protected void updateSession(ElectricityTariffSession oldSession, ElectricityTariffSession newSession) {
        if (oldSession != null) {
            auditLogView.itemsProperty().unbind();
            discountsContainer.itemsProperty().unbind();
            chart.ratesProperty().unbind();
            chartLoadingPane.statusProperty().unbind();
        }

        if (newSession != null) {
            auditLogView.itemsProperty().bind(newSession.auditEntriesProperty());
            discountsContainer.itemsProperty().bind(newSession.discounterApplicabilitiesProperty());
            chart.ratesProperty().bind(newSession.ratesProperty());
            chartLoadingPane.statusProperty().bind(newSession.ratesLoadingStatusProperty());
        }
    }

    /**
     * The session is captured so the result goes to the session that asked for it. Each history
     * update is turned into an AuditEntry with its time, user and action copied over. The
     * session's audit entries are then replaced, which the bound audit log view shows and which
     * expands the audit section when the list is not empty.
     */
    protected void loadAuditTrail() {
        ElectricityTariffSession session = getSession();

        shell.execute(ServiceInvocation
                .create("Loading electricity tariff audit log ...", () -> auditTrailServices.getElectricityProductHistory(session.getModelObject().getId()).execute())
                .onSuccess(entityStatusUpdates -> session.getAuditEntries().setAll(entityStatusUpdates.stream().map(update -> {
                    AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
                    entry.setTime(update.getTime());
                    entry.setUser(update.getUser());
                    entry.setAction(update.getAction());
                    return entry;
                }).collect(Collectors.toList()))));
    }

    /**
     * Rate-plan assignment runs on the server against the tariff id, and the returned tariff
     * replaces the session's model object. Unsaved local edits would be overwritten, so a dirty
     * session is saved first after the user confirms with YES or OK.
     */
    @FXML private void onAddStandardRatePlan() {
        ElectricityTariffSession session = getSession();
        if (session.isDirty()) {
            shell.showConfirmation("Add Rate Plan", "Tariff settings have changed and need to be saved before adding a rate plan. Do you want to continue?")
                 .onClose(buttonType -> {
                     if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                         saveTariffAndAddStandardRatePlan();
                     }
                 });
        } else {
            addStandardRatePlan(session);
        }
    }

    private void saveTariffAndAddStandardRatePlan() {
        final ElectricityTariffSession session = getSession();
        // addStandardRatePlan is passed as the save callback, so the wizard opens only once save
        // hands back the updated tariff.
        session.save(updatedTariff -> addStandardRatePlan(session));
    }

    private void addStandardRatePlan(ElectricityTariffSession session) {
        shell.execute(ServiceInvocation
                .create("Loading standard electricity rate plans ...", () -> ratePlansService.getAllElectricityRatePlans().execute())
                .onSuccess(ratePlans -> {
                    // Drops inactive plans and plans whose property type does not fit the tariff's
                    // customer type before the wizard sees them.
                    ratePlans.removeIf(createRatePlanFilterPredicate());

                    AddStandardElectricityRatePlanWizard wizard = wizardProvider.get();
                    wizard.setElectricityTariff((ElectricityTariff) session.getModelObject());
                    wizard.getRatePlans().setAll(ratePlans);

                    // The callback given to showWizard turns the wizard's selections into
                    // assignments and submits them in a single service call.
                    shell.showWizard("Add Standard Electricity Rate Plan", wizard, () -> {
                        List<RatePlanLite> selectedRatePlans = wizard.getSelectedRatePlans();
                        List<ElectricityDistributionRegion> selectedRegions = wizard.getSelectedRegions();
                        List<PaymentMethod> selectedPaymentMethods = wizard.getSelectedPaymentMethods();

                        // Every selected plan is crossed with every region and every payment
                        // method. For example, one plan with two regions and three payment methods
                        // gives six keys. If any of the three selections is empty, the map is
                        // empty and is still submitted.
                        Map<ElectricityRatePlanAssignmentKey, RatePlanAssignment> map = new HashMap<>();
                        for (RatePlanLite ratePlan : selectedRatePlans) {
                            for (ElectricityDistributionRegion region : selectedRegions) {
                                for (PaymentMethod paymentMethod : selectedPaymentMethods) {
                                    ElectricityRatePlanAssignmentKey key = new ElectricityRatePlanAssignmentKey();
                                    key.setDistributionRegion(region);
                                    key.setPaymentMethod(paymentMethod);

                                    RatePlanAssignment assignment = new RatePlanAssignment();
                                    // Each assignment is dated at the moment the wizard finishes,
                                    // not when the plans were loaded.
                                    assignment.setAssignmentDate(ZonedDateTime.now());
                                    assignment.setRatePlan(ratePlan);

                                    map.put(key, assignment);
                                }
                            }
                        }

                        // submit the call after we have a set of rate plan assignments
                        shell.execute(ServiceInvocation
                                .create("Assigning rate plan ...", () -> electricityProductsService.assignElectricityRatePlans(map, session.getModelObject().getId()).execute())
                                .onSuccess(updatedTariff -> {
                                    // The server's tariff, now holding the new assignments,
                                    // replaces the session's model object.
                                    session.setModelObject(updatedTariff);
                                }));
                    });
                }));
    }

    /**
     * Same save-first flow as onAddStandardRatePlan, for regions rate plans.
     */
    @FXML private void onAddRegionsRatePlans() {
        ElectricityTariffSession session = getSession();
        if (session.isDirty()) {
            shell.showConfirmation("Add Rate Plan", "Tariff settings have changed and need to be saved before adding regions rate plans. Do you want to continue?")
                 .onClose(buttonType -> {
                     if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                         saveTariffAndAddRegionsRatePlans();
                     }
                 });
        } else {
            addRegionsRatePlans(session);
        }
    }

    private void saveTariffAndAddRegionsRatePlans() {
        final ElectricityTariffSession session = getSession();
        session.save(updatedTariff -> addRegionsRatePlans(session));
    }

    /**
     * Loads every regions rate plan, filters it with the same predicate as the standard flow, and
     * offers a multi-select dialog. On OK, a separate service call is made for each selected plan,
     * and each successful response replaces the session's model object in turn. An empty selection
     * or any button other than OK makes no call.
     */
    private void addRegionsRatePlans(ElectricityTariffSession session) {
        shell.execute(ServiceInvocation
                .create("Loading electricity regions rate plans ...", () -> electricityProductsService.getAllElectricityRegionsRatePlans().execute())
                .onSuccess(ratePlans -> {
                    ratePlans.removeIf(createRatePlanFilterPredicate());

                    RatePlanSelectionView<RatePlanLite> selectionView = new RatePlanSelectionView<>(shell, "regions-elec-rate-plans");
                    selectionView.setSelectionMode(SelectionMode.MULTIPLE);
                    selectionView.getRatePlans().setAll(ratePlans);
                    shell.showNode(DialogPane.Type.INPUT, "Select regions rate plans", selectionView)
                         .onClose(buttonType -> {
                             if (buttonType.equals(ButtonType.OK)) {
                                 ObservableList<RatePlanLite> selectedRatePlans = selectionView.getSelectedRatePlans();
                                 if (!selectedRatePlans.isEmpty()) {
                                     selectedRatePlans.forEach(ratePlan -> {
                                         shell.execute(ServiceInvocation
                                                 .create("Assigning electricity regions rate plans ...", () -> electricityProductsService.assignElectricityRegionsRatePlansToTariff(session.getModelObject().getId(), ratePlan.getId()).execute())
                                                 .onSuccess(updatedTariff -> {
                                                     session.setModelObject(updatedTariff);
                                                 }));
                                     });
                                 }
                             }
                         });
                }));
    }

    /**
     * Creates the predicate that filters out rate plans that are no longer active or
     * whose property type does not fit the tariff's customer type
     * @return predicate for filtering rate plans
     */
    private Predicate<RatePlanLite> createRatePlanFilterPredicate() {
        // A true result removes the plan. Inactive plans are always removed. Domestic plans are
        // kept only for DOMESTIC customers, commercial plans only for NON_DOMESTIC customers, and
        // ANY and ELECTRIC_VEHICLE plans are kept for every customer type. For example, an active
        // DOMESTIC plan on a NON_DOMESTIC tariff is removed. The customer type is read from the
        // current session each time the predicate runs.
        return plan -> {
            // should be removed from the list of the available rate plans if it's no longer active
            if (!plan.getStatus().equals(ProductStatus.ACTIVE)) {
                return true;
            }

            // this predicate should return true when the rate plan needs to be filtered out
            CustomerType customerType = getSession().getModelObject().getCustomerType();
            PropertyType propertyType = plan.getPropertyType();
            switch (propertyType) {
                case DOMESTIC:
                    return !CustomerType.DOMESTIC.equals(customerType);
                case COMMERCIAL:
                    return !CustomerType.NON_DOMESTIC.equals(customerType);
                case ANY:
                    return false;
                case ELECTRIC_VEHICLE:
                    return false;
            }
            // default return value - keep rate plans of any other property type
            return false;
        };
    }

    /**
     * With a selected entry, the status is set to LOADING and the full plan is fetched by id. On
     * success its rates go into the session and the status becomes SUCCESS. On failure or
     * exception the status becomes ERROR and the previous rates stay in the session. The chart and
     * loading pane read both values through the bindings made in updateSession.
     */
    private void updateChart() {
        // when there is no selected item in the rate plans list, the chart rates are cleared
        ElectricityRatePlanEntry ratePlanEntry = ratePlanListView.getSelectionModel().getSelectedItem();

        ElectricityTariffSession session = getSession();

        if (ratePlanEntry != null) {
            RatePlanLite ratePlanLite = ratePlanEntry.getRatePlan();
            session.setRatesLoadingStatus(LoadingPane.LoadingStatus.LOADING);
            shell.execute(ServiceInvocation
                    .create("Loading rate plan ...", () -> ratePlansService.getElectricityRatePlanById(ratePlanLite.getId()).execute())
                    .onSuccess(ratePlan -> {
                        session.setRates(ratePlan.getRates());
                        session.setRatesLoadingStatus(LoadingPane.LoadingStatus.SUCCESS);
                    })
                    .onFailure((title, message) -> session.setRatesLoadingStatus(LoadingPane.LoadingStatus.ERROR))
                    .onException((title, ex) -> session.setRatesLoadingStatus(LoadingPane.LoadingStatus.ERROR)));
        } else {
            // An empty rate map with SUCCESS status gives an empty chart with no loading
            // indicator.
            session.setRates(Collections.emptyMap());
            session.setRatesLoadingStatus(LoadingPane.LoadingStatus.SUCCESS);
        }
    }

    /**
     * Opens the TCR information page in the system browser, and does nothing where the desktop API
     * is not supported.
     */
    private void showTcrInfo() throws Exception {
        if (Desktop.isDesktopSupported()) {
            Desktop.getDesktop().browse(new URL("http://www.crm-vendor.example").toURI());
        }
    }

    /**
     * Cell view for one rate-plan entry. Opening the item, or choosing "Open Rate Plan" from its
     * menu, loads the plan in the module. "Remove from Tariff" edits the tariff locally.
     */
    public class RatePlanItemView extends AdvancedItemView<ElectricityRatePlanEntry, Status> {

        public RatePlanItemView() {
            getStyleClass().add("rate-plan-item-view");
            setInnerAlignment(Pos.CENTER_LEFT);
            setOnOpenItem(entry -> module.loadElectricityRatePlan(entry.getRatePlan()));

            MenuItem removeItem = new MenuItem("Remove from Tariff");
            // Runs the removal after the menu action has finished, because loadData rebuilds the
            // very list this cell belongs to.
            removeItem.setOnAction(event -> Platform.runLater(() -> {
                final ElectricityTariffSession session = getSession();
                ElectricityTariff modelObject = session.getModelObject();
                // Removes the assignment by its key from the model's map only; the removal reaches
                // the server when the session is saved.
                modelObject.getRatePlanAssignments().remove(getItem().getAssignmentKey());
                loadData(modelObject);
                session.markDirty("rate plan was removed from tariff");
            }));

            MenuItem openRatePlan = new MenuItem("Open Rate Plan");
            openRatePlan.setOnAction(event -> {
                module.loadElectricityRatePlan(getItem().getRatePlan());
            });
            getMenuItems().setAll(openRatePlan, removeItem);

            // The labels are refreshed whenever the cell gets a new item: the payment method label
            // as super title, the plan name as title, and the region as "area name (area code)",
            // for example "North (A)" for area name North and code A.
            itemProperty().addListener((InvalidationListener) it -> {
                ElectricityRatePlanEntry ratePlanEntry = getItem();

                setSuperTitle(ratePlanEntry.getPaymentMethod().getLabel());
                setTitle(ratePlanEntry.getRatePlan().getName());
                setSubtitle(ratePlanEntry.getRegion().getAreaName() + " (" + ratePlanEntry.getRegion().getAreaCode() + ")");
            });
        }

    }

    /**
     * Immutable pairing of an assignment key with its rate plan, built once per map entry by
     * fillRatePlanTable. The region and payment method are not stored separately but read from the
     * key on each call.
     */
    public static class ElectricityRatePlanEntry {
        private final ElectricityRatePlanAssignmentKey assignmentKey;
        private final RatePlanLite ratePlan;

        ElectricityRatePlanEntry(ElectricityRatePlanAssignmentKey assignmentKey, RatePlanLite ratePlan) {
            this.assignmentKey = assignmentKey;
            this.ratePlan = ratePlan;
        }

        public ElectricityRatePlanAssignmentKey getAssignmentKey() {
            return assignmentKey;
        }

        public ElectricityDistributionRegion getRegion() {
            return assignmentKey.getDistributionRegion();
        }

        public PaymentMethod getPaymentMethod() {
            return assignmentKey.getPaymentMethod();
        }

        public String getName() {
            return ratePlan.getName();
        }

        public RatePlanLite getRatePlan() {
            return ratePlan;
        }
    }
}
