/*
 * A SmallIconButton preset with the plus-circle icon, which is set in an instance initializer so
 * that both constructors get it.
 */
package uk.co.pelmedor.desktop.crmshell;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class AddButton extends SmallIconButton {

    {
        setIcon(CrmIcon.PLUS_CIRCLE);
    }

    public AddButton() {

    }

    public AddButton(Type type) {
        this();
        setType(type);
    }
}
