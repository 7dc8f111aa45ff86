/*
 * A small icon button with the copy icon and the "copy-button" style class, optionally given a
 * type.
 */
package uk.co.pelmedor.desktop.crmshell;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class CopyButton extends SmallIconButton {

    public CopyButton() {
        getStyleClass().add("copy-button");
        setIcon(CrmIcon.COPY);
    }

    public CopyButton(Type type) {
        this();
        setType(type);
    }
}
