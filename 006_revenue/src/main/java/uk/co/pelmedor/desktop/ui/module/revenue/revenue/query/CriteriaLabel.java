/*
 * Shows a "Clear" label tied to a CriteriaPicker. The label is visible only while that picker
 * holds a non-null value, and a primary click clears the picker. Managed is bound to visible, so a
 * hidden label takes no layout space.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;

/**
 * Label that allows the user to "clear" a {@link CriteriaPicker} by clicking it
 */
public class CriteriaLabel extends Label {

    private ObjectProperty<CriteriaPicker<?>> picker;

    /**
     * Construct label
     */
    public CriteriaLabel() {
        setText("Clear");
        getStyleClass().add("criteria-label");
        // Without this binding, a hidden label would still reserve its space in the layout.
        managedProperty().bind(visibleProperty());
        setOnMouseClicked(evt -> {
            // Other mouse buttons are ignored and left unconsumed.
            if (evt.getButton() == MouseButton.PRIMARY) {
                // Clear picker if present
                Optional.ofNullable(getPicker())
                        .ifPresent(CriteriaPicker::clear);
                evt.consume();
            }
        });
    }

    /**
     * Picker to use
     *
     * @return property
     */
    public final ObjectProperty<CriteriaPicker<?>> pickerProperty() {
        // Created on first access; getPicker returns null without creating it.
        if (picker == null) {
            picker = new SimpleObjectProperty<>(this, "picker") {
                @Override
                public void set(CriteriaPicker<?> myPicker) {
                    super.set(myPicker);
                    // Unbinding first releases visibility from the previous picker. When the new
                    // picker is null, visibility keeps its last value and can be set again.
                    visibleProperty().unbind();
                    if (myPicker != null) {
                        // Visibility now tracks whether the new picker's value is non-null.
                        visibleProperty().bind(Bindings.isNotNull(myPicker.valueProperty()));
                    }
                }
            };
        }
        return picker;
    }

    /**
     * Get picker
     *
     * @return picker
     */
    public final CriteriaPicker<?> getPicker() {
        return picker == null ? null : picker.get();
    }

    /**
     * Set picker
     *
     * @param picker picker to set
     */
    public final void setPicker(CriteriaPicker<?> picker) {
        this.pickerProperty().set(picker);
    }
}
