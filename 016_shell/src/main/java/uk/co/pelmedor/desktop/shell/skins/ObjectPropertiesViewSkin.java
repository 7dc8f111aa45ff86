/*
 * Shows the properties of the control's current object in a filterable, sortable table, and lets
 * the user step into a property's value and move back and forward through the objects visited.
 * Each change to the control's object runs updateView, which builds an ObjectInfo with
 * getObjectInfo, puts its properties into the FilterView and adds it to the history unless
 * isRefreshInfo is set. The table shows the FilterView's filtered items through a SortedList.
 * Double-clicking a row makes that row's value the control's object, which starts the cycle again.
 * A context menu copies a formatted value or opens a reused details pane in a shell dialog.
 */
package uk.co.pelmedor.desktop.shell.skins;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.DialogPane.Dialog;
import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.FilterView.Filter;
import com.dlsc.gemsfx.FilterView.FilterGroup;
import com.dlsc.gemsfx.ResizableTextArea;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.controls.ObjectPropertiesView;
import uk.co.pelmedor.desktop.shell.controls.PrettyTableView;
import uk.co.pelmedor.desktop.shell.model.BaseInfo;
import uk.co.pelmedor.desktop.shell.model.HistoryManger;
import uk.co.pelmedor.desktop.shell.model.ObjectInfo;
import uk.co.pelmedor.desktop.shell.model.PropertyInfo;
import uk.co.pelmedor.desktop.shell.model.TypeUtil;

import static uk.co.pelmedor.desktop.shell.model.ObjectAnalysisUtil.canAccessComplexObject;
import static uk.co.pelmedor.desktop.shell.model.ObjectAnalysisUtil.getFormattedString;
import static uk.co.pelmedor.desktop.shell.model.ObjectAnalysisUtil.getObjectInfo;
import static uk.co.pelmedor.desktop.shell.util.UIUtil.copyToClipboard;

public class ObjectPropertiesViewSkin extends SkinBase<ObjectPropertiesView> {

    /**
     * Holds the visited ObjectInfo entries; the back and forward buttons and the name field bind
     * to its properties, so they follow each visit or move.
     */
    private final HistoryManger<ObjectInfo> browserHistory = new HistoryManger<>();
    private final FilterView<PropertyInfo> filterView;
    private final PrettyTableView<PropertyInfo> tableView;

    private DetailsPane detailsPane;
    /**
     * Set just before back, forward or refresh runs updateView, so that reloading an object
     * already in the history does not add it again; updateView clears it once it has loaded a
     * non-null object.
     */
    private boolean isRefreshInfo;

    /**
     * Name given to the next ObjectInfo that updateView builds; it starts as "Object" for the root
     * and is replaced by a property name when the user steps into that property.
     */
    private String variableName = "Object";

    public ObjectPropertiesViewSkin(ObjectPropertiesView control) {
        super(control);

        //---------------------------------------------------------------------
        // a navigation bar at the top, below it a text filter, then a table
        // view with all the properties, and below that, a checkbox which
        // determines if properties without data are shown
        //---------------------------------------------------------------------
        filterView = createFilterView();
        // Must run after createFilterView, because the table wraps the filter view's filtered
        // items and would fail on a null filterView.
        tableView = createTableView();
        var navigationBar = createNavigationBar();

        VBox container = new VBox(
                navigationBar,
                filterView,
                tableView,
                createShowNullBox()
        );
        container.getStyleClass().add("container");

        getChildren().add(container);

        // Any change to the control's object rebuilds the rows; the call below fills the table for
        // the object the control already holds.
        control.objectProperty().addListener(it -> updateView());

        updateView();
    }

    private Node createShowNullBox() {
        CheckBox showNullBox = new CheckBox("Include properties with no data.");

        Filter<PropertyInfo> showPropertiesWithDataFilter = new Filter<>("Show only properties with data") {
            @Override
            public boolean test(PropertyInfo property) {
                return property.getValue() != null;
            }
        };

        Filter<PropertyInfo> showAllFilter = new Filter<>("Show all properties") {
            @Override
            public boolean test(PropertyInfo property) {
                return true;
            }
        };

        // A new CheckBox starts unselected, so at first only properties with a non-null value are
        // listed.
        filterView.setAdditionalFilterPredicate(
                showNullBox.isSelected() ? showAllFilter : showPropertiesWithDataFilter
        );

        // Each toggle replaces the predicate with the other filter, so exactly one of the two is
        // in force at any time.
        showNullBox.selectedProperty().addListener(it -> {
            if (showNullBox.isSelected()) {
                filterView.setAdditionalFilterPredicate(showAllFilter);
            } else {
                filterView.setAdditionalFilterPredicate(showPropertiesWithDataFilter);
            }
        });

        return showNullBox;
    }

    private HBox createNavigationBar() {
        ObjectPropertiesView control = getSkinnable();

        var backButton = new Button();
        backButton.getStyleClass().add("small-standard-button-white");
        backButton.setGraphic(new FontIcon(MaterialDesign.MDI_ARROW_LEFT));
        backButton.disableProperty().bind(browserHistory.canGoBackProperty().not());
        // The flag must be set before setObject, because the object listener runs updateView right
        // away, and that call must not record the step as a new visit.
        backButton.setOnAction(event -> {
            isRefreshInfo = true;
            control.setObject(browserHistory.goBack().getValue());
        });

        var forwardButton = new Button();
        forwardButton.getStyleClass().add("small-standard-button-white");
        forwardButton.setGraphic(new FontIcon(MaterialDesign.MDI_ARROW_RIGHT));
        forwardButton.disableProperty().bind(browserHistory.canGoForwardProperty().not());
        forwardButton.setOnAction(event -> {
            isRefreshInfo = true;
            control.setObject(browserHistory.goForward().getValue());
        });

        var refreshButton = new Button();
        refreshButton.getStyleClass().add("small-standard-button-white");
        refreshButton.setGraphic(new FontIcon(MaterialDesign.MDI_REFRESH));
        refreshButton.setOnAction(event -> {
            isRefreshInfo = true;
            // Rebuilds the ObjectInfo for the same object, so changed property values show up,
            // without adding a history entry.
            updateView();
        });

        var objectNameField = new TextField();
        objectNameField.setEditable(false);
        // Shows the current entry as name and simple class name, for example "Object : String";
        // map yields null while the history has no current entry, and updateView only visits
        // non-null objects, so getValue() here has a class.
        objectNameField.textProperty().bind(
                browserHistory.currentProperty().map(it ->
                        it.getVariableName() + " : " + it.getValue().getClass().getSimpleName()
                )
        );

        HBox.setHgrow(objectNameField, Priority.ALWAYS);

        var navigationBar = new HBox(
                backButton,
                forwardButton,
                refreshButton,
                objectNameField
        );
        navigationBar.getStyleClass().add("navigation-bar");

        return navigationBar;
    }

    private FilterView<PropertyInfo> createFilterView() {
        FilterView<PropertyInfo> filterView = new FilterView<>();
        filterView.setTitle("Filter properties by name or type");
        // A property passes the text filter if the text appears, ignoring case, in its name, its
        // translated type name or its formatted value; for example "cou" matches a property named
        // "itemCount".
        filterView.setTextFilterProvider(text -> property ->
                StringUtils.containsIgnoreCase(property.getVariableName(), text)
                        || StringUtils.containsIgnoreCase(TypeUtil.translate(property.getType()), text)
                        || StringUtils.containsIgnoreCase(getFormattedString(property.getValue()), text)
        );

        // Two filter groups: one splits constants from variables, the other sorts properties into
        // type categories using the TypeUtil checks.
        FilterGroup<PropertyInfo> constantGroup = new FilterGroup<>("Symbolic");
        FilterGroup<PropertyInfo> typeGroup = new FilterGroup<>("Type");

        constantGroup.getFilters().addAll(
                new Filter<>("Constant") {
                    @Override
                    public boolean test(PropertyInfo property) {
                        return property.isConstant();
                    }
                },
                new Filter<>("Variable") {
                    @Override
                    public boolean test(PropertyInfo property) {
                        return !property.isConstant();
                    }
                }
        );

        typeGroup.getFilters().addAll(
                new Filter<>("Text") {
                    @Override
                    public boolean test(PropertyInfo property) {
                        return TypeUtil.isTextType(property.getType());
                    }
                },
                new Filter<>("Number") {
                    @Override
                    public boolean test(PropertyInfo property) {
                        return TypeUtil.isNumericType(property.getType());
                    }
                },
                new Filter<>("Yes/No") {
                    @Override
                    public boolean test(PropertyInfo property) {
                        return TypeUtil.isBooleanType(property.getType());
                    }
                },
                new Filter<>("Date & Time") {
                    @Override
                    public boolean test(PropertyInfo property) {
                        return TypeUtil.isDateTimeType(property.getType());
                    }
                },
                new Filter<>("Enumeration") {
                    @Override
                    public boolean test(PropertyInfo propertyInfo) {
                        return TypeUtil.isEnumerationType(propertyInfo.getType());
                    }
                },
                new Filter<>("Collection") {
                    @Override
                    public boolean test(PropertyInfo property) {
                        return TypeUtil.isCollectionMapArrayType(property.getType());

                    }
                }
        );

        // setAll replaces any groups the FilterView already had with these two.
        filterView.getFilterGroups().setAll(constantGroup, typeGroup);

        return filterView;
    }

    private PrettyTableView<PropertyInfo> createTableView() {
        ObjectPropertiesView control = getSkinnable();

        // Sorting goes through a SortedList over the filtered items, so clicking a column header
        // reorders only the view and leaves the FilterView's items in their own order.
        var sortedList = new SortedList<>(filterView.getFilteredItems());

        PrettyTableView<PropertyInfo> tableView = new PrettyTableView<>();
        tableView.setColumnResizePolicy(PrettyTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        tableView.setItems(sortedList);
        VBox.setVgrow(tableView, Priority.ALWAYS);

        // Binding the comparator makes the table's sort order, as set by its column headers, sort
        // the list.
        sortedList.comparatorProperty().bind(tableView.comparatorProperty());

        var nameColumn = new TableColumn<PropertyInfo, PropertyInfo>("Name");
        nameColumn.getStyleClass().add("name-column");

        var typeColumn = new TableColumn<PropertyInfo, Class<?>>("Type");
        typeColumn.getStyleClass().add("type-column");

        var valueColumn = new TableColumn<PropertyInfo, Object>("Value");
        valueColumn.getStyleClass().add("value-column");

        nameColumn.setCellFactory(param -> new NameTableCell());
        // The name column's value is the whole PropertyInfo, so NameTableCell can read both the
        // name and the value it needs for the arrow icon.
        nameColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue()));

        // PropertyValueFactory finds the "type" property by reflection on PropertyInfo; the
        // "value" column below works the same way.
        typeColumn.setCellValueFactory(new PropertyValueFactory<>("type"));
        typeColumn.setCellFactory(param -> new TableCell<>() {
            @Override
            protected void updateItem(Class<?> item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused for different rows, so the graphic and text are reset on each
                // update.
                setGraphic(null);
                if (empty) {
                    setText(null);
                } else {
                    setText(TypeUtil.translate(item));
                }
            }
        });

        valueColumn.setCellValueFactory(new PropertyValueFactory<>("value"));
        valueColumn.setCellFactory(param -> new ValueTableCell());

        tableView.getColumns().setAll(nameColumn, typeColumn, valueColumn);

        MenuItem copyItem = new MenuItem("Copy Value");
        MenuItem showDetailsItem = new MenuItem("Show Details");

        // Does nothing without a selected row or without a shell on the control; otherwise it
        // fills the one DetailsPane, created on first use and kept, and shows it in a resizable
        // dialog titled with the property name.
        showDetailsItem.setOnAction(event -> {
            PropertyInfo propertyInfo = tableView.getSelectionModel().getSelectedItem();
            Shell shell = getSkinnable().getShell();
            if (propertyInfo != null && shell != null) {
                if (detailsPane == null) {
                    detailsPane = new DetailsPane();
                }
                detailsPane.setPropertyInfo(propertyInfo);

                Dialog<Object> dialog = shell.showNode(DialogPane.Type.INFORMATION, propertyInfo.getVariableName(), detailsPane);
                dialog.setResizable(true);
            }
        });

        var contextMenu = new ContextMenu(copyItem, showDetailsItem);
        // The value is formatted when the menu opens, not when Copy is clicked. For a null value,
        // or with no selection, Copy does nothing.
        contextMenu.setOnShown(evt -> {
            PropertyInfo propertyInfo = tableView.getSelectionModel().getSelectedItem();
            // Clearing the handler first stops a handler left from an earlier opening from copying
            // the previous row's value.
            copyItem.setOnAction(null);
            if (propertyInfo != null) {
                Object value = propertyInfo.getValue();
                if (value != null) {
                    String formattedString = getFormattedString(value, false);
                    copyItem.setOnAction(event -> copyToClipboard(getSkinnable(), formattedString));
                }
            }
        });

        tableView.setRowFactory(table -> {
            var row = new TableRow<PropertyInfo>();

            row.setOnMouseClicked(event -> {
                // Any click on a row closes an open menu first, so a left click dismisses it and a
                // right click reopens it at the new spot.
                contextMenu.hide();

                // Clicks on empty filler rows are ignored.
                if (row.isEmpty() || row.getItem() == null) {
                    return;
                }
                PropertyInfo propertyInfo = row.getItem();
                if (event.getButton() == MouseButton.SECONDARY) {
                    // The menu is shown for the table at the pointer; its handlers read the
                    // table's selected item.
                    contextMenu.show(tableView, event.getScreenX(), event.getScreenY());
                } else if (event.getButton() == MouseButton.PRIMARY) {
                    if (event.getClickCount() == 2) {
                        if (canAccessComplexObject(propertyInfo.getValue())) {
                            // variableName is set before setObject because the listener runs
                            // updateView straight away, and that call names the new ObjectInfo
                            // from this field.
                            variableName = propertyInfo.getVariableName();
                            control.setObject(propertyInfo.getValue());
                        }
                    }
                }
            });

            return row;
        });

        return tableView;
    }

    /**
     * Clears the items and any column sort, then lists the new object's properties in the order
     * getObjectInfo returns them; a null object leaves the table empty and the history as it was.
     */
    private void updateView() {
        var obj = getSkinnable().getObject();
        filterView.getItems().clear();
        tableView.getSortOrder().clear();
        if (obj != null) {
            var objectInfo = getObjectInfo(obj);
            objectInfo.setVariableName(variableName);
            filterView.getItems().addAll(objectInfo.getProperties());
            if (!isRefreshInfo) {
                browserHistory.visit(objectInfo);
            }
            isRefreshInfo = false;
            // Columns are sized again for the new content after the rows are added.
            tableView.autoResizeAllColumns();
        }
    }

     /**
      * For a collection, map or array value it shows the element count in a styled label as the
      * graphic, followed by " items. " and the formatted value; for example a three-element list
      * shows "3" then " items. " and its formatted text. Other values show only their formatted
      * text.
      */
     private static class ValueTableCell extends TableCell<PropertyInfo, Object> {
        private final Label countLabel;

        public ValueTableCell() {
            getStyleClass().add("value-cell");

            countLabel = new Label();
            countLabel.getStyleClass().add("count-label");
        }

        @Override
        protected void updateItem(Object item, boolean empty) {
            super.updateItem(item, empty);
            // The graphic is cleared on each update because the cell may before have shown a
            // collection's count label.
            setGraphic(null);
            if (empty) {
                setText(null);
            } else {
                if (TypeUtil.isCollectionMapArrayType(item)) {
                    int length = 0;
                    // Array.getLength reads the length of any array, primitive arrays included,
                    // through reflection.
                    if (item.getClass().isArray()) {
                        length = Array.getLength(item);
                    } else if (item instanceof Collection<?> collection) {
                        length = collection.size();
                    } else if (item instanceof Map<?, ?> map) {
                        // A map counts its entries; a value that fits none of these branches shows
                        // a count of 0.
                        length = map.entrySet().size();
                    }
                    countLabel.setText(String.valueOf(length));
                    setText(" items. " + getFormattedString(item));
                    setGraphic(countLabel);
                } else {
                    setText(getFormattedString(item));
                }
            }
        }
    }

    /**
     * Shows the property name with an arrow icon that is visible only when canAccessComplexObject
     * accepts the value, the same check that allows a double-click to step into it.
     */
    private static class NameTableCell extends TableCell<PropertyInfo, PropertyInfo> {
        private final FontIcon graphic = new FontIcon(MaterialDesign.MDI_ARROW_RIGHT_BOLD);

        public NameTableCell() {
            graphic.getStyleClass().add("expandable-icon");
            // The icon is set once as the graphic; updateItem only changes whether it is visible.
            setGraphic(graphic);
        }

        @Override
        protected void updateItem(PropertyInfo item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                graphic.setVisible(false);
            } else {
                setText(item.getVariableName());
                graphic.setVisible(canAccessComplexObject(item.getValue()));
            }
        }
    }

    /**
     * Lays out the name and type side by side in two columns, each title above its value, with a
     * read-only, wrapping text area for the full value below, spanning both columns.
     */
    private static class DetailsPane extends GridPane {

        public DetailsPane() {
            getStyleClass().add("property-info-details-pane");

            var nameTitleLabel = new Label("Name");
            nameTitleLabel.getStyleClass().add("title-label");

            var nameLabel = new Label();
            nameLabel.getStyleClass().add("desc-label");
            // Each field is bound to propertyInfo, so setPropertyInfo alone refreshes the pane
            // when it is reused for another row.
            nameLabel.textProperty().bind(propertyInfoProperty().map(BaseInfo::getVariableName));

            var typeTitleLabel = new Label("Type");
            typeTitleLabel.getStyleClass().add("title-label");

            var typeLabel = new Label();
            typeLabel.getStyleClass().add("desc-label");
            typeLabel.textProperty().bind(propertyInfoProperty().map(it -> TypeUtil.translate(it.getType())));

            var valueTitleLabel = new Label("Value");
            valueTitleLabel.getStyleClass().add("title-label");

            var valueTextArea = new ResizableTextArea();
            valueTextArea.setEditable(false);
            valueTextArea.setWrapText(true);
            valueTextArea.setResizeHorizontal(true);
            // Formats the value with the same false flag the Copy item uses.
            valueTextArea.textProperty().bind(propertyInfoProperty().map(it -> getFormattedString(it.getValue(), false)));

            VBox.setVgrow(valueTextArea, Priority.ALWAYS);

            add(nameTitleLabel, 0, 0);
            add(nameLabel, 0, 1);
            add(typeTitleLabel, 1, 0);
            add(typeLabel, 1, 1);
            add(valueTitleLabel, 0, 2);
            add(valueTextArea, 0, 3, 2, 2);
        }

        // PropertyInfo property
        private final ObjectProperty<PropertyInfo> propertyInfo = new SimpleObjectProperty<>(this, "propertyInfo");
        /**
         * Observable holder behind the bindings above; setting it updates all three fields.
         */
        public final ObjectProperty<PropertyInfo> propertyInfoProperty() { return propertyInfo; }
        public final PropertyInfo getPropertyInfo() { return propertyInfo.get(); }
        public final void setPropertyInfo(PropertyInfo propertyInfo) { this.propertyInfo.set(propertyInfo); }
    }


}
