/*
 * Searchable, alphabetically sorted side list for one kind of workflow item. Items go into the
 * items property and are sorted by the name from the name supplier. They are then filtered by a
 * case-insensitive substring match of that name against the search field, and the result feeds the
 * list view. The type property of the parent box sets the search field's prompt and id, and the
 * shell property is passed on to the search field. setNameSupplier must be called before two or
 * more items are present, because the comparator calls it.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;

public class SideListView<T> extends WorkflowBox {

    private final ObjectProperty<CrmShell> shell = new SimpleObjectProperty<>(this, "shell");

    private final AdvancedItemListView<T> listView = new AdvancedItemListView<>();
    private final CrmSearchTextField searchTextField = new CrmSearchTextField();
    private Callback<T, String> nameSupplier;

    public SideListView() {
        getStyleClass().add("side-list-view");

        // When evaluated, this binding sets the search field's id to the lower-case type name and
        // returns null as the history id. For example, WORKFLOW gives 'workflow'.
        searchTextField.historyIdProperty().bind(Bindings.createStringBinding(() -> {
            final Type type = getType();

            if (type != null) {
                searchTextField.setId(type.name().toLowerCase());
            }

            return null;
        }, typeProperty()));
        searchTextField.shellProperty().bind(shellProperty());

        // items is initialised before this body runs, like every field initialiser, even though it
        // is declared at the end. Wrapping the property rather than its current list keeps the
        // sort working after setItems swaps the list.
        final SortedList<T> sortedList = new SortedList<>(this.items);
        sortedList.setComparator((o1, o2) -> nameSupplier.call(o1).compareTo(nameSupplier.call(o2)));
        final FilteredList<T> filteredList = new FilteredList<>(sortedList);
        // A blank search shows everything. Otherwise 'inc' keeps 'Incident 7' and 'Since' but
        // drops 'Bucket'. A new predicate is built on each text change, and this makes the
        // filtered list re-evaluate.
        filteredList.predicateProperty().bind(Bindings.createObjectBinding(() -> t ->
                        StringUtils.isBlank(searchTextField.getText())
                                || StringUtils.containsIgnoreCase(nameSupplier.call(t), searchTextField.getText()),
                searchTextField.textProperty()));
        listView.setItems(filteredList);
        // Each cell is sized to its own content rather than to one fixed height.
        listView.setFixedCellSize(Region.USE_COMPUTED_SIZE);

        getChildren().add(createHeader());
        getChildren().add(createBody());
    }

    public CrmShell getShell() {
        return shell.get();
    }

    public ObjectProperty<CrmShell> shellProperty() {
        return shell;
    }

    public void setShell(CrmShell shell) {
        this.shell.set(shell);
    }

    public void setNameSupplier(Callback<T, String> nameSupplier) {
        this.nameSupplier = nameSupplier;
    }

    private Node createBody() {
        searchTextField.promptTextProperty().bind(Bindings.createStringBinding(() -> {
            final Type type = getType();

            return switch (type) {
                case BUCKET -> "Search Bucket";
                case WORKFLOW -> "Search Workflow";
                case INCIDENT -> "Search Incident";
                default -> "";
            };
        }, typeProperty()));

        VBox.setVgrow(listView, Priority.ALWAYS);

        final VBox box = new VBox(searchTextField, listView);
        box.getStyleClass().add("body");
        VBox.setVgrow(box, Priority.ALWAYS);

        return box;
    }

    public AdvancedItemListView<T> getListView() {
        return listView;
    }

    /**
     * @return the content items
     */
    public ObservableList getItems() {
        return items.get();
    }

    /**
     * The content items. Defaults to an
     * {@link FXCollections#observableArrayList() observable, empty ArrayList}.
     *
     * @return the content items property
     */
    public ListProperty<T> itemsProperty() {
        return items;
    }

    /**
     * Sets the content items.
     *
     * @param items the items
     */
    public void setItems(ObservableList items) {
        this.items.set(items);
    }

    private final ListProperty<T> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());
}
