package uk.co.pelmedor.desktop.crmshell;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

import org.kordamp.ikonli.Ikon;

/**
 * One entry of an {@link ActionsView}: an icon and/or a name and what a click on it does.
 */
public class Action {

    private Ikon icon;
    private String name;
    private EventHandler<MouseEvent> onClick;

    public Ikon getIcon() {
        return icon;
    }

    public void setIcon(Ikon icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the handler as last set, or null if none was set; callers check for null before
     * invoking it.
     */
    public EventHandler<MouseEvent> getOnclick() {
        return onClick;
    }

    public void setOnClick(EventHandler<MouseEvent> onClick) {
        this.onClick = onClick;
    }
}
