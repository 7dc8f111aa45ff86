/*
 * Small icon button with the edit icon and an "edit-button" style class; it can also take a type.
 */
package uk.co.pelmedor.desktop.crmshell;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class EditButton extends SmallIconButton {

    public EditButton() {
        getStyleClass().add("edit-button");
        setIcon(CrmIcon.EDIT);
    }

    public EditButton(Type type) {
        this();
        setType(type);
    }
}
