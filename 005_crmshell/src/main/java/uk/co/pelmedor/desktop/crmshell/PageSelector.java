/*
 * Control, drawn by PageSelectorSkin, that holds a Session and hides itself unless that session
 * has more than one page.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.PageSelectorSkin;

public class PageSelector extends Control {

    public PageSelector() {
        getStyleClass().add("page-selector");

        // The page count is read only when the session property changes, and a null session leaves
        // the previous visibility; managed follows visible so a hidden selector takes no layout
        // space.
        session.addListener(it -> {
            Session<?, ?> session = this.session.get();
            if (session != null) {
                setVisible(session.getPages().size() > 1);
                setManaged(session.getPages().size() > 1);
            }
        });
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new PageSelectorSkin(this);
    }

    private final ObjectProperty<Session<?, ?>> session = new SimpleObjectProperty<>(this, "session");

    public Session<?, ?> getSession() {
        return session.get();
    }

    public ObjectProperty<Session<?, ?>> sessionProperty() {
        return session;
    }

    public void setSession(Session<?, ?> session) {
        this.session.set(session);
    }

}
