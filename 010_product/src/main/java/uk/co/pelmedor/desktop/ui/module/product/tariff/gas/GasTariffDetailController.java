/*
 * Shows and edits one gas tariff held in a GasTariffSession. loadData fills the title, a property
 * sheet of dates and exit fees, the rate plan list, contracts, additional fields and the audit
 * trail, while updateSession binds the audit and discount views to the current session's lists.
 * Date and fee edits are written into the session's model object and mark the session dirty; rate
 * plan removal does the same and then re-runs loadData. Discount changes, audit loading and rate
 * plan assignment run as shell.execute service invocations whose success handlers replace session
 * lists or the model object. Adding rate plans to a dirty session first asks the user, saves, and
 * only continues from the save callback.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.Observable;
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
import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.TariffType;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.ui.module.product.contract.ProductContractDefinitionController;
import uk.co.pelmedor.desktop.ui.module.product.util.TariffTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductTitlePane;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanSelectionView;

@Singleton
public class GasTariffDetailController extends AbstractGasTariffSessionController {

    @FXML
    private SectionPane auditTrailSectionPane;

    @FXML
    private AdditionalFieldsView additionalFieldsView;

    @FXML
    private PropertyView propertyView;

    @FXML
    private ProductTitlePane titlePane;

    @FXML
    private AuditLogView auditLogView;

    @FXML
    private DiscountsContainer discountsContainer;

    @FXML
    private AdvancedItemPagingListView<GasRatePlanEntry> ratePlanListView;

    @FXML
    private ProductContractDefinitionController contractsViewController;

    @Inject
    private TariffTypeUtil tariffTypeUtil;

    @Inject
    private CustomerTypeUtil customerTypeUtil;

    @Inject
    private Provider<AddStandardGasRatePlanWizard> wizardProvider;

    @Inject
    private AuditTrailServices auditTrailServices;

    @Inject
    private ProductDiscountersService productDiscountersService;

    /**
     * Source list for the rate plan view; loadRatePlanTable replaces its contents, and the view
     * reads it through a SortedList wrapper.
     */
    private final ObservableList<GasRatePlanEntry> ratePlanEntries = FXCollections.observableArrayList();

    public void initialize(URL location, ResourceBundle resources) {
        // Bound rather than set, so the audit section expands as soon as the audit list gets
        // entries and collapses whenever it becomes empty, for example after switching to a
        // session with no loaded history.
        auditTrailSectionPane.expandedProperty().bind(auditLogView.itemsProperty().emptyProperty().not());

        discountsContainer.setShell(shell);
        discountsContainer.setProductDiscountersService(productDiscountersService);
        discountsContainer.setDiscounterTarget(DiscounterTarget.PRODUCT);
        discountsContainer.setProductType("GasSupply");
        // Both callbacks perform the server round trips below; the container itself only displays
        // the list bound to it in updateSession.
        discountsContainer.setOnAddApplicability(this::addDiscounter);
        discountsContainer.setOnRemoveApplicability(this::removeDiscounter);
        
        // No comparator is set on the SortedList, so it keeps the source order and entries appear
        // in the order loadRatePlanTable added them.
        SortedList<GasRatePlanEntry> sortedRatePlans = new SortedList<>(ratePlanEntries);
        ratePlanListView.setItems(sortedRatePlans);
        ratePlanListView.setItemViewFactory(listView -> new RatePlanItemView());
    }

    /**
     * The session is read once up front, and the success handler writes the server's returned list
     * into that same session with setAll, replacing the whole list rather than appending one
     * entry.
     */
    private void addDiscounter(final DiscounterApplicability discounterApplicability) {
    	// get session
    	GasTariffSession session = getSession();
    	
    	// blocking service invocation
    	shell.execute(ServiceInvocation.create("Adding discount to gas tariff ...",
    		() -> productDiscountersService.addGasDiscounterToTariff(discounterApplicability, session.getModelObject().getId()).execute())
    		.onSuccess(discounterApplicabilities ->
    			// update session
    			session.getDiscounterApplicabilities().setAll(discounterApplicabilities))
    	);
    }

    /**
     * The server call is made only after the user confirms, and on success the applicabilities
     * returned by the service replace the session's list.
     */
    private void removeDiscounter(final DiscounterApplicability discounterApplicability) {
    	// get session
    	GasTariffSession session = getSession();
    	
    	// ask for confirmation
    	shell.showConfirmation("Remove Discount", "Are you sure you want to remove the discount **"+discounterApplicability.getDescriptor().getDescription()+"**?").onClose(buttonType -> {
            // YES and OK both count as confirmation; any other button that closes the dialog
            // leaves the discount in place and calls nothing.
            if (!buttonType.equals(ButtonType.YES) && !buttonType.equals(ButtonType.OK)) {
                // CANCEL
            } else {
            	// blocking service invocation
            	shell.execute(ServiceInvocation.create("Removing discount from gas tariff ...",
                    () -> productDiscountersService.removeGasDiscounterFromTariff(session.getModelObject().getId(), discounterApplicability.getId()).execute())
                    .onSuccess(discounterApplicabilities ->
            			// update session
            			session.getDiscounterApplicabilities().setAll(discounterApplicabilities))
            	);
            }
        });
    }

    /**
     * A null tariff leaves every view untouched. Each call builds fresh property items with new
     * listeners and swaps them in with setAll, so running it again, as rate plan removal does,
     * replaces the earlier items instead of adding to them.
     */
    @Override
    protected void loadData(GasTariff tariff) {
        if (tariff != null) {
            titlePane.setProduct(tariff);

            TariffType tariffType = tariff.getTariffType();
            // The title needs a tariff type, and the subtitle needs both a tariff type and a
            // customer type; when either is missing, the pane keeps the text it showed before.
            if (tariffType != null) {
                titlePane.setTitle(MessageFormat.format("Gas Tariff ({0})", tariffTypeUtil.getDisplayName(tariffType)));
                CustomerType customerType = tariff.getCustomerType();
                if (customerType != null) {
                    titlePane.setSubTitle(customerTypeUtil.getDisplayName(customerType));
                }
            }

            PropertyView.Item<ZonedDateTime> expirationDate = new PropertyView.DateBasedOnZonedDateTimeItem("EXPIRES ON:", tariff.getExpiryDate());
            PropertyView.Item<ZonedDateTime> salesStartItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES START:", tariff.getSalesStartDate());
            PropertyView.Item<ZonedDateTime> salesEndItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES END:", tariff.getSalesEndDate());
            PropertyView.Item<Double> exitFeesItem = new PropertyView.DoubleItem("EXIT FEES:", tariff.getExitFees());
            PropertyView.StringItem tariffComparisonItem = new PropertyView.StringItem("TARIFF COMPARISON RATE (TCR):", "unknown", false);

            Callback<ZonedDateTime, String> zonedDateTimeToStringCallback = DateTimeFormatters.Date.MEDIUM_FORMATTER::format;
            expirationDate.setStringProvider(zonedDateTimeToStringCallback);
            salesStartItem.setStringProvider(zonedDateTimeToStringCallback);
            salesEndItem.setStringProvider(zonedDateTimeToStringCallback);

            NumberFormat format = NumberFormat.getInstance();
            // Allows at most four decimals, with grouping from the default locale; 1234.567891
            // shows as "£ 1,234.5679" under a UK locale.
            format.setMaximumFractionDigits(4);

            exitFeesItem.setStringProvider(fees -> "\u00A3 " + format.format(fees));

            // Add validation so that expiration date can not be before sales end date
            expirationDate.valueProperty().addListener((Observable it) -> {
                // The new expiry is checked against the sales end item's current value, not the
                // model's. Example: with sales end on 31 March, moving expiry to 1 March is
                // refused and the field reverts to the model's expiry, which fires this listener
                // again with the stored value.
                if (salesEndItem.getValue().isAfter(expirationDate.getValue())) {
                    shell.showError("Error", MarkdownUtil.code("Expiration") + " date can not be before " + MarkdownUtil.code("sales end") + " date.");
                    expirationDate.setValue(getSession().getModelObject().getExpiryDate());
                } else {
                    // Only an accepted value reaches the model, so the model keeps the last
                    // accepted expiry for the revert branch above.
                    getSession().getModelObject().setExpiryDate(expirationDate.getValue());
                    getSession().markDirty("expiration date changed");
                }
            });

            // Add validation so that sales start date can not be after sales end date
            salesStartItem.valueProperty().addListener((Observable it) -> {
                // Start and end are checked against each other's current item values. A start
                // later than the end is refused and reverted from the model; equal dates pass.
                if (salesStartItem.getValue().isAfter(salesEndItem.getValue())) {
                    shell.showError("Error", "Sales " + MarkdownUtil.code("start") + " date can not be after " + MarkdownUtil.code("end") + " date.");
                    salesStartItem.setValue(getSession().getModelObject().getSalesStartDate());
                } else {
                    getSession().getModelObject().setSalesStartDate(salesStartItem.getValue());
                    getSession().markDirty("sales start date changed");
                }
            });

            // Add validation so that sales end date can not be before sales start date
            salesEndItem.valueProperty().addListener((Observable it) -> {
                // Mirrors the start check: an end earlier than the start reverts to the model's
                // end date, and equal dates are accepted.
                if (salesEndItem.getValue().isBefore(salesStartItem.getValue())) {
                    shell.showError("Error", "Sales " + MarkdownUtil.code("end") + " date can not be before " + MarkdownUtil.code("start") + " date.");
                    salesEndItem.setValue(getSession().getModelObject().getSalesEndDate());
                } else {
                    getSession().getModelObject().setSalesEndDate(salesEndItem.getValue());
                    getSession().markDirty("sales end date changed");
                }
            });

            // Exit fees have no range check; any new value is written straight to the model and
            // marks the session dirty.
            exitFeesItem.valueProperty().addListener((Observable it) -> {
                getSession().getModelObject().setExitFees(exitFeesItem.getValue());
                getSession().markDirty("exit fee changed");
            });

            // Replaces any items left from an earlier loadData call.
            propertyView.getItems().setAll(
                    expirationDate,
                    salesStartItem,
                    salesEndItem,
                    exitFeesItem,
                    tariffComparisonItem
            );

            // The audit trail is fetched for the session's model object id, not for the tariff
            // argument, so both must refer to the same tariff.
            loadRatePlanTable(tariff);
            contractsViewController.setProduct(tariff);
            additionalFieldsView.load(tariff.getAdditionalProperties());
            loadAuditTrail();
        }
    }

    @Override
    protected void updateSession(GasTariffSession oldSession, GasTariffSession newSession) {
        // Unbinding first detaches the views from the old session's lists. After the new binding,
        // the setAll calls in the service success handlers reach the audit log and discounts views
        // with no further wiring.
        if (oldSession != null) {
        	// unbind session properties
        	auditLogView.itemsProperty().unbind();
            discountsContainer.itemsProperty().unbind();
        }
        if (newSession != null) {
        	// bind session properties
        	auditLogView.itemsProperty().bind(newSession.auditEntriesProperty());
            discountsContainer.itemsProperty().bind(newSession.discounterApplicabilitiesProperty());
        }
    }

    /**
     * Each call replaces the session's audit entries with one AuditEntry per returned update,
     * copying its time, user and action. An empty history empties the list, which also collapses
     * the audit section through the binding in initialize.
     */
    protected void loadAuditTrail() {
    	// get session
    	GasTariffSession session = getSession();
    	
    	// blocking service invocation
    	shell.execute(ServiceInvocation.create("Loading gas tariff audit log ...",
    		() -> auditTrailServices.getGasProductHistory(session.getModelObject().getId()).execute())
    		.onSuccess(entityStatusUpdates -> {
            	session.getAuditEntries().setAll(entityStatusUpdates.stream().map(update -> {
                    AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
                    entry.setTime(update.getTime());
                    entry.setUser(update.getUser());
                    entry.setAction(update.getAction());
                    return entry;
                }).collect(Collectors.toList()));
            })
        );
    }

    /**
     * Builds one entry per assignment key, pairing the key with the rate plan of its assignment.
     * It then replaces the list contents and selects the first entry when there is one.
     */
    private void loadRatePlanTable(GasTariff tariff) {
        Map<GasRatePlanAssignmentKey, RatePlanAssignment> ratePlanAssignments = tariff.getRatePlanAssignments();
        List<GasRatePlanEntry> entries = new ArrayList<>();
        for (GasRatePlanAssignmentKey key : ratePlanAssignments.keySet()) {
            RatePlanAssignment ratePlanAssignment = ratePlanAssignments.get(key);
            RatePlanLite ratePlan = ratePlanAssignment.getRatePlan();
            entries.add(new GasRatePlanEntry(key, ratePlan));
        }
        ratePlanEntries.setAll(entries);
        if (!ratePlanEntries.isEmpty()) {
            ratePlanListView.getSelectionModel().select(0);
        }
    }

    @FXML
    private void onAddStandardRatePlan() {
        // get session
        GasTariffSession session = getSession();
        
        // A dirty session has to be saved before plans are assigned. Only YES or OK leads to the
        // save and then the add; any other answer saves nothing and adds nothing.
        if (session.isDirty()) {
            shell.showConfirmation("Add Rate Plan", "Tariff settings have changed and need to be saved before adding a rate plan. Do you want to continue?").onClose(buttonType -> {
                if (!buttonType.equals(ButtonType.YES) && !buttonType.equals(ButtonType.OK)) {
                    // CANCEL
                } else {
                    // OK
                    saveTariffAndAddStandardRatePlan();
                }
            });
        }

        else {
            addStandardRatePlan(session);
        }
    }

    /**
     * The add step runs inside the callback passed to save, so the wizard opens only after save
     * calls back with the updated tariff.
     */
    private void saveTariffAndAddStandardRatePlan() {
        // get session
        GasTariffSession session = getSession();
        
        // save session
        session.save(updatedTariff -> addStandardRatePlan(session));
    }

    /**
     * Loads all standard gas plans, drops those the filter predicate matches, fills a wizard
     * obtained from the provider and opens it. The assignment call happens only from the wizard's
     * finish action.
     */
    private void addStandardRatePlan(GasTariffSession session) {
        // blocking service invocation
    	shell.execute(ServiceInvocation.create("Loading standard gas rate plans ...",
    		() -> ratePlansService.getAllGasRatePlans().execute())
    		.onSuccess(ratePlans -> {
                // Remove rate plans from the list that are inactive or not supported by tariff customer type
                ratePlans.removeIf(createRatePlanFilterPredicate());

                AddStandardGasRatePlanWizard wizard = wizardProvider.get();
                wizard.getRatePlans().setAll(ratePlans);

                shell.showWizard("Add Standard Gas Rate Plan", wizard, () -> {
                    // fetch input values from wizard
                    List<RatePlanLite> selectedRatePlans = wizard.getSelectedRatePlans();
                    List<GasDistributionRegion> selectedRegions = wizard.getSelectedRegions();
                    List<PaymentMethod> selectedPaymentMethods = wizard.getSelectedPaymentMethods();
                    
                    // basically it applies the same rate plan for all selected combination of regions and payment methods
                    Map<GasRatePlanAssignmentKey, RatePlanAssignment> map = new HashMap<>();
                    // Every selected plan is combined with every selected region and payment
                    // method; 2 plans, 3 regions and 2 methods make 12 puts. The key holds only
                    // region and payment method, and the plan loop is outermost, so for a given
                    // pair the last selected plan is put last. An empty selection in any list
                    // sends an empty map.
                    for (RatePlanLite ratePlan : selectedRatePlans) {
                        for (GasDistributionRegion region : selectedRegions) {
                            for (PaymentMethod paymentMethod : selectedPaymentMethods) {

                                // create RatePlanAssignmentKey
                                GasRatePlanAssignmentKey key = new GasRatePlanAssignmentKey();
                                key.setDistributionRegion(region);
                                key.setPaymentMethod(paymentMethod);

                                // create RatePlanAssignment
                                RatePlanAssignment assignment = new RatePlanAssignment();
                                // Each assignment is stamped with the time of the wizard's finish
                                // action.
                                assignment.setAssignmentDate(ZonedDateTime.now());
                                assignment.setRatePlan(ratePlan);

                                // create mapping
                                map.put(key, assignment);
                            }
                        }
                    }

                    // blocking service invocation
                    shell.execute(ServiceInvocation.create("Assigning rate plan ...",
                    	() -> gasProductsService.assignGasRatePlans(map, session.getModelObject().getId()).execute())
                    	.onSuccess(updatedTariff -> {
                            // The server's updated tariff replaces the session's model object;
                            // this handler does not call loadData itself.
                            session.setModelObject(updatedTariff);
                        })
                    );
                });
            })
        );
    }

    @FXML
    private void onAddRegionsRatePlan() {
        // get session
        GasTariffSession session = getSession();
        
        // check dirty status of the session
        if (session.isDirty()) {
            // As for standard plans: only YES or OK saves first and then continues.
            shell.showConfirmation("Add Rate Plan", "Tariff settings have changed and need to be saved before adding region rate plans. Do you want to continue?").onClose(buttonType -> {
                if (!buttonType.equals(ButtonType.YES) && !buttonType.equals(ButtonType.OK)) {
                    // CANCEL
                } else {
                    saveTariffAndAddRegionsRatePlan();
                }
            });
        }

        else {
            // add regions rate plans
            addRegionsRatePlans(session);
        }
    }

    private void saveTariffAndAddRegionsRatePlan() {
        // get session
        GasTariffSession session = getSession();
        
        // save session
        session.save(updatedTariff -> addRegionsRatePlans(session));
    }

    /**
     * Uses the same filter as the standard wizard, but the choice is made in a multi-select dialog
     * where only OK proceeds.
     */
    private void addRegionsRatePlans(GasTariffSession session) {
        // blocking service invocation
    	shell.execute(ServiceInvocation.create("Loading gas regions rate plans ...",
    		() -> gasProductsService.getAllGasRegionsRatePlans().execute())
    		.onSuccess(ratePlans -> {
                // Remove rate plans from the list that are inactive or not supported by tariff customer type
                ratePlans.removeIf(createRatePlanFilterPredicate());

                RatePlanSelectionView<RatePlanLite> selectionView = new RatePlanSelectionView<>(shell, "regions-gas-rate-plans");
                selectionView.setSelectionMode(SelectionMode.MULTIPLE);
                selectionView.getRatePlans().setAll(ratePlans);

                shell.showNode(DialogPane.Type.INPUT, "Select regions rate plans", selectionView).onClose(buttonType -> {
                    if (!buttonType.equals(ButtonType.OK)) {
                        // CANCEL
                    } else {
                        // OK
                        ObservableList<RatePlanLite> selectedRatePlans = selectionView.getSelectedRatePlans();
                        // Makes one service call per selected plan. Each success in turn replaces
                        // the session's model object with the tariff that call returned.
                        if (!selectedRatePlans.isEmpty()) {
                            selectedRatePlans.forEach(ratePlan -> {
                            	// invoke service
                            	shell.execute(ServiceInvocation.create("Assigning gas regions rate plans ...",
                            		() -> gasProductsService.assignGasRegionsRatePlansToTariff(session.getModelObject().getId(), ratePlan.getId()).execute())
                            		.onSuccess(session::setModelObject)
                            	);
                            });
                        }
                    }
                });
            })
        );
    }

    /**
     * The returned predicate answers true for plans to remove: any non-active plan, plus domestic
     * plans for non-domestic tariffs and commercial plans for domestic ones. It reads the
     * session's customer type at test time; without a customer type, domestic and commercial
     * plans are removed, and a null property type throws.
     */
    private Predicate<RatePlanLite> createRatePlanFilterPredicate() {
        // closure over session's enclosed tariff
        return plan -> {
            // Status is checked first, so an inactive plan is removed whatever its property type.
            if (!plan.getStatus().equals(ProductStatus.ACTIVE)) {
                return true;
            }

            // Read per plan from the current session at test time. For example, a DOMESTIC plan is
            // kept for a DOMESTIC tariff but removed for a NON_DOMESTIC tariff or one with no
            // customer type.
            CustomerType customerType = getSession().getModelObject().getCustomerType();
            PropertyType propertyType = plan.getPropertyType();
            switch (propertyType) {
                case DOMESTIC:
                    return !CustomerType.DOMESTIC.equals(customerType);
                case COMMERCIAL:
                    return !CustomerType.NON_DOMESTIC.equals(customerType);
                // Plans for ANY, ELECTRIC_VEHICLE or any other property type are kept for every
                // customer type.
                case ANY:
                case ELECTRIC_VEHICLE:
                    return false;
                default:
                    return false;
            }
        };
    }

    private void showTcrInfo() throws Exception {
        if (Desktop.isDesktopSupported()) {
            Desktop.getDesktop().browse(new URL("http://www.vendor.example").toURI());
        }
    }

    /**
     * Pairs an assignment key with its rate plan in final fields, so a list item can show region,
     * payment method and plan name and can remove its own assignment by key.
     */
    public static class GasRatePlanEntry {

        private final GasRatePlanAssignmentKey assignmentKey;
        private final RatePlanLite ratePlan;

        GasRatePlanEntry(GasRatePlanAssignmentKey assignmentKey, RatePlanLite ratePlan) {
            this.assignmentKey = assignmentKey;
            this.ratePlan = ratePlan;
        }

        public GasRatePlanAssignmentKey getAssignmentKey() {
            return assignmentKey;
        }

        /**
         * Region and payment method are read from the key on each call.
         */
        public GasDistributionRegion getRegion() {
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

    /**
     * A non-static inner class, so its handlers can reach the controller's session, module and
     * loadData.
     */
    public class RatePlanItemView extends AdvancedItemView<GasRatePlanEntry, Status> {

        public RatePlanItemView() {
            getStyleClass().add("rate-plan-item-view");

            setInnerAlignment(Pos.CENTER_LEFT);
            // Opening an item and the "Open Rate Plan" menu entry both pass the entry's plan to
            // the module.
            setOnOpenItem(entry -> module.loadGasRatePlan(entry.getRatePlan()));

            MenuItem removeItem = new MenuItem("Remove from Tariff");
            // Removal is deferred with runLater, then edits the model's assignment map in place
            // and marks the session dirty. No service is called here, and loadData rebuilds the
            // whole detail view, including this list, from the changed model.
            removeItem.setOnAction(evt -> Platform.runLater(() -> {
                // get session
                GasTariffSession session = GasTariffDetailController.this.getSession();
                
                // remove object (modify the session and mark dirty)
                session.getModelObject().getRatePlanAssignments().remove(getItem().getAssignmentKey());
                session.markDirty("rate plan removed from tariff");
                
                // re-load the ui
                GasTariffDetailController.this.loadData(session.getModelObject());
            }));

            MenuItem openRatePlan = new MenuItem("Open Rate Plan");
            openRatePlan.setOnAction(evt -> module.loadGasRatePlan(getItem().getRatePlan()));

            getMenuItems().setAll(openRatePlan, removeItem);

            // Refreshes the texts each time a new entry is set; the subtitle shows the region's
            // area name followed by its ldz in parentheses.
            itemProperty().addListener((Observable it) -> {
                GasRatePlanEntry ratePlanEntry = getItem();
                setSuperTitle(ratePlanEntry.getPaymentMethod().getLabel());
                setTitle(ratePlanEntry.getRatePlan().getName());
                setSubtitle(ratePlanEntry.getRegion().getAreaName() + " (" + ratePlanEntry.getRegion().getLdz() + ")");

            });


        }
    }
}
