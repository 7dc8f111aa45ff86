/*
 * Builds a filtered list view for a value-choice field and links it to other fields through the
 * form view's shared property map. Selecting an item puts the chosen Value into that map under the
 * field's id. A listener on the same map watches for the field's parent id, narrows the options to
 * those belonging to the parent's chosen value, and then selects the first remaining option. That
 * selection is in turn written back into the map, so a choice in a parent field can cascade down a
 * chain of dependent fields.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.model.form.ValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public abstract class ValueChoiceFieldFactoryBase<T extends Field<?, ?>>
    extends SingleFieldFactory<T> {

  /**
   * Returns a list view over a FilteredList that wraps the field's options, so installMapListener
   * can narrow what is shown without changing the option list itself.
   */
  protected ListView<Value> createValueListView(FieldViewFactory factory,
      ValueChoiceField field) {
    ObservableList<Value> options = field.getOptions();
    FilteredList<Value> filteredList = new FilteredList<>(options);

    ListView<Value> listView = new ListView<>();

    listView.setMinHeight(200);
    listView.setUserData(FieldDescription.of(field));
    listView.setItems(filteredList);

    listView.disableProperty().bind(field.disabledProperty());

    // update map when item is selected
    listView.getSelectionModel().selectedItemProperty()
        .addListener(it -> {
          String id = field.getId();
          Value value = listView.getSelectionModel().getSelectedItem();

          LoggingDomain.VIEW.debug(
              "list selection: field id = " + id + ", value = " + value);

          // The form view's property map is the shared state that dependent fields' listeners
          // read. Clearing the selection stores a null value, and those listeners skip it because
          // it is not a Value.
          factory.getPageView().getFormView().getProperties().put(id, value);
        });

    listView.setCellFactory(view -> new ListCell<>() {
      @Override protected void updateItem(Value item, boolean empty) {
        super.updateItem(item, empty);

        // Cells are reused, so an empty cell must reset its text or it would keep the label of an
        // earlier item.
        if (item == null || empty) {
          setText("");
        } else {
          setText(item.getLabel());
        }
      }
    });

    // apply default selection
    options.stream()
        .filter(Value::isDefaultValue)
        .findFirst()
        .ifPresent(it -> listView
            .getSelectionModel()
            .select(it));

    // By this point the default option has been selected and stored in the map by the selection
    // listener. From here on, every new value under the parent's key refilters this list and
    // selects index 0.
    this.installMapListener(factory, filteredList, field,
        () -> listView.getSelectionModel().select(0));

    return listView;
  }

  /**
   * Registers a listener on the form view's property map that reacts only to entries keyed by the
   * field's parent id, so fields without a parent id never react. The runnable runs after each new
   * predicate is applied, letting the caller pick a selection among the filtered items.
   */
  protected void installMapListener(
      FieldViewFactory factory,
      FilteredList<Value> filteredList,
      ValueChoiceField<?, ?> field,
      Runnable runnable) {
    MapChangeListener<? super Object, ? super Object> mapChangeListener = change -> {
      Object key = change.getKey();

      // make sure the key is what we expected
      if ((key instanceof String fieldId)
          && (field.getParentId().isPresent() && fieldId.equals(
          field.getParentId().get()))) {
        // A replaced entry also reports wasAdded, so only removal of the parent's entry reaches
        // the else branch, which shows all options again. An added value that is not a Value,
        // including null, leaves the filter as it was.
        if (change.wasAdded()) {
          Object obj = change.getValueAdded();
          if (obj instanceof Value value) {
            String id = value.getId();

            LoggingDomain.VIEW.debug("applying predicate, parent value ID: " + id);

            // Keeps options with no parent id and options whose trimmed parent id equals the
            // chosen parent value's id. For a parent value id "A", an option with parent id " A "
            // stays visible and so does one with no parent id.
            filteredList.setPredicate(
                listValue -> !listValue.getParentId().isPresent()
                    || listValue.getParentId().get().trim().equals(id));
            runnable.run();
          }
        } else {
          // no value, so we should clear any predicate
          filteredList.setPredicate(null);
        }
      }
    };

    factory.getPageView().getFormView().getProperties()
        .addListener(mapChangeListener);
  }
}
