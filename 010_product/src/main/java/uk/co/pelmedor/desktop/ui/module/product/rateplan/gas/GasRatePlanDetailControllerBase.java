/*
 * Base controller for the detail screen of a gas rate plan. initialize wires the add, clear, edit
 * and remove actions of the global price factor view to confirmations, dialogs and abstract hooks
 * that subclasses implement. It also binds that view's list to globalPriceFactors and hides the
 * view while the pricing strategy mode is MANUAL. The same mode toggles a border style class on
 * the title pane. Each new session's audit entries are bound to the audit log view, and loadData
 * fills those entries from the gas rate plan history. Edits and removals of price factors mark the
 * session dirty and refresh the price factor view.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.product.management.client.PriceFactorsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.GasPriceFactorDialogPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.GasPriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.PriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanTitlePane;

/**
 * T is the rate plan model and S the session that holds it. Subclasses supply how price factors
 * are added, cleared and removed.
 */
@Singleton
public abstract class GasRatePlanDetailControllerBase<T extends RatePlanLite, S extends Session<T, ?>> extends SessionController<T, S> {

    @FXML
    protected GasPriceFactorsView globalPriceFactorsView;

    @FXML
    protected SectionPane auditTrailSectionPane;

    @FXML
    protected AdditionalFieldsView additionalFieldsView;

    @FXML
    protected AuditLogView auditLogView;

    @FXML
    protected RatePlanTitlePane titlePane;

    @Inject
    protected RatePlansService ratePlansService;

    @Inject
    protected PriceFactorsService priceFactorsService;

    @Inject
    protected Provider<GasPriceFactorDialogPane> gasPriceFactorDialogProvider;

    @Inject
    private AuditTrailServices auditTrailServices;

    /**
     * Only subclasses can set this, through the protected setter. This class only exposes it for
     * reading.
     */
    private final ObjectProperty<PropertyType> propertyType = new SimpleObjectProperty<>(this, "propertyType");

    /**
     * Drives the visibility of the global price factor view and the title pane styling. While the
     * value is null the view stays visible, because null is not equal to MANUAL.
     */
    private final ObjectProperty<PricingStrategyMode> pricingStrategyMode = new SimpleObjectProperty<>(this, "pricingStrategyMode");

    /**
     * Wraps its own observable list from the start, so the bound view always has a list, even
     * before setGlobalPriceFactors is called.
     */
    private final ListProperty<GasPriceFactor> globalPriceFactors = new SimpleListProperty<>(FXCollections.observableArrayList());

    public void initialize(URL location, ResourceBundle resources) {
        globalPriceFactorsView.setTitle("GLOBAL PRICE FACTORS");

        globalPriceFactorsView.setOnAddPriceFactor(() -> onAddPriceFactorToRatePlan());
        globalPriceFactorsView.setOnAddPriceFactorPack(() -> onAddPriceFactorPackToRatePlan());
        // Both YES and OK count as consent, so the check works whichever of the two buttons the
        // confirmation shows. Any other button leaves the list untouched.
        globalPriceFactorsView.setOnClearPriceFactors(() -> shell.showConfirmation("Clear Price Factors", "Are you sure you want to remove ALL price factors?").onClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                onClearPriceFactorsFromRatePlan();
            }
        }));

        globalPriceFactorsView.setOnEditPriceFactor((priceFactorView, priceFactor) -> onEditPriceFactor(priceFactorView, priceFactor));
        // The remover passed on is the subclass hook, so the shared confirmation step decides
        // whether it runs and the subclass decides where the factor is removed from.
        globalPriceFactorsView.setOnRemovePriceFactor((priceFactorView, priceFactor) -> onRemovePriceFactor(priceFactorView, priceFactor, pf -> onRemovePriceFactorFromRatePlan((PriceFactor) pf)));
        // A factor counts as removable only while it is in the global list. A factor that is shown
        // but not in that list cannot be removed here.
        globalPriceFactorsView.setRemovableCallback(priceFactor -> getGlobalPriceFactors().contains((GasPriceFactor) priceFactor));

        globalPriceFactorsView.priceFactorsProperty().bind(globalPriceFactorsProperty());
        globalPriceFactorsView.visibleProperty().bind(pricingStrategyMode.isNotEqualTo(PricingStrategyMode.MANUAL));
        globalPriceFactorsView.managedProperty().bind(pricingStrategyMode.isNotEqualTo(PricingStrategyMode.MANUAL));
        // The audit section opens by itself whenever the log has at least one entry and collapses
        // when it is empty.
        auditTrailSectionPane.expandedProperty().bind(auditLogView.itemsProperty().emptyProperty().not());

        pricingStrategyModeProperty().addListener((InvalidationListener) it -> updateTitlePaneStyling());
        // The listener only fires on later changes, so this call applies the styling for the mode
        // already set.
        updateTitlePaneStyling();
    }

    /**
     * The no-border class is present only for MANUAL. Any other mode, and null, removes it.
     */
    private void updateTitlePaneStyling() {
        boolean condition = getPricingStrategyMode() != null && getPricingStrategyMode().equals(PricingStrategyMode.MANUAL);
        UIUtil.toggleClassOnCondition(titlePane, "no-border", condition);
    }

    public PricingStrategyMode getPricingStrategyMode() {
        return pricingStrategyMode.get();
    }

    public ObjectProperty<PricingStrategyMode> pricingStrategyModeProperty() {
        return pricingStrategyMode;
    }

    public void setPricingStrategyMode(PricingStrategyMode pricingStrategyMode) {
        this.pricingStrategyMode.set(pricingStrategyMode);
    }

    protected void validate() {
    }

    /**
     * Only the audit trail is loaded here. Any other data a subclass needs must be loaded by its
     * own override.
     */
    @Override
    protected void loadData(T modelObject) {
        loadAuditTrail();
    }

    /**
     * The old binding is dropped first. This matters when the new session is null: without it, the
     * log would keep following the old session's entries.
     */
    @Override
    protected void updateSession(S oldSession, S newSession) {
        if (oldSession != null) {
            auditLogView.itemsProperty().unbind();
        }

        if (newSession != null) {
            auditLogView.itemsProperty().bind(newSession.auditEntriesProperty());
        }
    }

    /**
     * The session is captured before the call, so the results go to the session that asked for
     * them even if another session is selected before the reply arrives. Each history update
     * becomes an AuditEntry carrying its time, user and action. setAll replaces the previous
     * entries rather than appending to them.
     */
    protected void loadAuditTrail() {
        S session = getSession();
        shell.execute(
                        ServiceInvocation.create("Loading gas rate plan audit log ...", () -> auditTrailServices.getGasRatePlanHistory(session.getModelObject().getId()).execute()).onSuccess(entityStatusUpdates -> session.getAuditEntries().setAll(entityStatusUpdates.stream().map(update -> {
                            AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
                            entry.setTime(update.getTime());
                            entry.setUser(update.getUser());
                            entry.setAction(update.getAction());
                            return entry;
                        }).collect(Collectors.toList())))
                );
    }

    public PropertyType getPropertyType() {
        return propertyType.get();
    }

    protected void setPropertyType(PropertyType type) {
        propertyType.set(type);
    }

    /**
     * Both checks answer false here. A subclass must override them to classify any factor.
     */
    protected boolean isGlobalPriceFactor(GasPriceFactor priceFactor) {
        return false;
    }

    protected boolean isRegionPriceFactor(GasPriceFactor priceFactor) {
        return false;
    }

    public final ListProperty<GasPriceFactor> globalPriceFactorsProperty() {
        return globalPriceFactors;
    }

    /**
     * Replaces the wrapped list. The view bound to this property then follows the new list.
     */
    public final void setGlobalPriceFactors(ObservableList<GasPriceFactor> globalPriceFactors) {
        this.globalPriceFactors.set(globalPriceFactors);
    }

    public final ObservableList<GasPriceFactor> getGlobalPriceFactors() {
        return globalPriceFactors;
    }

    /**
     * Each edit gets a fresh dialog pane from the provider, marked as not new before the factor is
     * handed to it. OK stays disabled while the pane is invalid. Only OK saves the pane, marks the
     * session dirty and refreshes the view; any other close discards the dialog without changes.
     */
    private void onEditPriceFactor(PriceFactorsView<GasPriceFactor> priceFactorView, GasPriceFactor priceFactor) {
        GasPriceFactorDialogPane gasPriceFactorDialogPane = gasPriceFactorDialogProvider.get();
        gasPriceFactorDialogPane.setNewPriceFactor(false);
        gasPriceFactorDialogPane.setPriceFactor(priceFactor);

        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Edit Price Factor", gasPriceFactorDialogPane);
        dialog.validProperty().bind(gasPriceFactorDialogPane.validProperty());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                gasPriceFactorDialogPane.save();

                getSession().markDirty("price factor edited");
                priceFactorView.refresh();
            }
        });
    }

    /**
     * Runs only after the user confirms, and then in this order: remove the factor, mark the
     * session dirty, refresh the view. Declining leaves the factor, the dirty state and the view
     * unchanged.
     */
    protected void onRemovePriceFactor(PriceFactorsView<GasPriceFactor> priceFactorView, GasPriceFactor priceFactor, Consumer<GasPriceFactor> remover) {
        shell.showConfirmation("Delete Price Factor", "Are you sure you want to delete this price factor from the rate plan?").onClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                remover.accept(priceFactor);
                getSession().markDirty("price factor removed");
                priceFactorView.refresh();
            }
        });
    }

    /**
     * These four hooks are reached only through the callbacks that initialize registers on the
     * global price factor view.
     */
    protected abstract void onClearPriceFactorsFromRatePlan();

    protected abstract void onAddPriceFactorPackToRatePlan();

    protected abstract void onAddPriceFactorToRatePlan();

    protected abstract void onRemovePriceFactorFromRatePlan(PriceFactor priceFactor);

}
