/*
 * A JavaFX control that holds a customer's Contacts value and eight Runnable callbacks, and has no
 * drawing logic of its own. ContactsViewSkin does the rendering: it rebuilds its content whenever
 * the contacts property is replaced. It runs the edit, add and delete callbacks from its buttons
 * and menu items. Primary, secondary and emergency each have edit and add callbacks, but only
 * secondary and emergency have a delete callback. The skin calls run() on these callbacks
 * directly, so a handler should be set before its matching control can be used.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.overview;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.user.management.service.model.Contacts;

public class ContactsView extends Control {


    public ContactsView() {
        // The "contacts-view" style class lets stylesheets target this control separately from
        // other Controls.
        getStyleClass().add("contacts-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // Without a skin set by the caller, JavaFX calls this to render the control through
        // ContactsViewSkin.
        return new ContactsViewSkin(this);
    }

    /**
     * The skin listens to this property and rebuilds everything when it changes. Editing fields
     * inside the same Contacts object does not rebuild, and setting the identical instance again
     * does not either, because SimpleObjectProperty only notifies when the reference differs.
     */
    private final ObjectProperty<Contacts> contacts = new SimpleObjectProperty<>(this, "contacts");

    public Contacts getContacts() {
        return contacts.get();
    }

    public ObjectProperty<Contacts> contactsProperty() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts.set(contacts);
    }

    /**
     * Runs when the edit action on the primary contact's decorator pane is used.
     */
    private final ObjectProperty<Runnable> onEditPrimary = new SimpleObjectProperty<>(this, "onEditPrimary");

    public Runnable getOnEditPrimary() {
        return onEditPrimary.get();
    }

    public ObjectProperty<Runnable> onEditPrimaryProperty() {
        return onEditPrimary;
    }

    public void setOnEditPrimary(Runnable onEditPrimary) {
        this.onEditPrimary.set(onEditPrimary);
    }

    /**
     * Runs when the edit action on the secondary contact's decorator pane is used.
     */
    private final ObjectProperty<Runnable> onEditSecondary = new SimpleObjectProperty<>(this, "onEditSecondary");

    public Runnable getOnEditSecondary() {
        return onEditSecondary.get();
    }

    public ObjectProperty<Runnable> onEditSecondaryProperty() {
        return onEditSecondary;
    }

    public void setOnEditSecondary(Runnable onEditSecondary) {
        this.onEditSecondary.set(onEditSecondary);
    }

    /**
     * Runs when the edit action on the emergency contact's decorator pane is used.
     */
    private final ObjectProperty<Runnable> onEditEmergency = new SimpleObjectProperty<>(this, "onEditEmergency");

    public Runnable getOnEditEmergency() {
        return onEditEmergency.get();
    }

    public ObjectProperty<Runnable> onEditEmergencyProperty() {
        return onEditEmergency;
    }

    public void setOnEditEmergency(Runnable onEditEmergency) {
        this.onEditEmergency.set(onEditEmergency);
    }

    /**
     * Shared by the dedicated add-primary button and the "Add Primary Contact" menu item, so
     * whichever of the two the skin shows triggers the same handler.
     */
    private final ObjectProperty<Runnable> onAddPrimary = new SimpleObjectProperty<>(this, "onAddPrimary");

    public Runnable getOnAddPrimary() {
        return onAddPrimary.get();
    }

    public ObjectProperty<Runnable> onAddPrimaryProperty() {
        return onAddPrimary;
    }

    public void setOnAddPrimary(Runnable onAddPrimary) {
        this.onAddPrimary.set(onAddPrimary);
    }

    /**
     * Shared by the add-secondary button and its menu item, as with onAddPrimary.
     */
    private final ObjectProperty<Runnable> onAddSecondary = new SimpleObjectProperty<>(this, "onAddSecondary");

    public Runnable getOnAddSecondary() {
        return onAddSecondary.get();
    }

    public ObjectProperty<Runnable> onAddSecondaryProperty() {
        return onAddSecondary;
    }

    public void setOnAddSecondary(Runnable onAddSecondary) {
        this.onAddSecondary.set(onAddSecondary);
    }

    /**
     * Shared by the add-emergency button and its menu item, as with onAddPrimary.
     */
    private final ObjectProperty<Runnable> onAddEmergency = new SimpleObjectProperty<>(this, "onAddEmergency");

    public Runnable getOnAddEmergency() {
        return onAddEmergency.get();
    }

    public ObjectProperty<Runnable> onAddEmergencyProperty() {
        return onAddEmergency;
    }

    public void setOnAddEmergency(Runnable onAddEmergency) {
        this.onAddEmergency.set(onAddEmergency);
    }

    /**
     * Runs from the delete action on the secondary contact's pane; primary has no delete
     * counterpart.
     */
    private final ObjectProperty<Runnable> onDeleteSecondary = new SimpleObjectProperty<>(this, "onDeleteSecondary");

    public Runnable getOnDeleteSecondary() {
        return onDeleteSecondary.get();
    }

    public ObjectProperty<Runnable> onDeleteSecondaryProperty() {
        return onDeleteSecondary;
    }

    public void setOnDeleteSecondary(Runnable onDeleteSecondary) {
        this.onDeleteSecondary.set(onDeleteSecondary);
    }

    /**
     * Runs from the delete action on the emergency contact's pane.
     */
    private final ObjectProperty<Runnable> onDeleteEmergency = new SimpleObjectProperty<>(this, "onDeleteEmergency");

    public Runnable getOnDeleteEmergency() {
        return onDeleteEmergency.get();
    }

    public ObjectProperty<Runnable> onDeleteEmergencyProperty() {
        return onDeleteEmergency;
    }

    public void setOnDeleteEmergency(Runnable onDeleteEmergency) {
        this.onDeleteEmergency.set(onDeleteEmergency);
    }

}
