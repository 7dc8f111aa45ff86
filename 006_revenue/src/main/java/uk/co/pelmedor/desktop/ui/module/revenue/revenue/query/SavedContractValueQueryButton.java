/*
 * Combo-box-style control holding a live list of saved contract value queries and an optional
 * callback that its skin calls with the query the user applies.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Skin;

public class SavedContractValueQueryButton extends ComboBoxBase<SavedContractValueQuery> {

    @Override
    protected Skin<?> createDefaultSkin() {
        return new SavedContractValueQueryButtonSkin(this);
    }

    /**
     * The skin rebuilds its popup rows on every change to this list, and a row's trash icon
     * removes entries from it.
     */
    private final ObservableList<SavedContractValueQuery> items = FXCollections.observableArrayList();

    public final ObservableList<SavedContractValueQuery> getItems() {
        return items;
    }

    /**
     * If this stays null, the skin's apply button just closes the popup.
     */
    private Consumer<SavedContractValueQuery> onApply;

    public final Consumer<SavedContractValueQuery> getOnApply() {
        return onApply;
    }

    public final void setOnApply(Consumer<SavedContractValueQuery> onApply) {
        this.onApply = onApply;
    }

}
