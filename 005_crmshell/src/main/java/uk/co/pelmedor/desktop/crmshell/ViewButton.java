/*
 * Small icon button that carries the view-button style class and an eye icon, with an optional
 * button type.
 */
package uk.co.pelmedor.desktop.crmshell;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

public class ViewButton extends SmallIconButton {

    public ViewButton() {
        getStyleClass().add("view-button");
        setIcon(MaterialDesign.MDI_EYE);
    }

    public ViewButton(SmallIconButton.Type type) {
        this();
        setType(type);
    }
}
