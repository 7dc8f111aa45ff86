/*
 * Small icon button with a trashcan icon and a "delete-button" style class; it can also take a
 * type.
 */
package uk.co.pelmedor.desktop.crmshell;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class DeleteButton extends SmallIconButton {

    public DeleteButton() {
        getStyleClass().add("delete-button");
        setIcon(CrmIcon.TRASHCAN);
    }

    public DeleteButton(Type type) {
        this();
        setType(type);
    }
}
