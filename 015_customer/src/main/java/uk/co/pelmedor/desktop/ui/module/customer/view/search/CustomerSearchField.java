/*
 * A Control for the customer search text field. Its pattern property is kept in two-way sync with
 * the module's search pattern, and its visuals come from CustomerSearchFieldSkin, which can reach
 * the module through getModule.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.skin.CustomerSearchFieldSkin;

public class CustomerSearchField extends Control {

    private final CustomerManagementModule module;

    public CustomerSearchField(CustomerManagementModule module) {
        // A null module fails here straight away, before any binding is attempted.
        this.module = Objects.requireNonNull(module);

        setFocusTraversable(false);
        getStyleClass().add("customer-search-field");

        // The pattern field is declared below but initialised before this constructor body runs,
        // so the binding is safe. After it, text set on either side appears on the other.
        patternProperty().bindBidirectional(module.searchPatternProperty());
    }

    private final StringProperty pattern = new SimpleStringProperty(this, "pattern");

    public String getPattern() {
        return pattern.get();
    }

    public StringProperty patternProperty() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern.set(pattern);
    }

    public CustomerManagementModule getModule() {
        return module;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CustomerSearchFieldSkin(this);
    }
}
