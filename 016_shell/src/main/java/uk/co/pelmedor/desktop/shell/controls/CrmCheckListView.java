/*
 * Adds a style class, a custom cell factory and a replaceable text provider to the check list. The
 * replacement selection model reads its selected indices and items straight from the check model.
 * Its selectAll checks every item and clearAndSelect toggles one item's check, so the selection
 * always reflects what is checked. Each cell binds its check box to the item's boolean property
 * from this control and renders its label through the string provider.
 */
package uk.co.pelmedor.desktop.shell.controls;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.util.Callback;

import org.controlsfx.control.CheckListView;

/**
 * Check list view whose selection model is backed by the check model, so that the
 * selected items are the checked items.
 */
public class CrmCheckListView<T> extends CheckListView<T> {

  /**
   * Default string provider, using toString method.
   */
  private Callback<T, String> stringProvider = Object::toString;

  public CrmCheckListView() {
    getStyleClass().add("check-list-view");

    getCheckModel().getCheckedItems().addListener((InvalidationListener) it -> {
      getSelectionModel().clearSelection();
      for (T region : getCheckModel().getCheckedItems()) {
        getSelectionModel().select(region);
      }
    });

    setSelectionModel(new MultipleSelectionModel<T>() {

      {
        // Multiple mode matches the check model, where any number of items can be checked at once.
        setSelectionMode(SelectionMode.MULTIPLE);
      }

      @Override
      public ObservableList<Integer> getSelectedIndices() {
        return getCheckModel().getCheckedIndices();
      }

      @Override
      public ObservableList<T> getSelectedItems() {
        return getCheckModel().getCheckedItems();
      }

      @Override
      public void selectIndices(int index, int... indices) {

      }

      @Override
      public void selectAll() {
        getCheckModel().checkAll();
      }

      @Override
      public void selectFirst() {

      }

      @Override
      public void selectLast() {

      }

      // List cells call this for a plain click, so a click flips the check state. For example, if
      // index 2 is unchecked it becomes checked, and a second click on it clears the check.
      @Override
      public void clearAndSelect(int index) {
        if (!getCheckModel().getCheckedIndices().contains(index)) {
          getCheckModel().check(index);
        } else {
          getCheckModel().clearCheck(index);
        }
      }

      @Override
      public void select(int index) {

      }

      @Override
      public void select(T obj) {

      }

      @Override
      public void clearSelection(int index) {

      }

      @Override
      public void clearSelection() {

      }

      @Override
      public boolean isSelected(int index) {
        return getCheckModel().isChecked(index);
      }

      @Override
      public boolean isEmpty() {
        return false;
      }

      @Override
      public void selectPrevious() {

      }

      @Override
      public void selectNext() {

      }
    });

    setCellFactory(view -> new CheckBoxListCell<T>() {
      {
        getStyleClass().add("crm-check-box-list-cell");
        // Using the control's per-item boolean property ties each check box to the check model, so
        // ticking a box checks the item and checking in code ticks the box.
        setSelectedStateCallback(item -> getItemBooleanProperty(item));
      }

      @Override
      public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        // Reused cells can become empty or hold null, so the text is blanked. Without this a
        // recycled cell would keep its previous item's label.
        if (empty || item == null) {
          setText("");
        } else {
          setText(getStringProvider().call(item));
        }
      }
    });
  }

  public Callback<T, String> getStringProvider() {
    return stringProvider;
  }

  public void setStringProvider(Callback<T, String> stringProvider) {
    // Null is rejected here, so updateItem can always call the provider without a null check.
    this.stringProvider = Objects.requireNonNull(stringProvider, "string provider can not be null");
  }
}
