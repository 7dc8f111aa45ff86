/*
 * Gives choice-based field factories a helper that shows a field's options in a ListView. Each
 * selection change is written into the form view's properties under the field's id.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.InvalidationListener;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ListView;

import uk.co.pelmedor.desktop.crmshell.model.form.ChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public abstract class ChoiceFieldFactoryBase<T extends Field<?, ?>> extends SingleFieldFactory<T> {

    /**
     * The list shows the options through a FilteredList with no predicate, so every option
     * appears, and it follows changes to the field's option list.
     */
    protected <V> ListView<V> createListView(final FieldViewFactory fieldViewFactory,
                                          final ChoiceField<?, V, ?> field) {

        final FilteredList<V> filteredList = new FilteredList<>(field.getOptions());
        final ListView<V> listView = new ListView<>();
        // Keeps the list at least 200 pixels tall so several options stay visible in a tight
        // layout.
        listView.setMinHeight(200.0);
        listView.setUserData(FieldDescription.of(field));

        listView.setItems(filteredList);
        listView.disableProperty().bind(field.disabledProperty());
        listView.setCellFactory(field.getCellFactory());

        // Clearing the selection also fires this listener, passing null as the value stored for
        // the id. Values go to the form view's properties map, not to the resolved-value map.
        listView.getSelectionModel().selectedItemProperty().addListener((InvalidationListener) it -> {
            final String id = field.getId();
            final V value = listView.getSelectionModel().getSelectedItem();

            LoggingDomain.VIEW.debug("list selection: field id = " + id + ", value = " + value);

            fieldViewFactory.getPageView()
                    .getFormView()
                    .getProperties()
                    .put(id, value);
        });

        listView.setCellFactory(field.getCellFactory());

        return listView;
    }

}
