/*
 * Adds a style class to the library tags field so stylesheets can target it.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.TagsField;

public class CrmTagsField<T> extends TagsField<T> {

    public CrmTagsField() {
        getStyleClass().add("crm-tags-field");
    }

}
