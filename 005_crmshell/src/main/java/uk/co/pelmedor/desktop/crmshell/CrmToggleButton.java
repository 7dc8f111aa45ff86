package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.control.ToggleButton;

/**
 * Toggle button in the CRM's look (style class "crm-toggle-button").
 */
public class CrmToggleButton extends ToggleButton {

    public CrmToggleButton() {
        getStyleClass().add("crm-toggle-button");
    }

    public CrmToggleButton(String text) {
        // Chains to the no-arg constructor so this instance also gets the style class.
        this();
        setText(text);
    }
}
