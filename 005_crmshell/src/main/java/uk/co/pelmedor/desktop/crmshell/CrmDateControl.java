package uk.co.pelmedor.desktop.crmshell;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Control;

/**
 * Base of the controls that show a date and let the user pick another one in a popover.
 */
public abstract class CrmDateControl extends Control {

    public abstract LocalDate getValue();

    /**
     * The three members describe one date value, which a subclass backs with the same property.
     */
    public abstract ObjectProperty<LocalDate> valueProperty();

    public abstract void setValue(LocalDate date);
}
