/*
 * Adds a style class to the library search field so stylesheets can target it.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.SearchField;

public class CrmSearchField<T> extends SearchField<T> {

    public CrmSearchField() {
        getStyleClass().add("crm-search-field");
    }
}
