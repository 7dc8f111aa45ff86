/*
 * Supplies an observable list of items, so callers can watch it for changes.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.collections.ObservableList;

public interface ItemsListProvider<T> {

    ObservableList<T> getItems();

}
