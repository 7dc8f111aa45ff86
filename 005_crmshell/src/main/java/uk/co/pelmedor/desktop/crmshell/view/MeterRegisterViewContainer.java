/*
 * A JavaFX control for entering readings across several meter registers; all of its state is
 * exposed as observable properties for its skin to show and change. Readings and multipliers are
 * kept in maps keyed by MeterRegister, earlier readings of the generic reading type sit in a list,
 * and a reference date plus editable, showMultiplier and valid flags complete the state. Beyond
 * those properties, the class only prints the reference date each time it changes.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.MapProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.desktop.crmshell.skins.MeterRegisterViewContainerSkin;

public class MeterRegisterViewContainer<T extends MeterReading> extends Control {

    public MeterRegisterViewContainer() {
        getStyleClass().add("meter-register-view-container");
        
        // An invalidation listener that reads the date back with getReferenceDate, which makes the
        // property valid again, so every later change also prints to standard output.
        referenceDateProperty().addListener( it -> System.out.println("DATE NOW IN METER VIEW: " + getReferenceDate()));
        
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new MeterRegisterViewContainerSkin(this);
    }

    /**
     * Defaults to true; note the getter is named getEditable rather than isEditable.
     */
    private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable", true);

    public boolean getEditable() {
        return editable.get();
    }

    public BooleanProperty editableProperty() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable.set(editable);
    }

    /**
     * Defaults to false here, while a single MeterRegisterView shows its multiplier by default.
     */
    private final BooleanProperty showMultiplier =
            new SimpleBooleanProperty(this, "showMultiplier", false);

    public boolean isShowMultiplier() {
        return showMultiplier.get();
    }

    public BooleanProperty showMultiplierProperty() {
        return showMultiplier;
    }

    public void setShowMultiplier(boolean showMultiplier) {
        this.showMultiplier.set(showMultiplier);
    }
    
    /**
     * Null until set; the only listener in this class prints it.
     */
    private final ObjectProperty<LocalDate> referenceDate = 
            new SimpleObjectProperty<LocalDate>(this, "referenceDate");

    public LocalDate getReferenceDate() {
        return referenceDate.get();
    }

    public ObjectProperty<LocalDate> referenceDateProperty() {
        return referenceDate;
    }

    public void setReferenceDate(LocalDate referenceDate) {
        this.referenceDate.set(referenceDate);
    }

    /**
     * Defaults to false and is never changed by this class, only through setValid or the property.
     */
    private final BooleanProperty valid = 
            new SimpleBooleanProperty(this, "valid", false);

    public boolean isValid() {
        return valid.get();
    }

    public BooleanProperty validProperty() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid.set(valid);
    }

    /**
     * One reading per register, starting as an empty observable hash map. setReadings swaps the
     * whole map, so listeners added to an earlier getReadings() result miss later changes, while
     * listeners on readingsProperty follow the swap.
     */
    private final MapProperty<MeterRegister, Long> readings =
            new SimpleMapProperty<>(this, "readings", FXCollections.observableHashMap());

    public ObservableMap<MeterRegister, Long> getReadings() {
        return readings.get();
    }

    public MapProperty<MeterRegister, Long> readingsProperty() {
        return readings;
    }

    public void setReadings(ObservableMap<MeterRegister, Long> readings) {
        this.readings.set(readings);
    }

    /**
     * A multiplier per register, with the same swap behaviour as readings: observe
     * multipliersProperty to survive setMultipliers.
     */
    private final MapProperty<MeterRegister, Integer> multipliers =
            new SimpleMapProperty<>(this, "multipliers", FXCollections.observableHashMap());

    public ObservableMap<MeterRegister, Integer> getMultipliers() {
        return multipliers.get();
    }

    public MapProperty<MeterRegister, Integer> multipliersProperty() {
        return multipliers;
    }

    public void setMultipliers(ObservableMap<MeterRegister, Integer> multipliers) {
        this.multipliers.set(multipliers);
    }

    /**
     * Starts as an empty observable list; its elements use the container's type argument, so
     * callers can keep their own MeterReading subtype.
     */
    private final ListProperty<T> alreadyExistingMeterReadings =
            new SimpleListProperty<>(this, "alreadyExistingMeterReadings", FXCollections.observableArrayList());

    public ObservableList<T> getAlreadyExistingMeterReadings() {
        return alreadyExistingMeterReadings.get();
    }

    public ListProperty<T> alreadyExistingMeterReadingsProperty() {
        return alreadyExistingMeterReadings;
    }

    public void setAlreadyExistingMeterReadings(ObservableList<T> alreadyExistingMeterReadings) {
        this.alreadyExistingMeterReadings.set(alreadyExistingMeterReadings);
    }
}
