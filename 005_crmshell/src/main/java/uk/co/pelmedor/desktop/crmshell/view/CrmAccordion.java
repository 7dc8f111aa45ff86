/*
 * Accordion control holding `CrmAccordionItem` children, drawn by `CrmAccordionSkin`, with at most
 * one item marked expanded through `expandedItem`.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.CrmAccordionSkin;

@DefaultProperty("items")
public class CrmAccordion extends Control {

    private final ObservableList<CrmAccordionItem> items = FXCollections.observableArrayList();
    private final ObjectProperty<CrmAccordionItem> expandedItem = new SimpleObjectProperty<>(this, "expandedItem");

    public CrmAccordion() {
        getStyleClass().add("crm-accordion");

        // Keeps the expanded flags in step with `expandedItem`: the previous item collapses and
        // the new one expands, and setting null collapses the previous item without expanding
        // another. Setting the same item again does not fire the listener.
        expandedItem.addListener((observableValue, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.setExpanded(false);
            }
            if (newValue != null) {
                newValue.setExpanded(true);
            }
        });
    }

    public final ObservableList<CrmAccordionItem> getItems() {
        return items;
    }

    public final ObjectProperty<CrmAccordionItem> expandedItemProperty() {
        return expandedItem;
    }

    public final CrmAccordionItem getExpandedItem() {
        return expandedItem.get();
    }

    public final void setExpandedItem(CrmAccordionItem item) {
        expandedItem.set(item);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CrmAccordionSkin(this);
    }

}
