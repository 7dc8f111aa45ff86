/*
 * Builds a form that shows an electricity meter's details beside a date picker and collects
 * consumption figures for it. The detail labels are bound to the meter property. Each meter change
 * runs updateView, which rebuilds the value area: a single estimate field when the profile class
 * is "00", otherwise one numeric field per register with its value kept in meterReadingMap.
 * Callers read getDate, getSmartMeterValue or getMeterReadingMap after the user has entered data.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;

public class EstimatedAnnualConsumptionDialog extends GridPane {

    /**
     * This map is cleared and refilled on every meter change. It is the same instance that
     * getMeterReadingMap returns, so callers always see the current meter's registers.
     */
    private final Map<MeterRegister, ObjectProperty<Double>> meterReadingMap = new HashMap<>();

    private final CrmCalendarPicker datePicker = new CrmCalendarPicker();

    public EstimatedAnnualConsumptionDialog() {
        getStyleClass().add("estimated-annual-consumption-dialog");

        // Bidirectional, so the picker and setDate stay in sync. The property starts at today's
        // date.
        datePicker.valueProperty().bindBidirectional(dateProperty());
        datePicker.setMaxWidth(Double.MAX_VALUE);

        // Each label depends on the meter property and shows empty text while no meter is set.
        mpanLabel.textProperty().bind(Bindings.createStringBinding(() -> getMeter() != null ? getMeter().getMprn() : "", meter));
        pcLabel.textProperty().bind(Bindings.createStringBinding(() -> getMeter() != null ? getMeter().getProfileClass() : "", meter));
        supplierLabel.textProperty().bind(Bindings.createStringBinding(() -> getMeter() != null ? getMeter().getSupplierName() : "", meter));
        gspLabel.textProperty().bind(Bindings.createStringBinding(() -> getMeter() != null ? getMeter().getCurrentGspGroupName() : "", meter));
        settlementLabel.textProperty().bind(Bindings.createStringBinding(() -> getMeter() != null ? getMeter().getStdSettlementConfig() : "", meter));
        measurementLabel.textProperty().bind(Bindings.createStringBinding(() -> getMeter() != null ? getMeter().getMeasurementClass() : "", meter));

        valueGridPane.getStyleClass().add("value-grid-pane");

        // Nothing is built in the value area until a meter is set, so the form starts with no
        // value fields.
        meter.addListener(it -> {
            updateView();
        });

        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        col1.setHgrow(Priority.NEVER);
        col2.setHgrow(Priority.ALWAYS);
        getColumnConstraints().setAll(col1, col2);

        // Both grids use the same constraints: a fixed label column and a value column that takes
        // the remaining width.
        valueGridPane.getColumnConstraints().setAll(col1, col2);

        add(new Label("Date:"), 0, 0);
        add(datePicker, 1, 0);

        add(new Label("MPAN:"), 0, 1);
        add(mpanLabel, 1, 1);

        add(new Label("Profile Class:"), 0, 2);
        add(pcLabel, 1, 2);

        add(new Label("Supplier:"), 0, 3);
        add(supplierLabel, 1, 3);

        add(new Label("GSP Group:"), 0, 4);
        add(gspLabel, 1, 4);

        add(new Label("Settlement Config:"), 0, 5);
        add(settlementLabel, 1, 5);

        add(new Label("Measurement Class:"), 0, 6);
        add(measurementLabel, 1, 6);

        // The 'registers' label that will show the word either 'estimate' or 'registers' based on the meter config. If estimate (PC 00), the valueGridPane should have a simple TextField, otherwise the valueGridPane will be populated with the list of registers
        registersLabel = new Label();
        // The label is allowed to grow to fill its cell in row 7.
        registersLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        setFillWidth(registersLabel, true);
        registersLabel.getStyleClass().add("registers-label");

        add(registersLabel, 0, 7);
        add(valueGridPane, 1, 7);
    }

    /**
     * This is not reset in updateView, so an estimate entered for one meter is still held after a
     * meter change and shows in the new estimate field.
     */
    private final ObjectProperty<Double> smartMeterValue = new SimpleObjectProperty<>();
    public Double getSmartMeterValue() {
        return smartMeterValue.get();
    }

    /**
     * Example: for a meter with profile class "00", the label reads "Estimate:" and one field is
     * shown. For a meter with two registers, rows 0 and 1 each hold a register id label and a
     * field.
     */
    private void updateView() {
        // Clear map and ValueGridPane of all nodes
        meterReadingMap.clear();
        valueGridPane.getChildren().clear();

        final ElectricityMeter meter = getMeter();

        if (meter != null) {
            // If meter is PC 00, show estimate view, otherwise show meter registers

            if(meter.getProfileClass().equals("00")) {
                registersLabel.setText("Estimate:");
                DoubleNumberTextField field = new DoubleNumberTextField();
                field.valueProperty().bindBidirectional(smartMeterValue);
                valueGridPane.add(field, 0, 0);
            } else {
                registersLabel.setText("Register(s):");

                List<MeterRegister> meterRegisters = meter.getMeterRegisters();

                for(int i = 0; i < meterRegisters.size(); i++) {
                    MeterRegister register = meterRegisters.get(i);

                    // Each register's value starts as null until the user types a number.
                    ObjectProperty<Double> valueProperty = new SimpleObjectProperty<>();

                    meterReadingMap.put(register, valueProperty);

                    DoubleNumberTextField field = new DoubleNumberTextField();
                    field.valueProperty().bindBidirectional(valueProperty);

                    Label nameLabel = new Label(register.getRegisterId());

                    valueGridPane.add(nameLabel, 0, i);
                    valueGridPane.add(field, 1, i);
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy; it is rebuilt whenever the meter changes.
     */
    public Map<MeterRegister, ObjectProperty<Double>> getMeterReadingMap() {
        return meterReadingMap;
    }

    private final GridPane valueGridPane = new GridPane();

    private final Label mpanLabel = new Label();
    private final Label pcLabel = new Label();
    private final Label supplierLabel = new Label();
    private final Label gspLabel = new Label();
    private final Label settlementLabel = new Label();
    private final Label measurementLabel = new Label();
    private final Label registersLabel;

    private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<>();
    public ElectricityMeter getMeter() {
        return meter.get();
    }
    public ObjectProperty<ElectricityMeter> meterProperty() {
        return meter;
    }
    public void setMeter(ElectricityMeter meter) {
        this.meter.set(meter);
    }

    /**
     * Defaults to the system clock's current date.
     */
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(LocalDate.now());
    public LocalDate getDate() {
        return date.get();
    }
    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }
    public void setDate(LocalDate date) {
        this.date.set(date);
    }
}
