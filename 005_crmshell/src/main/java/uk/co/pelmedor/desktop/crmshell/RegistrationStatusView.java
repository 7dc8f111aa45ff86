/*
 * Defines a skinnable control that displays registration status updates: it holds the list of
 * updates, a paging list view, and caller-supplied callbacks for opening an update, showing its
 * details and naming an update. The look and behaviour come from RegistrationStatusViewSkin,
 * created as the default skin. The properties only store state and handlers; nothing in this class
 * reacts to them itself, so any use of the callbacks happens in the skin or in other code that
 * reads them.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.function.Consumer;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;

import uk.co.pelmedor.crm.event.management.model.RegistrationStatusUpdate;
import uk.co.pelmedor.desktop.crmshell.skins.RegistrationStatusViewSkin;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;

public class RegistrationStatusView extends Control {

    /**
     * Created once per control and handed out unchanged by getPagingListView, so every caller
     * works on the same list view instance.
     */
    private final PagingListView<RegistrationStatusUpdate> listView = new PagingListView<>();

    /**
     * Has no initial value, so getOnOpenStatusUpdate returns null until a consumer is set.
     */
    private final ObjectProperty<Consumer<RegistrationStatusUpdate>> onOpenStatusUpdate = new SimpleObjectProperty<>(this, "onOpenStatusUpdate");

    /**
     * Defaults to a callback that maps every update to an empty string, so a reader gets a usable
     * provider without setting one first.
     */
    private final ObjectProperty<Callback<RegistrationStatusUpdate, String>> dflowNameProvider = new SimpleObjectProperty<>(this, "", it -> "");

    /**
     * Starts with its own empty observable list rather than null, so getUpdates can be filled
     * right away; setUpdates replaces the whole list.
     */
    private final ListProperty<RegistrationStatusUpdate> updates = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public RegistrationStatusView() {
        // The style class lets stylesheets target this control.
        getStyleClass().add("registration-status-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new RegistrationStatusViewSkin(this);
    }

    public PagingListView<RegistrationStatusUpdate> getPagingListView() {
        return listView;
    }

    public Consumer<RegistrationStatusUpdate> getOnOpenStatusUpdate() {
        return onOpenStatusUpdate.get();
    }

    public ObjectProperty<Consumer<RegistrationStatusUpdate>> onOpenStatusUpdateProperty() {
        return onOpenStatusUpdate;
    }

    public void setOnOpenStatusUpdate(Consumer<RegistrationStatusUpdate> onOpenStatusUpdate) {
        this.onOpenStatusUpdate.set(onOpenStatusUpdate);
    }

    public Callback<RegistrationStatusUpdate, String> getDflowNameProvider() {
        return dflowNameProvider.get();
    }

    public ObjectProperty<Callback<RegistrationStatusUpdate, String>> dflowNameProviderProperty() {
        return dflowNameProvider;
    }

    public void setDflowNameProvider(Callback<RegistrationStatusUpdate, String> dflowNameProvider) {
        this.dflowNameProvider.set(dflowNameProvider);
    }

    public ObservableList<RegistrationStatusUpdate> getUpdates() {
        return updates.get();
    }

    public ListProperty<RegistrationStatusUpdate> updatesProperty() {
        return updates;
    }

    public void setUpdates(ObservableList<RegistrationStatusUpdate> updates) {
        this.updates.set(updates);
    }

    /**
     * Like onOpenStatusUpdate, this starts out null until a consumer is set.
     */
    private final ObjectProperty<Consumer<RegistrationStatusUpdate>> onShowDetails = new SimpleObjectProperty<>(this, "onShowDetails");

    public Consumer<RegistrationStatusUpdate> getOnShowDetails() {
        return onShowDetails.get();
    }

    public ObjectProperty<Consumer<RegistrationStatusUpdate>> onShowDetailsProperty() {
        return onShowDetails;
    }

    public void setOnShowDetails(Consumer<RegistrationStatusUpdate> onShowDetails) {
        this.onShowDetails.set(onShowDetails);
    }
}
