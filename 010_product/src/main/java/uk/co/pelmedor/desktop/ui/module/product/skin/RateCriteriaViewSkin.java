/*
 * Renders a RateCriteriaView's conditions as an editable grid, one row per condition, with an Add
 * Criteria button below. Each row holds a name field, criteria type box, relationship box, value
 * editor, unit label and delete button in columns 0 to 6. Every edit writes straight into the
 * condition object and marks the view dirty. buildView throws the grid away and rebuilds it
 * whenever the conditions property is invalidated or a row's type or relationship changes. The
 * rebuild is where buildRow brings each condition's relationship and value in line with its type's
 * config.
 */
package uk.co.pelmedor.desktop.ui.module.product.skin;

import com.dlsc.unitfx.DoubleInputField;
import com.dlsc.unitfx.IntegerInputField;
import com.dlsc.unitfx.NumberInputField;

import java.time.DayOfWeek;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.control.CheckComboBox;
import org.controlsfx.control.CheckModel;
import org.controlsfx.control.IndexedCheckModel;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.common.conditions.BetweenValue;
import uk.co.pelmedor.crm.common.conditions.CriteriaRelType;
import uk.co.pelmedor.crm.product.management.model.CarbonIntensityClassifications;
import uk.co.pelmedor.crm.product.management.model.RateCriteriaCondition;
import uk.co.pelmedor.crm.product.management.model.RateCriteriaConditionConfig;
import uk.co.pelmedor.crm.product.management.model.RateCriteriaConditionConfigs;
import uk.co.pelmedor.crm.product.management.model.RateCriteriaType;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;
import uk.co.pelmedor.desktop.ui.module.product.views.RateCriteriaView;

public class RateCriteriaViewSkin extends SkinBase<RateCriteriaView> {

    private final GridPane gridPane = new GridPane();

    /**
     * Grid row for the next control; buildView resets it to 0 and each buildRow call ends by
     * moving it down one, so the add button lands below the last condition.
     */
    private int row;

    public RateCriteriaViewSkin(RateCriteriaView view) {
        super(view);
        gridPane.getStyleClass().add("grid-pane");

        getChildren().add(gridPane);

        view.conditionsProperty().addListener((Observable it) -> buildView());

        buildView();
    }

    private void buildView() {
        row = 0;

        // Every control is created anew on each rebuild, so the old ones and the listeners tied to
        // them are dropped here.
        gridPane.getChildren().clear();

        RateCriteriaView view = getSkinnable();
        view.getConditions()
                .forEach(this::buildRow);

        Button addButton = new Button("Add Criteria");
        addButton.setMinWidth(Double.NEGATIVE_INFINITY);
        addButton.setGraphic(new FontIcon(MaterialDesign.MDI_PLUS_CIRCLE));
        addButton.setOnAction(evt -> {
            // A new condition starts as CONSUMPTION with that config's first allowed relationship;
            // its value is 0 or 0d to match the config's number type, and it stays unset for any
            // other value type.
            RateCriteriaType consumption = RateCriteriaType.CONSUMPTION;
            RateCriteriaConditionConfig config = RateCriteriaConditionConfigs.get(consumption);

            RateCriteriaCondition condition = new RateCriteriaCondition();
            condition.setRateCriteriaType(consumption);
            condition.setCriteriaRelType(config.getAllowedRelationshipTypes().getFirst());
            if (config.getAllowedValuesType().equals(Double.class)) {
                condition.setValue(0d);
            } else if (config.getAllowedValuesType().equals(Integer.class)) {
                condition.setValue(0);
            }

            getSkinnable().getConditions().add(condition);
            getSkinnable().setDirty(true);
        });

        // Extra top gap only when condition rows sit above the button.
        if (!view.getConditions().isEmpty()) {
            GridPane.setMargin(addButton, new Insets(20, 0, 0, 0));
        }

        addButton.getStyleClass().add("add-button");
        // Spans the six columns used by condition rows.
        GridPane.setColumnSpan(addButton, 6);
        gridPane.add(addButton, 0, row);
    }

    private void buildRow(RateCriteriaCondition condition) {
        RateCriteriaView view = getSkinnable();

        TextField nameField = new TextField();
        nameField.setText(condition.getName());
        nameField.textProperty().addListener((o) -> {
            condition.setName(nameField.getText());
            view.setDirty(true);
        });

        ComboBox<RateCriteriaType> rateCriteriaBox = new ComboBox<>();
        rateCriteriaBox.setMaxWidth(Double.MAX_VALUE);
        rateCriteriaBox.setValue(condition.getRateCriteriaType());
        rateCriteriaBox.getItems().setAll(RateCriteriaType.values());
        rateCriteriaBox.setConverter(new EnumStringConverter());

        // The config for the condition's current type decides which relationships, value editor
        // and unit the row gets.
        RateCriteriaConditionConfig config = RateCriteriaConditionConfigs.get(condition.getRateCriteriaType());

        ComboBox<CriteriaRelType> criteriaRelTypeBox = new ComboBox<>();
        criteriaRelTypeBox.setMaxWidth(Double.MAX_VALUE);
        criteriaRelTypeBox.getItems().setAll(config.getAllowedRelationshipTypes());
        criteriaRelTypeBox.setConverter(new EnumStringConverter());

        CriteriaRelType criteriaRelType = condition.getCriteriaRelType();
        // A relationship not allowed for the current type, for example after the type was changed,
        // is replaced in the condition itself by the type's first allowed one.
        if (!config.getAllowedRelationshipTypes().contains(criteriaRelType)) {
            criteriaRelType = config.getAllowedRelationshipTypes().getFirst();
            condition.setCriteriaRelType(criteriaRelType);
        }
        criteriaRelTypeBox.setValue(criteriaRelType);

        gridPane.add(nameField, 0, row);
        gridPane.add(rateCriteriaBox, 1, row);
        gridPane.add(criteriaRelTypeBox, 2, row);

        List allowedValues = config.getAllowedValues();
        Class valueType = config.getAllowedValuesType();
        if (valueType.equals(CarbonIntensityClassifications.class)) {
            ComboBox<CarbonIntensityClassifications> valueBox = new ComboBox<>();
            valueBox.setConverter(new EnumStringConverter());
            valueBox.getItems().setAll(allowedValues);
            // The stored value is parsed from its string form, so a string or an enum both work;
            // any parse failure leaves the box empty.
            Object value = condition.getValue();
            CarbonIntensityClassifications classifications = null;
            if (value != null) {
                try {
                    classifications = CarbonIntensityClassifications.parse(value.toString());
                } catch (Throwable e) {
                    // they parsed badly, leave it null
                }

            }
            // A parsed classification outside the allowed values leaves the box empty but does not
            // clear the condition's value.
            if (classifications == null || allowedValues.contains(classifications)) {
                valueBox.setValue(classifications);
            }

            //noinspection unchecked
            valueBox.valueProperty().addListener((o) -> {
                condition.setValue(valueBox.getValue());
                view.setDirty(true);
            });

            gridPane.add(valueBox, 3, row);
            valueBox.setMaxWidth(Double.MAX_VALUE);
            GridPane.setFillWidth(valueBox, true);
        } else if (valueType.equals(DayOfWeek.class)) {
            CheckComboBox<DayOfWeek> valueBox = createDayOfWeekControl(condition, allowedValues, view);
            gridPane.add(valueBox, 3, row);
            valueBox.setMaxWidth(Double.MAX_VALUE);
            GridPane.setFillWidth(valueBox, true);
        } else {
            NumberInputField lowField = createValueField(valueType);
            lowField.setMaxWidth(Double.MAX_VALUE);
            NumberInputField highField = createValueField(valueType);
            highField.setMaxWidth(Double.MAX_VALUE);
            // Brings the stored value into a BetweenValue. Null gives an empty one, a number n
            // gives low = high = n (5 becomes 5 to 5), and a Map takes its "low" and "high"
            // entries, each defaulting to 0. An existing BetweenValue is kept, and any other type
            // is replaced by an empty one.
            if (isBetween(condition)) {
                Object conditionValue = condition.getValue();
                if (conditionValue == null) {
                    condition.setValue(new BetweenValue());
                } else {
                    BetweenValue betweenValue = new BetweenValue();
                    if (conditionValue instanceof Number) {
                        Number number = (Number) conditionValue;
                        betweenValue.setLow(number);
                        betweenValue.setHigh(number);
                    } else if (conditionValue instanceof Map) {
                        Map map = (Map) conditionValue;
                        betweenValue.setLow(map.getOrDefault("low", 0));
                        betweenValue.setHigh(map.getOrDefault("high", 0));
                    } else if (conditionValue instanceof BetweenValue) {
                        betweenValue = ((BetweenValue) conditionValue);
                    }

                    condition.setValue(betweenValue);
                }
            } else {
                // For single-value relationships a range collapses to its low end, so going from
                // BETWEEN 3 to 7 to another relationship keeps 3; values that are neither a range
                // nor a number are cleared.
                if (condition.getValue() instanceof BetweenValue) {
                    BetweenValue betweenValue = (BetweenValue) condition.getValue();
                    condition.setValue(betweenValue.getLow());
                } else if (condition.getValue() instanceof Number) {
                    condition.setValue((Number) condition.getValue());
                } else {
                    condition.setValue(null);
                }

            }
            // Fills the fields from the value just normalised: a number goes into the low field
            // only, a range into both.
            if (condition.getValue() != null) {
                if (condition.getValue() instanceof Number) {
                    Number number = (Number) condition.getValue();
                    lowField.setValue(number);
                } else if (condition.getValue() instanceof BetweenValue) {
                    BetweenValue value = (BetweenValue) condition.getValue();
                    lowField.setValue((Number) value.getLow());
                    highField.setValue((Number) value.getHigh());

                }
            }

            gridPane.add(lowField, 3, row);
            GridPane.setFillWidth(lowField, true);

            // The high field is always created but placed in the grid only for range
            // relationships.
            if (isBetween(condition)) {
                gridPane.add(highField, 4, row);
                GridPane.setFillWidth(highField, true);
            }

            // Shared by both fields. For ranges it rewrites low and high from the two fields,
            // creating the BetweenValue if none is set; otherwise only the low field's value is
            // stored.
            ChangeListener valueChangedListener = (ChangeListener<Number>) (obs, oldValue, newValue) -> {
                if (isBetween(condition)) {
                    BetweenValue betweenValue = (BetweenValue) condition.getValue();
                    if (betweenValue == null) {
                        betweenValue = new BetweenValue();
                        condition.setValue(betweenValue);
                    }

                    betweenValue.setLow(lowField.getValue());
                    betweenValue.setHigh(highField.getValue());
                } else {
                    condition.setValue(lowField.getValue());
                }

                view.setDirty(true);
            };

            //noinspection unchecked
            lowField.valueProperty().addListener(valueChangedListener);
            //noinspection unchecked
            highField.valueProperty().addListener(valueChangedListener);
        }

        Label unitLabel = new Label(config.getUnit());
        unitLabel.getStyleClass().add("unit-label");
        unitLabel.setMinWidth(Double.NEGATIVE_INFINITY);
        gridPane.add(unitLabel, 5, row);

        Button deleteButton = new Button();
        deleteButton.setGraphic(new FontIcon(MaterialDesign.MDI_DELETE_CIRCLE));
        // Removes this exact condition object from the view's list by equality.
        deleteButton.setOnAction(evt -> {
            view.getConditions().remove(condition);
            view.setDirty(true);
        });
        deleteButton.getStyleClass().add("delete-button");
        deleteButton.setMinWidth(Double.NEGATIVE_INFINITY);
        // Growing the last column pushes the delete button to the right edge of the grid.
        GridPane.setHgrow(deleteButton, Priority.ALWAYS);
        GridPane.setHalignment(deleteButton, HPos.RIGHT);
        gridPane.add(deleteButton, 6, row);

        GridPane.setFillWidth(nameField, true);
        GridPane.setFillWidth(criteriaRelTypeBox, true);
        GridPane.setFillWidth(rateCriteriaBox, true);

        // A type change rebuilds the whole grid so the row's relationships, value editor and unit
        // follow the new config; the rebuild also corrects the relationship and value.
        rateCriteriaBox.valueProperty().addListener((o) -> {
            condition.setRateCriteriaType(rateCriteriaBox.getValue());
            buildView();
            view.setDirty(true);
        });

        // Rebuilding on a relationship change adds or removes the high field and reshapes the
        // value between single number and range.
        criteriaRelTypeBox.valueProperty().addListener((o) -> {
            condition.setCriteriaRelType(criteriaRelTypeBox.getValue());
            buildView();
            view.setDirty(true);
        });

        row++;
    }

    /**
     * Builds the multi-select for day-of-week values. Only List values are pre-checked; entries
     * that can't be turned into a DayOfWeek are skipped. After any change the condition's value is
     * the check model's own list of checked days.
     */
    private CheckComboBox<DayOfWeek> createDayOfWeekControl(RateCriteriaCondition condition, List allowedValues, RateCriteriaView view) {
        CheckComboBox<DayOfWeek> valueBox = new CheckComboBox<>();
        IndexedCheckModel<DayOfWeek> checkModel = valueBox.getCheckModel();
        valueBox.setConverter(new EnumStringConverter());
        valueBox.getItems().setAll(allowedValues);

        Object value = condition.getValue();
        if (value instanceof List) {
            ((List) value).stream()
                    .map(this::mapToDayOfWeek)
                    .filter(Objects::nonNull)
                    .forEach(((CheckModel) checkModel)::check);
        }

        checkModel.getCheckedItems().addListener((ListChangeListener<DayOfWeek>) change -> {
            condition.setValue(checkModel.getCheckedItems());
            view.setDirty(true);
        });
        return valueBox;
    }

    /**
     * Returns a DayOfWeek as is or parses its name, so "MONDAY" gives MONDAY; null or an unknown
     * name gives null instead of throwing.
     */
    private DayOfWeek mapToDayOfWeek(Object value) {
        try {
            return value instanceof DayOfWeek ? (DayOfWeek) value : DayOfWeek.valueOf(value.toString());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The relationship type must be non-null here, which buildRow ensures by replacing types not
     * allowed for the config.
     */
    private boolean isBetween(RateCriteriaCondition condition) {
        return condition.getCriteriaRelType().equals(CriteriaRelType.BETWEEN) || condition.getCriteriaRelType().equals(CriteriaRelType.STRICTLY_BETWEEN);
    }

    /**
     * Only Integer and Double get an input field; any other value type reaching the numeric branch
     * of buildRow throws here and aborts the rebuild.
     */
    private NumberInputField createValueField(Class valueType) {
        if (valueType.equals(Integer.class)) {
            return new IntegerInputField();
        }
        if (valueType.equals(Double.class)) {
            return new DoubleInputField();
        }

        throw new IllegalArgumentException("unsupported value type: " + valueType);
    }
}
