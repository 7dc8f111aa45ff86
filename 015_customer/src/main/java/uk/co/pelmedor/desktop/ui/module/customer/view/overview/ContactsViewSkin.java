/*
 * Renders a ContactsView as one vertical stack, rebuilt from scratch each time the contacts
 * property changes. Each contact that is present becomes a collapsible ContactView wrapped in an
 * ActionsDecoratorPane with edit actions, plus delete actions for secondary and emergency, and a
 * separator sits between neighbouring contacts. Missing contacts are offered below as add
 * controls. Because every rebuild creates new ContactView instances, expansionMap keeps each
 * type's expanded state so it survives rebuilds.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.overview;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.ContactType;
import uk.co.pelmedor.crm.user.management.service.model.Contacts;
import uk.co.pelmedor.desktop.crmshell.ActionsDecoratorPane;
import uk.co.pelmedor.desktop.crmshell.view.PropertyDetailView;
import uk.co.pelmedor.desktop.crmshell.view.PropertyItem;
import uk.co.pelmedor.desktop.shell.controls.CrmPhoneNumberLabel;

public class ContactsViewSkin extends SkinBase<ContactsView> {

    private static final PseudoClass EXPANDED = PseudoClass.getPseudoClass("expanded");

    /**
     * Created once and reused by every build; their visibility, set during buildView, decides
     * whether buildView appends them.
     */
    private final Button addPrimaryButton;
    private final Button addSecondaryButton;
    private final Button addEmergencyButton;

    /**
     * Offers one item per missing contact and is shown only when two or three contacts are
     * missing.
     */
    private final MenuButton menuButton;

    private final VBox vBox = new VBox();

    /**
     * Written by each ContactView's expanded listener and read in its constructor. It is never
     * cleared, so states persist for the skin's lifetime; a type with no entry yet defaults to
     * expanded only for PRIMARY.
     */
    private final Map<ContactType, Boolean> expansionMap = new HashMap<>();

    public ContactsViewSkin(ContactsView contactsView) {
        super(contactsView);

        vBox.getStyleClass().add("container");
        // vBox is the skin's only child; all rebuilt content goes inside it.
        getChildren().add(vBox);

        addPrimaryButton = new Button("ADD PRIMARY CONTACT");
        addPrimaryButton.setOnAction(evt -> contactsView.getOnAddPrimary().run());
        // Binding managed to visible makes a hidden button take no layout space.
        addPrimaryButton.managedProperty().bind(addPrimaryButton.visibleProperty());
        addPrimaryButton.setMaxWidth(Double.MAX_VALUE);
        addPrimaryButton.setVisible(false);

        addSecondaryButton = new Button("ADD SECONDARY CONTACT");
        addSecondaryButton.setOnAction(evt -> contactsView.getOnAddSecondary().run());
        addSecondaryButton.managedProperty().bind(addSecondaryButton.visibleProperty());
        addSecondaryButton.setMaxWidth(Double.MAX_VALUE);
        addSecondaryButton.setVisible(false);

        addEmergencyButton = new Button("ADD EMERGENCY CONTACT");
        addEmergencyButton.setOnAction(evt -> contactsView.getOnAddEmergency().run());
        addEmergencyButton.managedProperty().bind(addEmergencyButton.visibleProperty());
        addEmergencyButton.setMaxWidth(Double.MAX_VALUE);
        addEmergencyButton.setVisible(false);

        menuButton = new MenuButton("ADD CONTACT");
        menuButton.setMaxWidth(Double.MAX_VALUE);
        // Unlike the buttons, the menu button's managed flag is not bound, so buildView sets it
        // explicitly alongside visibility.
        menuButton.setVisible(false);

        // The listener rebuilds on every replacement; the direct call below covers a value already
        // set before the skin existed.
        contactsView.contactsProperty().addListener(o -> buildView());
        buildView();
    }

    private void buildView() {

        vBox.getChildren().clear();

        // Worked cases for the count: all three present gives count 3 and no add controls. Primary
        // and emergency present gives count 2, so only addSecondaryButton shows. Only primary
        // present gives count 1, so the menu shows with secondary and emergency items. None
        // present gives count 0, so the menu lists all three.
        Contacts contacts = getSkinnable().getContacts();
        if (contacts != null) {

            int count = 0;
            if (contacts.getPrimary() != null) {
                count++;
            }
            if (contacts.getSecondary() != null) {
                count++;
            }
            if (contacts.getEmergency() != null) {
                count++;
            }

            // one missing contact gets its own add button, several missing ones share the menu button
            addPrimaryButton.setVisible(false);
            // The reused buttons still carry visibility from the previous build, so all are reset
            // before each branch decides.
            addSecondaryButton.setVisible(false);
            addEmergencyButton.setVisible(false);
            // count < 2 means at least two contacts are missing; managed is set as well because it
            // is not bound to visibility here.
            menuButton.setVisible(count < 2);
            menuButton.setManaged(count < 2);
            // Clearing prevents items from accumulating across repeated builds.
            menuButton.getItems().clear();

            if (contacts.getPrimary() != null) {
                // A ContactView is built only in this non-null branch because its constructor
                // reads the matching contact and dereferences it.
                ContactView primaryView = new ContactView(ContactType.PRIMARY);
                ActionsDecoratorPane decoratorPane = new ActionsDecoratorPane(primaryView);
                decoratorPane.setButtonPosition(Pos.TOP_RIGHT);
                decoratorPane.setOnEdit(() -> getSkinnable().getOnEditPrimary().run());
                decoratorPane.setShowExpandButton(true);
                // The bidirectional binding keeps the pane's expand button and a title click in
                // sync, and either route updates expansionMap through the ContactView listener.
                decoratorPane.expandedProperty().bindBidirectional(primaryView.expandedProperty());
                vBox.getChildren().add(decoratorPane);
            } else {
                // count == 2 means this is the only missing contact. The menu item is still added,
                // but the menu is hidden in that case.
                addPrimaryButton.setVisible(count == 2);
                MenuItem item = new MenuItem("Add Primary Contact");
                item.setOnAction(evt -> getSkinnable().getOnAddPrimary().run());
                menuButton.getItems().add(item);
            }

            if (contacts.getSecondary() != null) {
                if (contacts.getPrimary() != null) {
                    // A separator goes in only when an earlier contact is already in the stack.
                    vBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
                }
                ContactView secondaryView = new ContactView(ContactType.SECONDARY);
                ActionsDecoratorPane decoratorPane = new ActionsDecoratorPane(secondaryView);
                decoratorPane.setButtonPosition(Pos.TOP_RIGHT);
                decoratorPane.setOnEdit(() -> getSkinnable().getOnEditSecondary().run());
                // Secondary and emergency panes get a delete action as well as edit.
                decoratorPane.setOnDelete(() -> getSkinnable().getOnDeleteSecondary().run());
                decoratorPane.setShowExpandButton(true);
                decoratorPane.expandedProperty().bindBidirectional(secondaryView.expandedProperty());
                vBox.getChildren().add(decoratorPane);
            } else {
                addSecondaryButton.setVisible(count == 2);
                MenuItem item = new MenuItem("Add Secondary Contact");
                item.setOnAction(evt -> getSkinnable().getOnAddSecondary().run());
                menuButton.getItems().add(item);
            }

            if (contacts.getEmergency() != null) {
                // Either earlier contact justifies a separator above the emergency contact.
                if (contacts.getPrimary() != null || contacts.getSecondary() != null) {
                    vBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
                }
                ContactView emergencyView = new ContactView(ContactType.EMERGENCY);
                ActionsDecoratorPane decoratorPane = new ActionsDecoratorPane(emergencyView);
                decoratorPane.setButtonPosition(Pos.TOP_RIGHT);
                decoratorPane.setOnEdit(() -> getSkinnable().getOnEditEmergency().run());
                decoratorPane.setOnDelete(() -> getSkinnable().getOnDeleteEmergency().run());
                decoratorPane.expandedProperty().bindBidirectional(emergencyView.expandedProperty());
                decoratorPane.setShowExpandButton(true);
                vBox.getChildren().add(decoratorPane);
            } else {
                addEmergencyButton.setVisible(count == 2);
                MenuItem item = new MenuItem("Add Emergency Contact");
                item.setOnAction(evt -> getSkinnable().getOnAddEmergency().run());
                menuButton.getItems().add(item);
            }
        }

        // Add controls are appended after all contact panes, in the fixed order primary,
        // secondary, emergency, then the menu.
        if (addPrimaryButton.isVisible()) {
            vBox.getChildren().add(addPrimaryButton);
        }

        if (addSecondaryButton.isVisible()) {
            vBox.getChildren().add(addSecondaryButton);
        }

        if (addEmergencyButton.isVisible()) {
            vBox.getChildren().add(addEmergencyButton);
        }

        if (menuButton.isVisible()) {
            vBox.getChildren().add(menuButton);
        }

    }


    /**
     * An inner, non-static class so it can read the skin's expansionMap and skinnable; shows a
     * clickable title row above a detail list of the contact's non-blank fields.
     */
    class ContactView extends VBox {

        /**
         * Starts false, but the constructor overwrites it from expansionMap.
         */
        private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded", false);

        public ContactView(ContactType type) {

            Objects.requireNonNull(type);

            // remember the expansion state so it survives a rebuild of the view
            expandedProperty().addListener(o -> ContactsViewSkin.this.expansionMap.put(type, isExpanded()));
            // The title is built from the enum's getType() text followed by " Contact".
            String title = type.getType() + " Contact";

            // The switch covers all three types; the contact it returns is assumed non-null below.
            Contact contact = switch (type) {
                case PRIMARY -> getSkinnable().getContacts().getPrimary();
                case SECONDARY -> getSkinnable().getContacts().getSecondary();
                case EMERGENCY -> getSkinnable().getContacts().getEmergency();
            };

            setFillWidth(true);
            setAlignment(Pos.CENTER_LEFT);
            getStyleClass().add("contact");

            Label titleLabel = new Label();
            titleLabel.getStyleClass().add("title-label");
            titleLabel.setMaxWidth(Double.MAX_VALUE);
            HBox.setHgrow(titleLabel, Priority.ALWAYS);
            titleLabel.setText(title);
            titleLabel.setCursor(Cursor.HAND);
            // The listener is already registered at this point, so this initial value is written
            // to the map when it changes the property. On a first build, PRIMARY goes from false
            // to true and stores PRIMARY=true; SECONDARY stays false, so nothing is written for
            // it.
            setExpanded(ContactsViewSkin.this.expansionMap.getOrDefault(type, type.equals(ContactType.PRIMARY)));

            HBox titleBox = new HBox(titleLabel);
            titleBox.getStyleClass().add("title-container");
            // Clicking anywhere in the title row toggles the expanded state.
            titleBox.setOnMouseClicked(evt -> setExpanded(!isExpanded()));
            titleBox.setMouseTransparent(false);
            getChildren().add(titleBox);

            PropertyDetailView propertyDetailView = new PropertyDetailView();
            propertyDetailView.setDetailText(null);

            // Only non-blank fields are listed; a contact with every field blank shows just its
            // title row.
            if (StringUtils.isNotBlank(contact.getContactName())) {
                propertyDetailView.getItems().add(new PropertyItem("NAME:", contact.getContactName()));
            }
            if (StringUtils.isNotBlank(contact.getEmailAddress())) {
                propertyDetailView.getItems().add(new PropertyItem("EMAIL:", contact.getEmailAddress()));
            }
            if (StringUtils.isNotBlank(contact.getHomeTelephoneNumber())) {
                // The three phone fields are given a CrmPhoneNumberLabel as their display node,
                // unlike name and email.
                propertyDetailView.getItems().add(new PropertyItem("LAND LINE:", contact.getHomeTelephoneNumber(), new CrmPhoneNumberLabel()));
            }
            if (StringUtils.isNotBlank(contact.getMobileNumber())) {
                propertyDetailView.getItems().add(new PropertyItem("MOBILE:", contact.getMobileNumber(), new CrmPhoneNumberLabel()));
            }
            if (StringUtils.isNotBlank(contact.getWorkTelephoneNumber())) {
                propertyDetailView.getItems().add(new PropertyItem("WORK:", contact.getWorkTelephoneNumber(), new CrmPhoneNumberLabel()));
            }

            // While collapsed, the details are hidden and also take no layout space.
            propertyDetailView.visibleProperty().bind(expandedProperty());
            propertyDetailView.managedProperty().bind(expandedProperty());
            getChildren().add(propertyDetailView);

        }

        public BooleanProperty expandedProperty() {
            return expanded;
        }

        public boolean isExpanded() {
            return expanded.get();
        }

        public void setExpanded(boolean expanded) {
            this.expanded.set(expanded);
        }

    }


}
