/*
 * A control that exposes a single entry for today's balance and an observable list of recent
 * history entries; its default skin, RecentHistorySkin, binds its balance row and its list to
 * these two properties.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.user.management.service.model.RecentHistory;

public class RecentHistoryView extends Control {

    public RecentHistoryView() {
        this.getStyleClass().add("recent-history-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new RecentHistorySkin(this);
    }

    private final ObjectProperty<RecentHistory> todayBalance = new SimpleObjectProperty<>(this, "todayBalance");

    public RecentHistory getTodayBalance() {
        return todayBalance.get();
    }

    public ObjectProperty<RecentHistory> todayBalanceProperty() {
        return todayBalance;
    }

    public void setTodayBalance(RecentHistory todayBalance) {
        this.todayBalance.set(todayBalance);
    }

    /**
     * The property starts by wrapping an empty list; setRecentHistory swaps the wrapped list, and
     * views bound to the property follow the swap.
     */
    private final ListProperty<RecentHistory> recentHistory = new SimpleListProperty<>(FXCollections.observableArrayList());

    public ListProperty<RecentHistory> recentHistoryProperty() {
        return recentHistory;
    }

    public void setRecentHistory(ObservableList<RecentHistory> recentHistory) {
        this.recentHistory.set(recentHistory);
    }

    /**
     * Returns the property itself, which acts as a view of the wrapped list, not the list passed
     * to setRecentHistory.
     */
    public ObservableList<RecentHistory> getRecentHistory() {
        return recentHistory;
    }
}
