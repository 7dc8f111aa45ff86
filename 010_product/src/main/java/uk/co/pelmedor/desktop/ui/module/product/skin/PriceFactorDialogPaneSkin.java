/*
 * Runs a JavaFX form for creating or viewing a price factor, as the skin of a generic price factor
 * dialog pane. Field edits flow into the dialog's properties and charge objects through bindings
 * and listeners, and listeners on those properties push loaded values back into the fields.
 * updateView rebuilds the grid whenever the factor type or mode changes. It shows editors for a
 * new factor and read-only labels otherwise, then adds value rows that depend on the type's
 * FactorValueType. A ValidatorFX validator drives the dialog's valid flag, while a separate label
 * reports gaps or overlaps in distribution time bands.
 */
package uk.co.pelmedor.desktop.ui.module.product.skin;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.time.LocalTime;
import java.time.Year;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import net.synedra.validatorfx.Validator;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks;
import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorType;
import uk.co.pelmedor.crm.product.management.model.FactorValueType;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactorDomain;
import uk.co.pelmedor.crm.product.management.model.PriceFactorMode;
import uk.co.pelmedor.crm.product.management.model.PriceFactorRequirement;
import uk.co.pelmedor.crm.product.management.model.PriceFactorType;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.YearlyCharge;
import uk.co.pelmedor.desktop.crmshell.fields.PenceNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.PercentageNumberTextField;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.PriceFactorDialogPane;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * S is the price factor being edited and T is its type; typeBox holds values of T, and the grid
 * layout is rebuilt from the fields below rather than recreated.
 */
public class PriceFactorDialogPaneSkin<S extends PriceFactor<T>, T extends PriceFactorType> extends SkinBase<PriceFactorDialogPane<S, T>> {

    private final Label nameLabel = new Label("Name:");
    private final Label typeLabel = new Label("Type:");
    private final Label requirementLabel = new Label("Requirement:");
    private final Label domainLabel = new Label("Domain:");
    /**
     * Its text reads "Mode:" and it is placed only in the read-only layout; a new factor shows the
     * checkbox without a row label.
     */
    private final Label resolveOnRegionsLabel = new Label("Mode:");

    private final TextField nameTextField = new TextField();
    private final ComboBox<T> typeBox = new ComboBox<>();

    /**
     * These read-only labels take the place of the name, type and requirement editors when the
     * dialog shows an existing factor, and are filled by updatePriceFactor.
     */
    private final Label nameField = new Label();
    private final Label typeField = new Label();
    private final Label requirementField = new Label();
    private final Label domainField = new Label();
    private final Label resolveOnRegionsField = new Label();

    private final ComboBox<PriceFactorRequirement> requirementBox = new ComboBox<>();
    private final CheckBox resolveOnRegionsCheckBox = new CheckBox("Resolve on Regions");

    /**
     * Shared by the amount-per-day, per-kW, per-kWh, per-therm and kWh value types; the percentage
     * type builds its own field on each rebuild instead.
     */
    private final PenceNumberTextField amountField = new PenceNumberTextField();

    private final PenceNumberTextField transmissionRedField = new PenceNumberTextField();
    private final PenceNumberTextField transmissionGreenField = new PenceNumberTextField();

    private final PenceNumberTextField distributionNetworkChargeRedField = new PenceNumberTextField();
    private final PenceNumberTextField distributionNetworkChargeAmberField = new PenceNumberTextField();
    private final PenceNumberTextField distributionNetworkChargeGreenField = new PenceNumberTextField();

    /**
     * Holds ten consecutive years starting with the current one and, together with yearValueBox,
     * edits the dialog's YearlyCharge.
     */
    private final ComboBox<Year> yearBox = new ComboBox<>();
    private final PenceNumberTextField yearValueBox = new PenceNumberTextField();

    /**
     * Only the four field checks in the constructor are registered here; time-band coverage is
     * reported through validationLabel and does not take part in this validator.
     */
    private final Validator validator = new Validator();

    private final GridPane gridPane = new GridPane();

    /**
     * Each shows one line per time block of its distribution band, built by createTimeBlocksText,
     * and sits in column 2 next to the band's value.
     */
    private final Label redUnitTimeBlocksLabel = new Label();
    private final Label amberUnitTimeBlocksLabel = new Label();
    private final Label greenUnitTimeBlocksLabel = new Label();
    /**
     * Holds at most one time-band message at a time, set by validateFullDayCoverage.
     */
    private final Label validationLabel = new Label();

    private final Separator separator = new Separator(Orientation.HORIZONTAL);

    /**
     * Formats the start and end of each band time block for the time block labels.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatters.Time.SHORT_FORMATTER;

    public PriceFactorDialogPaneSkin(PriceFactorDialogPane<S, T> dialog) {
        super(dialog);

        separator.getStyleClass().add("dashed-separator");

        validationLabel.getStyleClass().add("validation-label");
        validationLabel.setMaxWidth(Double.MAX_VALUE);
        // Visibility and layout space both follow the text, so a null or empty message leaves no
        // gap under the distribution rows.
        validationLabel.visibleProperty().bind(validationLabel.textProperty().isNotEmpty());
        validationLabel.managedProperty().bind(validationLabel.textProperty().isNotEmpty());

        redUnitTimeBlocksLabel.getStyleClass().add("time-blocks-label");
        amberUnitTimeBlocksLabel.getStyleClass().add("time-blocks-label");
        greenUnitTimeBlocksLabel.getStyleClass().add("time-blocks-label");

        redUnitTimeBlocksLabel.setWrapText(true);
        amberUnitTimeBlocksLabel.setWrapText(true);
        greenUnitTimeBlocksLabel.setWrapText(true);

        // The dialog is valid exactly when none of the name, type, requirement or mode checks
        // reports an error.
        dialog.validProperty().bind(validator.containsErrorsProperty().not());

        validator.createCheck()
                .dependsOn("name", nameTextField.textProperty())
                .immediateClear()
                .decorates(nameTextField)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    // A name of only spaces, such as "   ", trims to empty and counts as missing.
                    String name = ctx.get("name");
                    if (name == null || name.trim().isEmpty()) {
                        ctx.error("Name is required");
                    }
                });

        validator.createCheck()
                .dependsOn("type", typeBox.valueProperty())
                .immediateClear()
                .decorates(typeBox)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    if (ctx.get("type") == null) {
                        ctx.error("Type is required");
                    }
                });

        validator.createCheck()
                .dependsOn("requirement", requirementBox.valueProperty())
                .immediateClear()
                .decorates(requirementBox)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    if (ctx.get("requirement") == null) {
                        ctx.error("Requirement is required");
                    }
                });

        validator.createCheck()
                .dependsOn("resolveOnRegions", resolveOnRegionsCheckBox.selectedProperty())
                .immediateClear()
                .decorates(resolveOnRegionsCheckBox)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    // An unticked box is valid. It stands for explicit network charge values, or
                    // for a factor type where the box is hidden, because an unmanaged control is
                    // still checked by the validator.
                    Boolean value = ctx.get("resolveOnRegions");
                    if (value == null) {
                        ctx.error("Mode is required");
                    }
                });

        // Two-way, so typing updates the dialog's amount and a loaded amount from
        // updatePriceFactor shows up in the field.
        amountField.valueProperty().bindBidirectional(dialog.amountProperty());

        // Ten entries: the current year and the nine after it, so a year from a loaded charge
        // outside this range is not in the list.
        for (int i = 0; i < 10; i++) {
            yearBox.getItems().add(Year.of(ZonedDateTime.now().getYear() + i));
        }

        // Both listeners change the dialog's current YearlyCharge object in place rather than
        // setting a new one; the charge follows each text change of the value box, not only
        // completed values.
        yearBox.valueProperty().addListener(it -> dialog.getYearlyCharge().setYear(yearBox.getValue().getValue()));
        yearValueBox.textProperty().addListener(it -> dialog.getYearlyCharge().setCharge(yearValueBox.getValue()));

        transmissionRedField.getStyleClass().add("red");
        transmissionGreenField.getStyleClass().add("green");

        // Red maps to the non-half-hourly per-kWh tariff and green to the half-hourly per-kW
        // tariff of the current transmission charge, updated in place on every value change.
        transmissionRedField.valueProperty().addListener(it -> dialog.getTransmissionNetworkCharge().setDemandNonHalfHourlyTariffPerKwh(transmissionRedField.getValue()));
        transmissionGreenField.valueProperty().addListener(it -> dialog.getTransmissionNetworkCharge().setDemandHalfHourlyTariffPerKw(transmissionGreenField.getValue()));

        distributionNetworkChargeRedField.getStyleClass().add("red");
        distributionNetworkChargeAmberField.getStyleClass().add("amber");
        distributionNetworkChargeGreenField.getStyleClass().add("green");

        // Red, amber and green map to the red-black, amber-yellow and green unit charges of the
        // current distribution charge, changed in place.
        distributionNetworkChargeRedField.valueProperty().addListener(it -> dialog.getDistributionNetworkCharge().setRedBlackUnitChargePerKwh(distributionNetworkChargeRedField.getValue()));
        distributionNetworkChargeAmberField.valueProperty().addListener(it -> dialog.getDistributionNetworkCharge().setAmberYellowUnitChargePerKwh(distributionNetworkChargeAmberField.getValue()));
        distributionNetworkChargeGreenField.valueProperty().addListener(it -> dialog.getDistributionNetworkCharge().setGreenUnitChargePerKwh(distributionNetworkChargeGreenField.getValue()));

        nameTextField.textProperty().bindBidirectional(dialog.factorNameProperty());
        nameTextField.setMaxWidth(Double.MAX_VALUE);
        typeBox.valueProperty().bindBidirectional(dialog.priceFactorTypeProperty());
        // The type list comes from the dialog, and the converter shows each type's label, with an
        // empty string for no selection.
        typeBox.itemsProperty().bind(dialog.priceFactorTypesProperty());
        typeBox.setMaxWidth(Double.MAX_VALUE);
        typeBox.setConverter(new SimpleStringConverter<>(PriceFactorType::getLabel, ""));

        requirementBox.valueProperty().bindBidirectional(dialog.priceFactorRequirementProperty());
        // Every requirement constant is offered; EnumStringConverter supplies the display text.
        requirementBox.getItems().setAll(PriceFactorRequirement.values());
        requirementBox.setMaxWidth(Double.MAX_VALUE);
        requirementBox.setConverter(new EnumStringConverter<>());

        // The checkbox is shown only for the distribution and transmission network charge types
        // and is recomputed whenever the selected type changes.
        BooleanBinding showCheckBoxBinding = Bindings.createBooleanBinding(() -> {
            if (ElectricityPriceFactorType.DISTRIBUTION_NETWORK_CHARGE.equals(dialog.getPriceFactorType())) {
                return true;
            }
            return ElectricityPriceFactorType.TRANSMISSION_NETWORK_CHARGE.equals(dialog.getPriceFactorType());
        }, dialog.priceFactorTypeProperty());

        resolveOnRegionsCheckBox.visibleProperty().bind(showCheckBoxBinding);
        resolveOnRegionsCheckBox.managedProperty().bind(showCheckBoxBinding);
        // Ticking sets the mode to RESOLVE_ON_REGIONAL_PRICES and unticking clears it to null, so
        // any other mode survives only while the box stays unticked.
        resolveOnRegionsCheckBox.selectedProperty().addListener(it -> {
            if (resolveOnRegionsCheckBox.isSelected()) {
                dialog.setPriceFactorMode(PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES);
            } else {
                dialog.setPriceFactorMode(null);
            }
        });
        // Syncs the box with the dialog's current mode once; later mode changes are followed
        // through the listener registered further down.
        updateResolveOnRegionsCheckBox();
        resolveOnRegionsCheckBox.setMaxWidth(Double.MAX_VALUE);

        domainField.setMaxWidth(Double.MAX_VALUE);
        domainField.getStyleClass().add("read-only-field");
        nameField.getStyleClass().add("read-only-field");
        typeField.getStyleClass().add("read-only-field");
        requirementField.getStyleClass().add("read-only-field");
        resolveOnRegionsField.getStyleClass().add("read-only-field");

        GridPane.setFillWidth(nameTextField, true);
        GridPane.setFillWidth(typeBox, true);
        GridPane.setFillWidth(requirementBox, true);
        GridPane.setFillWidth(resolveOnRegionsCheckBox, true);
        GridPane.setFillWidth(domainField, true);
        GridPane.setFillWidth(separator, true);
        GridPane.setFillWidth(validationLabel, true);

        // Editors span columns 1 to 3 so they line up with the wider distribution rows, while the
        // validation label spans all four columns.
        GridPane.setColumnSpan(nameTextField, 3);
        GridPane.setColumnSpan(typeBox, 3);
        GridPane.setColumnSpan(requirementBox, 3);
        GridPane.setColumnSpan(resolveOnRegionsCheckBox, 3);
        GridPane.setColumnSpan(domainField, 3);

        GridPane.setColumnSpan(separator, 4);
        GridPane.setColumnSpan(validationLabel, 4);

        GridPane.setHgrow(nameTextField, Priority.ALWAYS);
        GridPane.setHgrow(typeBox, Priority.ALWAYS);
        GridPane.setHgrow(requirementBox, Priority.ALWAYS);
        GridPane.setHgrow(resolveOnRegionsCheckBox, Priority.ALWAYS);
        GridPane.setHgrow(domainField, Priority.ALWAYS);
        GridPane.setHgrow(separator, Priority.ALWAYS);
        GridPane.setHgrow(validationLabel, Priority.ALWAYS);

        // Loading a new factor copies its name, requirement, domain, value and mode into the
        // dialog and the read-only labels.
        dialog.priceFactorProperty().addListener(it -> updatePriceFactor());
        // A type change sets the domain from the new type and rechecks the time bands, since that
        // check only applies to the distribution charge type.
        dialog.priceFactorTypeProperty().addListener(it -> {
            updateDomainField();
            validateFullDayCoverage();
        });
        // Replacing a charge or yearly object refreshes its fields; changes made in place by the
        // field listeners do not go through these.
        dialog.transmissionNetworkChargeProperty().addListener(it -> updateTransmissionChargeUI());
        dialog.distributionNetworkChargeProperty().addListener(it -> updateDistributionChargeUI());
        dialog.yearlyChargeProperty().addListener(it -> updateYearlyChargeUI());
        // A mode change ticks or unticks the checkbox; when the box state really flips, its own
        // listener writes the mode again, which ends the cycle because the value then matches.
        dialog.priceFactorModeProperty().addListener(it -> updateResolveOnRegionsCheckBox());

        // Initial pass over values already set on the dialog; the listeners above are in place
        // first, so a loaded mode or charge also refreshes the checkbox and band labels.
        updatePriceFactor();
        updateTransmissionChargeUI();
        updateDistributionChargeUI();
        updateYearlyChargeUI();

        // Column 0 holds row labels and column 1 the growing value controls; columns 2 and 3 hold
        // the distribution time block text and edit buttons at their preferred widths.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setMinWidth(Region.USE_PREF_SIZE);
        col1.setHgrow(Priority.NEVER);

        ColumnConstraints col2 = new ColumnConstraints();
        col2.setHgrow(Priority.ALWAYS);

        ColumnConstraints col3 = new ColumnConstraints();
        col3.setMinWidth(Region.USE_PREF_SIZE);
        col3.setHgrow(Priority.NEVER);

        ColumnConstraints col4 = new ColumnConstraints();
        col4.setMinWidth(Region.USE_PREF_SIZE);
        col4.setHgrow(Priority.NEVER);

        gridPane.getColumnConstraints().setAll(col1, col2, col3, col4);

        gridPane.getStyleClass().add("form-view");
        getChildren().add(gridPane);

        // These are registered after the listeners at the top of the constructor, so a type change
        // updates the domain before the grid is rebuilt.
        dialog.priceFactorTypeProperty().addListener(it -> updateView());
        dialog.priceFactorModeProperty().addListener(it -> updateView());
        // Time band messages are rechecked when the distribution charge object is replaced or the
        // regional checkbox is toggled.
        dialog.distributionNetworkChargeProperty().addListener(it -> validateFullDayCoverage());
        resolveOnRegionsCheckBox.selectedProperty().addListener(it -> validateFullDayCoverage());

        // Builds the first layout only after all fields have been populated.
        updateView();
    }

    /**
     * The box is ticked only for RESOLVE_ON_REGIONAL_PRICES; null or any other mode unticks it.
     */
    private void updateResolveOnRegionsCheckBox() {
        PriceFactorMode priceFactorMode = getSkinnable().getPriceFactorMode();
        resolveOnRegionsCheckBox.setSelected(PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode));
    }

    /**
     * A null yearly charge leaves both fields as they were; setting the fields echoes the same
     * values back into the charge through the year and value listeners.
     */
    private void updateYearlyChargeUI() {
        PriceFactorDialogPane<S, T> dialog = getSkinnable();
        YearlyCharge charge = dialog.getYearlyCharge();
        if (charge != null) {
            yearValueBox.setValue(charge.getCharge());
            yearBox.setValue(Year.of(charge.getYear()));
        }
    }

    /**
     * Refreshes the three unit charges and the band time labels, then rechecks coverage since the
     * bands may have changed; a null charge leaves the last shown values in place.
     */
    private void updateDistributionChargeUI() {
        DistributionNetworkCharge charge = getSkinnable().getDistributionNetworkCharge();
        if (charge != null) {
            distributionNetworkChargeRedField.setValue(charge.getRedBlackUnitChargePerKwh());
            distributionNetworkChargeAmberField.setValue(charge.getAmberYellowUnitChargePerKwh());
            distributionNetworkChargeGreenField.setValue(charge.getGreenUnitChargePerKwh());
            redUnitTimeBlocksLabel.setText(createTimeBlocksText(charge.getRedBlackBandTimes()));
            amberUnitTimeBlocksLabel.setText(createTimeBlocksText(charge.getAmberYellowBandTimes()));
            greenUnitTimeBlocksLabel.setText(createTimeBlocksText(charge.getGreenBandTimes()));
            validateFullDayCoverage();
        }
    }

    /**
     * Shows the current transmission charge's two tariffs; a null charge leaves the fields
     * unchanged.
     */
    private void updateTransmissionChargeUI() {
        PriceFactorDialogPane<S, T> dialog = getSkinnable();
        TransmissionNetworkCharge charge = dialog.getTransmissionNetworkCharge();
        if (charge != null) {
            transmissionRedField.setValue(charge.getDemandNonHalfHourlyTariffPerKwh());
            transmissionGreenField.setValue(charge.getDemandHalfHourlyTariffPerKw());
        }
    }

    /**
     * Copies a loaded factor into the dialog's properties and fills the read-only labels; a null
     * factor changes nothing.
     */
    private void updatePriceFactor() {
        PriceFactorDialogPane<S, T> dialog = getSkinnable();
        PriceFactor factor = dialog.getPriceFactor();
        if (factor != null) {
            dialog.setFactorName(factor.getName());
            // The domain set here is overwritten by updateDomainField below whenever the dialog
            // already has a type selected.
            dialog.setPriceFactorDomain(factor.getPriceFactorDomain());

            PriceFactorRequirement factorRequirement = factor.getFactorRequirement();
            dialog.setPriceFactorRequirement(factorRequirement);

            // The value is dispatched on its runtime class: a Double becomes the amount and each
            // charge class goes to its own property, while values of any other class leave all
            // value properties untouched.
            Object factorValue = factor.getFactorValue();
            if (factorValue instanceof Double) {
                dialog.setAmount((Double) factorValue);
            } else if (factorValue instanceof DistributionNetworkCharge) {
                dialog.setDistributionNetworkCharge((DistributionNetworkCharge) factorValue);
            } else if (factorValue instanceof TransmissionNetworkCharge) {
                dialog.setTransmissionNetworkCharge((TransmissionNetworkCharge) factorValue);
            } else if (factorValue instanceof YearlyCharge) {
                dialog.setYearlyCharge((YearlyCharge) factorValue);
            }
            // Reads the dialog's selected type, not the factor's, because this method does not
            // copy the factor's type into the dialog.
            updateDomainField();

            nameField.setText(factor.getName());

            // The factor's own type is used only for the read-only text, with an empty string when
            // it has none.
            PriceFactorType factorType = factor.getFactorType();
            if (factorType != null) {
                typeField.setText(factorType.getLabel());
            } else {
                typeField.setText("");
            }

            requirementField.setText(EnumUtil.formatEnumNameAsTitleCase(factorRequirement));

            PriceFactorMode factorMode = factor.getPriceFactorMode();
            // A switch on a null enum throws NullPointerException, so a factor without a mode is
            // handled first and shown as "---".
            if (factorMode != null) {
                switch (factorMode) {
                    case RESOLVE_ON_REGIONAL_PRICES:
                        resolveOnRegionsField.setText("Resolve on Region");
                        break;
                    case NO_OVERRIDES_YET:
                        resolveOnRegionsField.setText("No overrides, yet");
                        break;
                    case OVERRIDE:
                        resolveOnRegionsField.setText("Override");
                        break;
                    case OVERRIDE_NOT_ALLOWED:
                        resolveOnRegionsField.setText("Override not allowed");
                        break;
                    case OVERRIDE_FORBIDDEN:
                        resolveOnRegionsField.setText("Override forbidden");
                        break;
                }
            } else {
                resolveOnRegionsField.setText("---");
            }

            // Setting the mode last fires the mode listeners, which sync the checkbox and rebuild
            // the grid, after the value properties above are already filled.
            dialog.setPriceFactorMode(factorMode);
            validateFullDayCoverage();
        }
    }

    /**
     * The domain always follows the selected type; with no type selected both the domain property
     * and its label keep their previous values.
     */
    private void updateDomainField() {
        PriceFactorDialogPane<S, T> dialog = getSkinnable();
        PriceFactorType factorType = dialog.getPriceFactorType();
        if (factorType != null) {
            PriceFactorDomain priceFactorDomain = factorType.getPriceFactorDomain();
            dialog.setPriceFactorDomain(priceFactorDomain);
            // "---" is passed as the fallback text for formatting the domain.
            domainField.setText(EnumUtil.formatEnumNameAsTitleCase(priceFactorDomain, "---"));
        }
    }

    /**
     * Clears the grid and re-adds everything. Rows 0 to 4 hold name, type, requirement, domain and
     * mode, and rows 5 and below hold the value controls for the type. Shared field instances keep
     * their bindings across rebuilds, while row labels and boxes are created anew each time.
     */
    private void updateView() {
        gridPane.getChildren().clear();
        gridPane.add(nameLabel, 0, 0);

        PriceFactorDialogPane<S, T> dialog = getSkinnable();
        // A new factor gets editors for name, type and requirement; an existing one shows the
        // read-only labels filled by updatePriceFactor.
        if (dialog.isNewPriceFactor()) {
            gridPane.add(nameTextField, 1, 0);
        } else {
            gridPane.add(nameField, 1, 0);
        }

        gridPane.add(typeLabel, 0, 1);
        if (dialog.isNewPriceFactor()) {
            gridPane.add(typeBox, 1, 1);
        } else {
            gridPane.add(typeField, 1, 1);
        }

        gridPane.add(requirementLabel, 0, 2);
        if (dialog.isNewPriceFactor()) {
            gridPane.add(requirementBox, 1, 2);
        } else {
            gridPane.add(requirementField, 1, 2);
        }

        gridPane.add(domainLabel, 0, 3);
        gridPane.add(domainField, 1, 3);

        if (dialog.isNewPriceFactor()) {
            gridPane.add(resolveOnRegionsCheckBox, 1, 4);
        } else {
            gridPane.add(resolveOnRegionsLabel, 0, 4);
            gridPane.add(resolveOnRegionsField, 1, 4);
        }

        // Without a selected type only the header rows are shown.
        T priceFactorType = dialog.getPriceFactorType();
        if (priceFactorType == null) {
            return;
        }
        FactorValueType factorValueType = priceFactorType.getFactorValueType();
        // Network charge rows appear only while the mode is not RESOLVE_ON_REGIONAL_PRICES; for
        // example a null mode shows them and a ticked checkbox hides them. CURVE adds no rows, and
        // any constant not listed here throws.
        switch (factorValueType) {
            case AMOUNT_PER_DAY:
                createAmountUI("per day");
                break;
            case AMOUNT_PER_KW:
                createAmountUI("per KW");
                break;
            case AMOUNT_PER_KWH:
                createAmountUI("per KWH");
                break;
            case AMOUNT_PER_THERM:
                createAmountUI("per THERM");
                break;
            case PERCENTAGE:
                createPercentageUI("");
                break;
            case KWH:
                createAmountUI("KWH");
                break;
            case YEARLY_CHARGE:
                createYearlyChargeUI();
                break;
            case CURVE:
                // no UI for this
                break;
            case DISTRIBUTION_NETWORK_CHARGE: {
                PriceFactorMode priceFactorMode = dialog.getPriceFactorMode();
                if (!PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode)) {
                    createDistributionNetworkChargeUI();
                }
                break;
            }
            case TRANSMISSION_NETWORK_CHARGE: {
                PriceFactorMode priceFactorMode = dialog.getPriceFactorMode();
                if (!PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode)) {
                    createTransmissionNetworkChargeUI();
                }
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + factorValueType);
        }

    }

    /**
     * Returns the value object that matches the selected type's value kind. All amount kinds and
     * PERCENTAGE share the dialog's amount, and any other kind, such as CURVE, gives null. A type
     * must be selected, since its value kind is read without a null check.
     */
    public Object getFactorValue() {
        PriceFactorType priceFactorType = getSkinnable().getPriceFactorType();
        FactorValueType factorValueType = priceFactorType.getFactorValueType();
        Object amount;
        switch (factorValueType) {
            case AMOUNT_PER_DAY:
            case AMOUNT_PER_KW:
            case AMOUNT_PER_KWH:
            case AMOUNT_PER_THERM:
            case PERCENTAGE:
            case KWH:
                amount = getSkinnable().getAmount();
                break;
            case YEARLY_CHARGE:
                amount = getSkinnable().getYearlyCharge();
                break;
            case DISTRIBUTION_NETWORK_CHARGE:
                amount = getSkinnable().getDistributionNetworkCharge();
                break;
            case TRANSMISSION_NETWORK_CHARGE:
                amount = getSkinnable().getTransmissionNetworkCharge();
                break;
            default:
                amount = null;
                break;
        }
        return amount;
    }

    /**
     * A missing yearly charge is created for the current year with a charge of 0, so the year and
     * value listeners have an object to write into; setting it on the dialog fills both fields
     * through the yearly charge listener.
     */
    private void createYearlyChargeUI() {
        if (getSkinnable().getYearlyCharge() == null) {
            YearlyCharge yearlyCharge = new YearlyCharge();
            yearlyCharge.setYear(ZonedDateTime.now().getYear());
            yearlyCharge.setCharge(0d);
            getSkinnable().setYearlyCharge(yearlyCharge);
        }

        Label label = new Label("Yearly charge:");
        gridPane.add(label, 0, 5);

        // The year choice and the charge amount share one row at row 5.
        HBox box = new HBox(yearBox, yearValueBox);
        box.getStyleClass().add("value-box");
        gridPane.add(box, 1, 5);
    }

    /**
     * Builds rows 5 and 6 with the red and green transmission fields, each followed by a "per KWH"
     * unit label.
     */
    private void createTransmissionNetworkChargeUI() {
        Label redLabel = new Label("Red unit charge:");
        Label greenLabel = new Label("Green unit charge:");

        Label redUnitLabel = new Label("per KWH");
        redUnitLabel.getStyleClass().add("unit-label");
        HBox redBox = new HBox(transmissionRedField, redUnitLabel);
        redBox.getStyleClass().add("value-box");

        Label greenUnitLabel = new Label("per KWH");
        greenUnitLabel.getStyleClass().add("unit-label");
        HBox greenBox = new HBox(transmissionGreenField, greenUnitLabel);
        greenBox.getStyleClass().add("value-box");

        gridPane.add(redLabel, 0, 5);
        gridPane.add(redBox, 1, 5);
        gridPane.add(greenLabel, 0, 6);
        gridPane.add(greenBox, 1, 6);
    }

    /**
     * Builds rows 5 to 7, one per band, each with a value field, its time block text in column 2
     * and an edit button in column 3; the time band message goes in row 8.
     */
    private void createDistributionNetworkChargeUI() {
        Label redLabel = new Label("Red unit charge:");
        Label amberLabel = new Label("Amber unit charge:");
        Label greenLabel = new Label("Green unit charge:");

        Label redUnitLabel = new Label("per KWH");
        redUnitLabel.getStyleClass().add("unit-label");
        HBox redBox = new HBox(distributionNetworkChargeRedField, redUnitLabel);
        redBox.getStyleClass().add("value-box");

        // The charge is read at click time, so a replaced charge object is picked up. A band
        // without times is seeded with its default block and stored on the charge before editing,
        // and the callback stores the edited list and refreshes labels and validation.
        Button redEditButton = createEditTimeBlocksButton();
        redEditButton.setOnAction(evt -> {
            DistributionNetworkCharge charge = getSkinnable().getDistributionNetworkCharge();
            List<TimeBlock> times = charge.getRedBlackBandTimes();
            if (times == null) {
                times = createTimeBlockList(DistributionNetworkCharge.DEFAULT_RED_BAND);
                charge.setRedBlackBandTimes(times);
            }

            getSkinnable().editTimeBlocks(times, list -> {
                charge.setRedBlackBandTimes(list);
                updateDistributionChargeUI();
            });
        });

        Label amberUnitLabel = new Label("per KWH");
        amberUnitLabel.getStyleClass().add("unit-label");
        HBox amberBox = new HBox(distributionNetworkChargeAmberField, amberUnitLabel);
        amberBox.getStyleClass().add("value-box");

        // Same pattern as the red button, seeded with the default yellow band for the amber-yellow
        // times.
        Button amberEditButton = createEditTimeBlocksButton();
        amberEditButton.setOnAction(evt -> {
            DistributionNetworkCharge charge = getSkinnable().getDistributionNetworkCharge();
            List<TimeBlock> times = charge.getAmberYellowBandTimes();
            if (times == null) {
                times = createTimeBlockList(DistributionNetworkCharge.DEFAULT_YELLOW_BAND);
                charge.setAmberYellowBandTimes(times);
            }

            getSkinnable().editTimeBlocks(times, list -> {
                charge.setAmberYellowBandTimes(list);
                updateDistributionChargeUI();
            });
        });

        Label greenUnitLabel = new Label("per KWH");
        greenUnitLabel.getStyleClass().add("unit-label");
        HBox greenBox = new HBox(distributionNetworkChargeGreenField, greenUnitLabel);
        greenBox.getStyleClass().add("value-box");

        // Same pattern again, seeded with the default green band.
        Button greenEditButton = createEditTimeBlocksButton();
        greenEditButton.setOnAction(evt -> {
            DistributionNetworkCharge charge = getSkinnable().getDistributionNetworkCharge();
            List<TimeBlock> times = charge.getGreenBandTimes();
            if (times == null) {
                times = createTimeBlockList(DistributionNetworkCharge.DEFAULT_GREEN_BAND);
                charge.setGreenBandTimes(times);
            }

            getSkinnable().editTimeBlocks(times, list -> {
                charge.setGreenBandTimes(list);
                updateDistributionChargeUI();
            });
        });

        gridPane.add(redLabel, 0, 5);
        gridPane.add(redBox, 1, 5);
        gridPane.add(redUnitTimeBlocksLabel, 2, 5);
        gridPane.add(redEditButton, 3, 5);

        gridPane.add(amberLabel, 0, 6);
        gridPane.add(amberBox, 1, 6);
        gridPane.add(amberUnitTimeBlocksLabel, 2, 6);
        gridPane.add(amberEditButton, 3, 6);

        gridPane.add(greenLabel, 0, 7);
        gridPane.add(greenBox, 1, 7);
        gridPane.add(greenUnitTimeBlocksLabel, 2, 7);
        gridPane.add(greenEditButton, 3, 7);

        gridPane.add(validationLabel, 0, 8);
    }

    /**
     * Returns a growable ArrayList holding the single default block, which becomes the band's time
     * list until the editor's callback replaces it.
     */
    private List<TimeBlock> createTimeBlockList(TimeBlock defaultBlock) {
        List<TimeBlock> times = new ArrayList<>();
        times.add(defaultBlock);
        return times;
    }

    /**
     * Icon-only edit button; a new instance is made per band on each rebuild.
     */
    private Button createEditTimeBlocksButton() {
        Button editButton = new Button();
        editButton.getStyleClass().add("edit-time-blocks-button");
        FontIcon redEditIcon = new FontIcon(CrmIcon.EDIT);
        editButton.setGraphic(redEditIcon);
        editButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        return editButton;
    }

    /**
     * A null or empty list gives "(missing time bands)"; otherwise each block becomes one "start -
     * end" line, so two blocks give two lines.
     */
    private String createTimeBlocksText(List<TimeBlock> timeBlocks) {
        if (timeBlocks == null || timeBlocks.isEmpty()) {
            return "(missing time bands)";
        }
        return timeBlocks.stream()
                .map(timeBlock -> createTimeBlockText(timeBlock))
                .collect(Collectors.joining("\n"));
    }

    /**
     * Both ends of the block are formatted with the shared short time formatter.
     */
    private String createTimeBlockText(TimeBlock block) {
        LocalTime startTime = block.getStartTime();
        LocalTime endTime = block.getEndTime();
        return formatter.format(startTime) + " - " + formatter.format(endTime);
    }

    /**
     * The text is the unit suffix shown after the shared amount field, such as "per KWH".
     */
    private void createAmountUI(String text) {
        addField(text, amountField);
    }

    /**
     * A fresh percentage field is bound two-way to the same amount property on each rebuild, with
     * an empty unit label.
     */
    private void createPercentageUI(String text) {
        PercentageNumberTextField field = new PercentageNumberTextField();
        field.valueProperty().bindBidirectional(getSkinnable().amountProperty());
        addField(text, field);
    }

    /**
     * Places the "Amount:" row label at row 5, column 0, and the field with its unit text
     * left-aligned beside it in column 1.
     */
    private void addField(String text, TextField textField) {
        Label label = new Label(text);

        HBox box = new HBox(textField, label);
        box.setAlignment(Pos.CENTER_LEFT);
        box.getStyleClass().add("value-box");

        Label amountLabel = new Label("Amount:");
        gridPane.add(amountLabel, 0, 5);
        gridPane.add(box, 1, 5);
    }

    /**
     * A message is set only when the checkbox is unticked and the selected type's value kind is
     * DISTRIBUTION_NETWORK_CHARGE. A missing charge is reported first, then gaps, then overlaps,
     * so at most one message shows; with no type selected the label is simply cleared.
     */
    private void validateFullDayCoverage() {
        if (resolveOnRegionsCheckBox.isSelected()) {
            validationLabel.setText(null);
        } else {
            DistributionNetworkCharge charge = getSkinnable().getDistributionNetworkCharge();

            validationLabel.setText(null);

            T priceFactorType = getSkinnable().getPriceFactorType();
            if (priceFactorType != null) {
                if (priceFactorType.getFactorValueType().equals(FactorValueType.DISTRIBUTION_NETWORK_CHARGE)) {
                    if (charge != null) {
                        if (!isCoveringFullDay(charge)) {
                            validationLabel.setText("Time bands do not cover full day.");
                        } else {
                            String overlapResult = checkTimeBandsOverlap(charge);
                            if (overlapResult != null) {
                                validationLabel.setText(overlapResult);
                            }
                        }
                    } else {
                        validationLabel.setText("Missing distribution charge.");
                    }
                } else {
                    validationLabel.setText(null);
                }
            }
        }
    }

    // true if every settlement period of the day lies in at least one of the bands
    private boolean isCoveringFullDay(DistributionNetworkCharge charge) {
        // Each band block is expanded into settlement period blocks and pooled across all three
        // bands, with null band lists adding nothing; the day is covered when removing the pool
        // from all settlement periods leaves nothing.
        Set<TimeBlock> blocks = new HashSet<>();
        List<TimeBlock> greenBandTimes = charge.getGreenBandTimes();
        List<TimeBlock> amberYellowBandTimes = charge.getAmberYellowBandTimes();
        List<TimeBlock> redBlackBandTimes = charge.getRedBlackBandTimes();
        if (greenBandTimes != null) {
            greenBandTimes.forEach(bandTime -> blocks.addAll(SettlementPeriodTimeBlocks.getBlocksInBlock(bandTime, true, true)));
        }
        if (amberYellowBandTimes != null) {
            amberYellowBandTimes.forEach(bandTime -> blocks.addAll(SettlementPeriodTimeBlocks.getBlocksInBlock(bandTime, true, true)));
        }
        if (redBlackBandTimes != null) {
            redBlackBandTimes.forEach(bandTime -> blocks.addAll(SettlementPeriodTimeBlocks.getBlocksInBlock(bandTime, true, true)));
        }
        // Copied into a new set, so removeAll does not change the collection returned by
        // allSettlementPeriodBlocks.
        Set<TimeBlock> allSettlementPeriodBlocks = new HashSet<>(SettlementPeriodTimeBlocks.allSettlementPeriodBlocks());
        allSettlementPeriodBlocks.removeAll(blocks);
        return allSettlementPeriodBlocks.isEmpty();
    }

    /**
     * Expands each band into its settlement period blocks and tests the pairs in a fixed order:
     * green with amber, green with red, then amber with red. Only the first overlapping pair is
     * reported, so if all three bands share a period the green and amber message is returned; null
     * means no overlap.
     */
    private String checkTimeBandsOverlap(DistributionNetworkCharge charge) {
        List<TimeBlock> greenBandTimes = charge.getGreenBandTimes();
        List<TimeBlock> amberYellowBandTimes = charge.getAmberYellowBandTimes();
        List<TimeBlock> redBlackBandTimes = charge.getRedBlackBandTimes();

        Set<TimeBlock> greenBlocks = new HashSet<>();
        Set<TimeBlock> amberYellowBlocks = new HashSet<>();
        Set<TimeBlock> redBlackBlocks = new HashSet<>();

        if (greenBandTimes != null) {
            greenBandTimes.forEach(bandTime -> greenBlocks.addAll(SettlementPeriodTimeBlocks.getBlocksInBlock(bandTime, true, true)));
        }
        if (amberYellowBandTimes != null) {
            amberYellowBandTimes.forEach(bandTime -> amberYellowBlocks.addAll(SettlementPeriodTimeBlocks.getBlocksInBlock(bandTime, true, true)));
        }
        if (redBlackBandTimes != null) {
            redBlackBandTimes.forEach(bandTime -> redBlackBlocks.addAll(SettlementPeriodTimeBlocks.getBlocksInBlock(bandTime, true, true)));
        }

        if (overlap(greenBlocks, amberYellowBlocks)) {
            return "Green and amber time bands are overlapping.";
        }

        if (overlap(greenBlocks, redBlackBlocks)) {
            return "Green and red time bands are overlapping.";
        }

        if (overlap(amberYellowBlocks, redBlackBlocks)) {
            return "Amber and red time bands are overlapping.";
        }

        return null;
    }

    /**
     * Intersects copies so the callers' sets stay unchanged; true when any block is in both sets,
     * and an empty set never overlaps.
     */
    private boolean overlap(Set<TimeBlock> blocksA, Set<TimeBlock> blocksB) {
        Set<TimeBlock> tempA = new HashSet<>(blocksA);
        Set<TimeBlock> tempB = new HashSet<>(blocksB);
        tempA.retainAll(tempB);
        return !tempA.isEmpty();
    }

}
