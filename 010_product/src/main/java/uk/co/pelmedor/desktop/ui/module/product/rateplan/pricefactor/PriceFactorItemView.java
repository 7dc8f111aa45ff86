/*
 * Renders one price factor as a row in a list. The row has a fixed-width title with name and icon,
 * then a grid whose left column shows the factor type in capitals over its requirement, and whose
 * right side holds factorTypePane with the value display. Each time the item changes, the listener
 * rebuilds factorTypePane from the factor's FactorValueType, using shared number formatting for
 * amounts and yearly charges. Network-charge rendering is left to subclasses, which can reuse
 * createValueBox, createChargesBox and createResolveOnRegionsUI to place nodes in factorTypePane.
 * The owning PriceFactorsView supplies the icon provider.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import java.text.NumberFormat;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.FactorValueType;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.YearlyCharge;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;

public abstract class PriceFactorItemView<T extends PriceFactor<?>, S extends PriceFactorsView<T>> extends AdvancedItemView<T, Status> {

    private static final NumberFormat numberFormatter;
    private static final NumberFormat percentageFormatter;

    static {
        percentageFormatter = NumberFormat.getPercentInstance();
        percentageFormatter.setMaximumFractionDigits(2);
        percentageFormatter.setMinimumFractionDigits(0);

        numberFormatter = NumberFormat.getInstance();
        numberFormatter.setMaximumFractionDigits(6);
        numberFormatter.setMinimumFractionDigits(1);
    }

    private final S view;

    /**
     * Cleared and refilled on each item change; subclasses add their network-charge nodes here.
     */
    protected final StackPane factorTypePane = new StackPane();

    public PriceFactorItemView(S view) {
        this.view = view;

        getStyleClass().add("price-factor-item-view");
        setInnerAlignment(Pos.CENTER_LEFT);

        var factorTypeLabel = new Label();
        factorTypeLabel.getStyleClass().add("factor-type-label");

        var factorRequirementLabel = new Label();
        factorRequirementLabel.getStyleClass().add("factor-requirement-label");

        var gridPane = getGridPane();
        HBox.setHgrow(gridPane, Priority.ALWAYS);
        gridPane.setMinWidth(0);
        gridPane.setMaxWidth(Double.MAX_VALUE);
        gridPane.add(factorTypeLabel, 0, 0);
        gridPane.add(factorRequirementLabel, 0, 1);
        var labelColumn = new ColumnConstraints();
        labelColumn.setHgrow(Priority.ALWAYS);
        var valueColumn = new ColumnConstraints();
        valueColumn.setHgrow(Priority.NEVER);
        gridPane.getColumnConstraints().setAll(labelColumn, valueColumn);
        // Equal min, pref and max widths pin the title box at 300 pixels, so titles of any length
        // leave the grid starting at the same position in every row.
        getTitleBox().setMinWidth(300);
        getTitleBox().setPrefWidth(300);
        getTitleBox().setMaxWidth(300);

        // The value pane spans both label rows and is right-aligned, so the value display sits
        // beside both the type and the requirement labels.
        gridPane.add(factorTypePane, 1, 0);
        GridPane.setRowSpan(factorTypePane, 2);
        GridPane.setHgrow(factorTypePane, Priority.ALWAYS);
        GridPane.setVgrow(factorTypePane, Priority.ALWAYS);
        GridPane.setFillHeight(factorTypePane, true);
        GridPane.setHalignment(factorTypePane, HPos.RIGHT);

        // Runs on each item replacement and reads name, factor type and requirement straight from
        // the new item before rebuilding the value pane.
        itemProperty().addListener((InvalidationListener) it -> {
            var item = getItem();

            setTitle(item.getName());
            setIcon(view.getIconProvider().call(item));

            factorTypeLabel.setText(item.getFactorType().getLabel().toUpperCase());
            factorRequirementLabel.setText(EnumUtil.formatEnumNameAsSpacedWords(item.getFactorRequirement()));

            Object factorValue = item.getFactorValue();
            FactorValueType factorValueType = item.getFactorValueType();

            // Clearing first stops nodes from the previous item staying visible when the view is
            // reused. A null FactorValueType leaves the pane empty.
            factorTypePane.getChildren().clear();
            if (factorValueType != null) {
                // The factor value is cast to the class its FactorValueType implies, so a value of
                // any other class throws ClassCastException. KWH and AMOUNT_PER_KWH share the
                // P/KWH unit.
                switch (factorValueType) {
                    case AMOUNT_PER_DAY -> createAmountUI("PER DAY", (Double) factorValue);
                    case AMOUNT_PER_KW -> createAmountUI("P/KW", (Double) factorValue);
                    case KWH, AMOUNT_PER_KWH -> createAmountUI("P/KWH", (Double) factorValue);
                    case AMOUNT_PER_THERM -> createAmountUI("P/THERM", (Double) factorValue);
                    case PERCENTAGE -> createPercentageUI((Double) factorValue);
                    case YEARLY_CHARGE -> createYearlyChargeUI((YearlyCharge) factorValue);
                    case DISTRIBUTION_NETWORK_CHARGE -> createDistributionNetworkChargeUI((DistributionNetworkCharge) factorValue);
                    case TRANSMISSION_NETWORK_CHARGE -> createTransmissionNetworkChargeUI((TransmissionNetworkCharge) factorValue);
                }
            }
        });
    }

    public S getView() {
        return view;
    }

    /**
     * A null charge leaves the pane empty. Otherwise the charge (P/KWH) and the year sit side by
     * side in a right-aligned charges box.
     */
    private void createYearlyChargeUI(YearlyCharge charge) {
        if (charge == null) {
            return;
        }

        var valueBox = createValueBox("P/KWH", charge.getCharge(), null);
        var yearBox = createValueBox("YEAR", charge.getYear(), null);

        factorTypePane.getChildren().add(createChargesBox(valueBox, yearBox));
    }

    protected abstract void createTransmissionNetworkChargeUI(TransmissionNetworkCharge transmissionNetworkCharge);

    protected abstract void createDistributionNetworkChargeUI(DistributionNetworkCharge distributionNetworkCharge);

    /**
     * The maximum size lets the label fill the StackPane, so its right alignment puts the text at
     * the pane's right edge.
     */
    protected void createResolveOnRegionsUI() {
        var label = new Label("Resolve on Regions");
        label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        label.setAlignment(Pos.CENTER_RIGHT);
        label.getStyleClass().add("resolve-on-regions-label");
        factorTypePane.getChildren().add(label);
    }

    protected HBox createChargesBox(Node... nodes) {
        var chargesBox = new HBox(nodes);
        chargesBox.setFillHeight(true);
        chargesBox.setAlignment(Pos.CENTER_RIGHT);
        chargesBox.getStyleClass().add("charges-box");

        return chargesBox;
    }

    /**
     * A null amount leaves the value pane empty; unlike the percentage display, it shows no
     * placeholder.
     */
    private void createAmountUI(String unit, Double amount) {
        if (amount == null) {
            return;
        }

        var valueBox = createValueBox(unit, amount, null);
        factorTypePane.getChildren().add(valueBox);
    }

    /**
     * Amounts go through the shared numberFormatter, so 0.5 displays as 0.5 and 3 as 3.0.
     */
    protected ValueBox createValueBox(String unit, Double amount, String styleClass) {
        return new ValueBox(numberFormatter.format(amount), unit, styleClass);
    }

    /**
     * The Integer overload prints plain digits with no grouping or decimals, so 15 prints as 15. A
     * null Integer fails on unboxing.
     */
    protected ValueBox createValueBox(String unit, Integer amount, String styleClass) {
        return new ValueBox(Integer.toString(amount), unit, styleClass);
    }

    /**
     * Stacks a value label above its unit label, right-aligned, with an optional extra style
     * class.
     */
    public static class ValueBox extends VBox {

        public ValueBox(String value, String unit, String styleClass) {
            getStyleClass().add("value-box");
            if (styleClass != null) {
                getStyleClass().add(styleClass);
            }

            var valueLabel = new Label(value);
            valueLabel.getStyleClass().add("value-label");
            // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so neither label shrinks below its text
            // width or gets cut off with an ellipsis.
            valueLabel.setMinWidth(Double.NEGATIVE_INFINITY);
            var unitLabel = new Label(unit);
            unitLabel.getStyleClass().add("unit-label");
            unitLabel.setMinWidth(Double.NEGATIVE_INFINITY);

            getChildren().setAll(valueLabel, unitLabel);
            setAlignment(Pos.CENTER_RIGHT);
        }
    }

    private void createPercentageUI(Double percentage) {
        // The percentage is truncated to a whole number, so 12.75 shows as 12% and -0.5 as 0%. A
        // null value shows Missing %.
        var valueLabel = new Label(percentage != null ? Integer.valueOf(percentage.intValue()).toString() + "%" : "Missing %");
        valueLabel.getStyleClass().add("percentage-label");

        StackPane.setAlignment(valueLabel, Pos.CENTER_RIGHT);

        factorTypePane.getChildren().add(valueLabel);
    }

    // ===== EDITABLE =====

    private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable", true);

    public boolean isEditable() {
        return this.editable.get();
    }

    public BooleanProperty editableProperty() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable.set(editable);
    }

}
