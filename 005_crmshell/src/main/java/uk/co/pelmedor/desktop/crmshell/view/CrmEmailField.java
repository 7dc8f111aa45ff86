/*
 * Email input field that adds the `crm-email-field` style class and a sample address as prompt
 * text.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.gemsfx.EmailField;

public class CrmEmailField extends EmailField {

    public CrmEmailField() {
        getStyleClass().add("crm-email-field");

        setPromptText("john@acme.co.uk");
    }

}
