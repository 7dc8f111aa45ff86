package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import java.util.Optional;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Button that allows the user to "clear" a {@link CriteriaPicker} by clicking it
 */
@DefaultProperty("picker")
public class CriteriaButton extends Button {

    private ObjectProperty<CriteriaPicker<?>> picker;

    /**
     * Construct button
     */
    public CriteriaButton() {
        getStyleClass().add("criteria-button");
        // Binding managed to visible means a hidden button takes no layout space.
        managedProperty().bind(visibleProperty());
        // Delete icon to the right of the title
        setGraphic(new FontIcon(CrmIcon.DELETE));
        setContentDisplay(ContentDisplay.RIGHT);
        // Clear
        setOnAction(evt -> {
            // Clearing the picker nulls its value, which in turn hides this button through the
            // visibility binding.
            Optional.ofNullable(getPicker()).ifPresent(CriteriaPicker::clear);
        });
    }

    /**
     * Picker to use (and clear if triggered)
     *
     * @return property
     */
    public final ObjectProperty<CriteriaPicker<?>> pickerProperty() {
        if (picker == null) {
            picker = new SimpleObjectProperty<>(this, "picker") {
                @Override
                public void set(CriteriaPicker<?> myPicker) {
                    super.set(myPicker);
                    // The old binding is released first so the button stops following a picker
                    // that was replaced; setting null leaves it unbound and keeps its last
                    // visibility and text.
                    visibleProperty().unbind();
                    if (myPicker != null) {
                        setText(myPicker.getName());
                        // The button is visible only while its picker holds a value.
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
