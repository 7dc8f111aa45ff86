/*
 * Backs a JavaFX dialog for creating or editing one price factor. It holds every edited field as
 * an observable property and leaves the layout to PriceFactorDialogPaneSkin, which binds its
 * inputs to these properties. save() then copies name, type, requirement, domain, mode and value
 * type into the PriceFactor held in priceFactor, choosing the value object from the selected
 * type's FactorValueType. The caller must set priceFactor and priceFactorType before calling
 * save(). editTimeBlocks opens a nested time-block editor through the injected CrmShell and hands
 * the result back through a callback.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Inject;

import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorType;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactorDomain;
import uk.co.pelmedor.crm.product.management.model.PriceFactorMode;
import uk.co.pelmedor.crm.product.management.model.PriceFactorRequirement;
import uk.co.pelmedor.crm.product.management.model.PriceFactorType;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.YearlyCharge;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.skin.PriceFactorDialogPaneSkin;

public class PriceFactorDialogPane<S extends PriceFactor<T>, T extends PriceFactorType> extends Control {

    /**
     * Field initializers have already created every property when this body runs, so
     * setDistributionNetworkCharge has a property to write into. The yearly and transmission
     * charges get default objects in their initializers, but the distribution charge starts here
     * as a new instance with the TOU regime.
     */
    public PriceFactorDialogPane() {
        getStyleClass().addAll("price-factor-dialog");

        DistributionNetworkCharge charge = new DistributionNetworkCharge();
        charge.setRegime(DistributionNetworkCharge.Regime.TOU);
        setDistributionNetworkCharge(charge);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new PriceFactorDialogPaneSkin<>(this);
    }

    /**
     * Filled by injection after construction. editTimeBlocks dereferences it, so that method fails
     * on an instance that was not injected.
     */
    @Inject
    private CrmShell shell;

    /**
     * True by default; the value is only stored here, and save() does not read it.
     */
    private final BooleanProperty newPriceFactor = new SimpleBooleanProperty(this, "newPriceFactor", true);

    public boolean isNewPriceFactor() {
        return this.newPriceFactor.get();
    }

    public BooleanProperty newPriceFactorProperty() {
        return this.newPriceFactor;
    }

    public void setNewPriceFactor(boolean newPriceFactor) {
        this.newPriceFactor.set(newPriceFactor);
    }

    /**
     * Opens a time-block editor on a new TimeBlocksView whose own list is filled with the given
     * blocks by setAll, so editing never touches the caller's list. The dialog's valid state
     * follows the view's through a binding. onSuccess receives the view's block list only when the
     * dialog closes with OK; any other button ends the edit with no callback.
     */
    public void editTimeBlocks(List<TimeBlock> blocks,
                               Consumer<List<TimeBlock>> onSuccess) {
        var view = new TimeBlocksView();
        view.getBlocks().setAll(blocks);
        var dialog = shell.showNode(DialogPane.Type.INPUT, "Edit Time Blocks", view);
        dialog.validProperty().bind(view.validProperty());
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                onSuccess.accept(view.getBlocks());
            }
        });
    }

    // ===== VALID =====

    private final BooleanProperty valid = new SimpleBooleanProperty(this, "valid", true);

    public boolean isValid() {
        return this.valid.get();
    }

    public boolean isInvalid() {
        return !this.isValid();
    }

    public BooleanProperty validProperty() {
        return this.valid;
    }

    /**
     * Picks the object saved as the factor value from the selected type's FactorValueType. The six
     * plain numeric kinds (kWh, per day, per kW, per kWh, per therm and percentage) all share the
     * single amount property, each of the three charge kinds returns its own object, and any other
     * value type yields null. For example, an AMOUNT_PER_THERM type with amount 3.5 returns 3.5,
     * while a YEARLY_CHARGE type returns the current YearlyCharge and ignores the amount. A null
     * priceFactorType or FactorValueType throws NullPointerException.
     */
    private Object getFactorValue() {
        var priceFactorType = getPriceFactorType();
        var factorValueType = priceFactorType.getFactorValueType();

        return switch (factorValueType) {
            case KWH,
                    AMOUNT_PER_DAY,
                    AMOUNT_PER_KW,
                    AMOUNT_PER_KWH,
                    AMOUNT_PER_THERM,
                    PERCENTAGE -> getAmount();
            case YEARLY_CHARGE -> getYearlyCharge();
            case DISTRIBUTION_NETWORK_CHARGE -> getDistributionNetworkCharge();
            case TRANSMISSION_NETWORK_CHARGE -> getTransmissionNetworkCharge();
            default -> null;
        };
    }

    /**
     * Starts with a new YearlyCharge, so getFactorValue returns a non-null object for
     * YEARLY_CHARGE unless null is set explicitly.
     */
    private final ObjectProperty<YearlyCharge> yearlyCharge =
            new SimpleObjectProperty<>(this, "yearlyCharge", new YearlyCharge());

    public YearlyCharge getYearlyCharge() {
        return this.yearlyCharge.get();
    }

    public ObjectProperty<YearlyCharge> yearlyChargeProperty() {
        return this.yearlyCharge;
    }

    public void setYearlyCharge(YearlyCharge yearlyCharge) {
        this.yearlyCharge.set(yearlyCharge);
    }

    /**
     * Starts with a new TransmissionNetworkCharge, so the TRANSMISSION_NETWORK_CHARGE branch of
     * getFactorValue has an object unless null is set explicitly.
     */
    private final ObjectProperty<TransmissionNetworkCharge> transmissionNetworkCharge =
            new SimpleObjectProperty<>(this, "transmissionNetworkCharge", new TransmissionNetworkCharge());

    public TransmissionNetworkCharge getTransmissionNetworkCharge() {
        return this.transmissionNetworkCharge.get();
    }

    public ObjectProperty<TransmissionNetworkCharge> transmissionNetworkChargeProperty() {
        return this.transmissionNetworkCharge;
    }

    public void setTransmissionNetworkCharge(TransmissionNetworkCharge transmissionNetworkCharge) {
        this.transmissionNetworkCharge.set(transmissionNetworkCharge);
    }

    /**
     * No initial value here; the constructor supplies the TOU-regime default.
     */
    private final ObjectProperty<DistributionNetworkCharge> distributionNetworkCharge =
            new SimpleObjectProperty<>(this, "distributionNetworkCharge");

    public DistributionNetworkCharge getDistributionNetworkCharge() {
        return this.distributionNetworkCharge.get();
    }

    public ObjectProperty<DistributionNetworkCharge> distributionNetworkChargeProperty() {
        return this.distributionNetworkCharge;
    }

    public void setDistributionNetworkCharge(DistributionNetworkCharge distributionNetworkCharge) {
        this.distributionNetworkCharge.set(distributionNetworkCharge);
    }

    // ===== Factor Name =====

    private final StringProperty factorName =
            new SimpleStringProperty(this, "factorName", "");

    public String getFactorName() {
        return this.factorName.get();
    }

    public StringProperty factorNameProperty() {
        return this.factorName;
    }

    public void setFactorName(String factorName) {
        this.factorName.set(factorName);
    }

    // ===== Amount =====

    private final ObjectProperty<Double> amount =
            new SimpleObjectProperty<>(this, "amount");

    /**
     * A boxed Double, so an empty amount is null, and that null is what save() stores as the
     * factor value for every numeric value type.
     */
    public Double getAmount() {
        return this.amount.get();
    }

    public ObjectProperty<Double> amountProperty() {
        return this.amount;
    }

    public void setAmount(Double amount) {
        this.amount.set(amount);
    }

    // ===== Price factors =====

    private final ListProperty<T> priceFactorTypes =
            new SimpleListProperty<>(this, "priceFactors", FXCollections.observableArrayList());

    /**
     * Starts as an empty observable list. setPriceFactorTypes replaces the whole list rather than
     * its contents, and listeners on priceFactorTypesProperty see that swap.
     */
    public ObservableList<T> getPriceFactorTypes() {
        return this.priceFactorTypes.get();
    }

    public ListProperty<T> priceFactorTypesProperty() {
        return this.priceFactorTypes;
    }

    public void setPriceFactorTypes(ObservableList<T> priceFactorTypes) {
        this.priceFactorTypes.set(priceFactorTypes);
    }

    // ===== PriceFactor Domain =====

    private final ObjectProperty<PriceFactorDomain> priceFactorDomain =
            new SimpleObjectProperty<>(this, "priceFactorDomain", PriceFactorDomain.UNIT_RATE);

    /**
     * Defaults to UNIT_RATE and is copied unchanged onto the price factor by save().
     */
    public PriceFactorDomain getPriceFactorDomain() {
        return this.priceFactorDomain.get();
    }

    public ObjectProperty<PriceFactorDomain> priceFactorDomainProperty() {
        return this.priceFactorDomain;
    }

    public void setPriceFactorDomain(PriceFactorDomain priceFactorDomain) {
        this.priceFactorDomain.set(priceFactorDomain);
    }

    // ===== PriceFactor Mode =====

    private final ObjectProperty<PriceFactorMode> priceFactorMode =
            new SimpleObjectProperty<>(this, "priceFactorMode", PriceFactorMode.OVERRIDE);

    /**
     * Defaults to OVERRIDE. RESOLVE_ON_REGIONAL_PRICES makes save() replace the two electricity
     * network-charge values with their DUMMY objects.
     */
    public PriceFactorMode getPriceFactorMode() {
        return this.priceFactorMode.get();
    }

    public ObjectProperty<PriceFactorMode> priceFactorModeProperty() {
        return this.priceFactorMode;
    }

    public void setPriceFactorMode(PriceFactorMode priceFactorMode) {
        this.priceFactorMode.set(priceFactorMode);
    }

    // ===== PriceFactor Requirement =====

    private final ObjectProperty<PriceFactorRequirement> priceFactorRequirement =
            new SimpleObjectProperty<>(this, "priceFactorRequirement", PriceFactorRequirement.STANDARD);

    /**
     * Defaults to STANDARD and is copied unchanged onto the price factor by save().
     */
    public PriceFactorRequirement getPriceFactorRequirement() {
        return this.priceFactorRequirement.get();
    }

    public ObjectProperty<PriceFactorRequirement> priceFactorRequirementProperty() {
        return this.priceFactorRequirement;
    }

    public void setPriceFactorRequirement(PriceFactorRequirement priceFactorRequirement) {
        this.priceFactorRequirement.set(priceFactorRequirement);
    }

    // ===== PriceFactor type =====

    private final ObjectProperty<T> priceFactorType =
            new SimpleObjectProperty<>(this, "priceFactorType");

    /**
     * Null until a type is chosen, and both save() and getFactorValue need a value here.
     */
    public T getPriceFactorType() {
        return this.priceFactorType.get();
    }

    public ObjectProperty<T> priceFactorTypeProperty() {
        return this.priceFactorType;
    }

    public void setPriceFactorType(T priceFactorType) {
        this.priceFactorType.set(priceFactorType);
    }

    // ===== PriceFactor =====

    private final ObjectProperty<S> priceFactor =
            new SimpleObjectProperty<>(this, "priceFactor");

    /**
     * The instance that save() mutates in place. This class never replaces it, so a caller holding
     * the same reference sees the saved fields.
     */
    public S getPriceFactor() {
        return this.priceFactor.get();
    }

    public ObjectProperty<S> priceFactorProperty() {
        return this.priceFactor;
    }

    public void setPriceFactor(S priceFactor) {
        this.priceFactor.set(priceFactor);
    }

    /**
     * Copies the dialog state into the existing priceFactor without validating anything and
     * without consulting the valid property. The generic factor value is written first; in
     * RESOLVE_ON_REGIONAL_PRICES mode it is then overwritten for the two electricity
     * network-charge types, so this order matters.
     */
    public final void save() {
        var priceFactor = getPriceFactor();
        var priceFactorType = getPriceFactorType();
        var priceFactorMode = getPriceFactorMode();

        // Trims surrounding whitespace, so a name entered as " Standing charge " is stored as
        // "Standing charge"; a null name throws here.
        priceFactor.setName(getFactorName().trim());
        priceFactor.setFactorType(priceFactorType);
        priceFactor.setFactorRequirement(getPriceFactorRequirement());
        priceFactor.setPriceFactorDomain(getPriceFactorDomain());
        priceFactor.setFactorValueType(priceFactorType.getFactorValueType());
        priceFactor.setFactorValue(getFactorValue());
        priceFactor.setPriceFactorMode(priceFactorMode);

        // Example: mode RESOLVE_ON_REGIONAL_PRICES with
        // ElectricityPriceFactorType.DISTRIBUTION_NETWORK_CHARGE stores
        // DistributionNetworkCharge.DUMMY, whatever was edited in the distribution charge
        // property. The same mode with any other type keeps the value from getFactorValue, and
        // other modes skip this block.
        if (PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode)) {
            if (priceFactorType.equals(ElectricityPriceFactorType.DISTRIBUTION_NETWORK_CHARGE)) {
                priceFactor.setFactorValue(DistributionNetworkCharge.DUMMY);
            } else if (priceFactorType.equals(ElectricityPriceFactorType.TRANSMISSION_NETWORK_CHARGE)) {
                priceFactor.setFactorValue(TransmissionNetworkCharge.DUMMY);
            }
        }
    }

}
