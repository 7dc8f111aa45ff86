/*
 * A JavaFX control that holds a list of top categories, each with its own subcategories, plus a
 * current top-category and subcategory selection, and turns them into CircularChart items and a
 * chart value string. Listeners on the category list and on both selection properties call
 * updateItems, which rebuilds the item list from empty each time. Changing the top category first
 * clears the subcategory selection. ContractBrowserSkin draws the category rows and writes clicks
 * back into these properties. The first top category is treated apart and never becomes a chart
 * item.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.paint.Color;

import uk.co.pelmedor.desktop.crmshell.view.charts.CircularChart;

public class ContractBrowser extends Control {
    public ContractBrowser() {
        getStyleClass().add("contract-browser");

        // reset the subcategory selection when the category changes
        selectedTopCategory.addListener(it -> {
            // Registered before the shared listener below, so it runs first and the later rebuild
            // already sees no subcategory; one top-category change therefore rebuilds the items at
            // least twice, and since each rebuild starts from a cleared list the result is the
            // same.
            setSelectedSubcategory(null);
            updateItems();
        });

        //
        // update chart items when data changes
        //
        InvalidationListener updateItemsListener = it -> updateItems();

        // update items when categories change
        getTopCategories().addListener(updateItemsListener);

        // update items when selection changes
        selectedTopCategory.addListener(updateItemsListener);
        selectedSubcategory.addListener(updateItemsListener);
    }

    //
    // skin
    //

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ContractBrowserSkin(this);
    }

    //
    // chart value
    //

    private final StringProperty chartValue = new SimpleStringProperty(this, "chartValue", "0");

    /**
     * Starts as "0" and is only written by updateItems, and only while a top category is selected,
     * so clearing the selection leaves the last value in place.
     */
    public String getChartValue() { return chartValue.get(); }
    public StringProperty chartValueProperty() { return chartValue; }
    public void setChartValue(String chartValue) { this.chartValue.set(chartValue); }

    /**
     * Rebuilds items from every top category after the first. With no top category selected each
     * becomes a plain item; with one selected, every other category becomes item.placeholder(),
     * and the selected one, if a subcategory is also selected, is split into a subcategory item
     * and the remainder. Example: categories [All 100, A 40, B 60] with A and its subcategory S of
     * 15 selected give items S 15, A 25, B placeholder, with selectedItem S and chartValue "15".
     */
    private void updateItems() {
        getItems().clear();
        // An empty category list leaves items empty and touches neither selectedItem nor
        // chartValue.
        if (!getTopCategories().isEmpty()) {
            TopCategory selectedTopCategory = getSelectedTopCategory();
            Subcategory selectedSubcategory = getSelectedSubcategory();

            // selectedItem is only cleared here; with a subcategory selected it is replaced below
            // only if its top category is selected too.
            if (selectedSubcategory == null) {
                setSelectedItem(null);
            }

            for (TopCategory category : getTopCategories()) {
                // The first category is left out of the chart. indexOf uses equals, which
                // CategoryBase does not override, so this is an identity test and also skips any
                // later repeat of that first instance.
                if (getTopCategories().indexOf(category) != 0) {
                    CircularChart.Item item = category.createItem();
                    if (selectedTopCategory != null) {
                        if (category != selectedTopCategory) {
                            item = item.placeholder();

                            // The value is written once for each unselected category, but it is
                            // always the selected subcategory's count, or the selected category's
                            // count when no subcategory is chosen.
                            setChartValue(Integer.toString(selectedSubcategory != null ? selectedSubcategory.getCount() : selectedTopCategory.getCount()));
                        }
                        else if (selectedSubcategory != null) {
                            // Added before its parent's remainder at the end of this iteration, so
                            // the two items sit next to each other in the chart.
                            CircularChart.Item subItem = new CircularChart.Item(selectedSubcategory.getTitle(), selectedSubcategory.getCount(), selectedSubcategory.getColor());

                            getItems().add(subItem);
                            setSelectedItem(subItem);

                            setChartValue(Integer.toString(selectedSubcategory.getCount()));

                            // The parent keeps only the part its subcategory does not cover, same
                            // label and color; a subcategory count above the parent's gives a
                            // negative remainder.
                            item = new CircularChart.Item(item.getLabel(), item.getValue() - subItem.getValue(), item.getColor());
                        }
                    }
                    getItems().add(item);
                }
            }
        }
    }

    //
    // items
    //

    private final ListProperty<CircularChart.Item> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    /**
     * Replaced wholesale by updateItems on each change, so entries added from outside are gone
     * after the next rebuild.
     */
    public ObservableList<CircularChart.Item> getItems() { return items.get(); }
    public ListProperty<CircularChart.Item> itemsProperty() { return items; }
    public void setItems(ObservableList<CircularChart.Item> items) { this.items.set(items); }

    //
    // selected item
    //

    private final ObjectProperty<CircularChart.Item> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");

    /**
     * Set by updateItems to the subcategory item it has just added to items.
     */
    public CircularChart.Item getSelectedItem() { return selectedItem.get(); }
    public ObjectProperty<CircularChart.Item> selectedItemProperty() { return selectedItem; }
    public void setSelectedItem(CircularChart.Item selectedItem) { this.selectedItem.set(selectedItem); }

    //
    // show subcategories
    //

    private final BooleanProperty showSubcategories = new SimpleBooleanProperty(this, "showSubcategories");

    /**
     * Switches the skin between the top-category grid and the subcategory grid; it has no effect
     * on the chart items.
     */
    public boolean isShowSubcategories() { return showSubcategories.get(); }
    public BooleanProperty showSubcategoriesProperty() { return showSubcategories; }
    public void setShowSubcategories(boolean showSubcategories) { this.showSubcategories.set(showSubcategories); }

    //
    // selected
    //

    private final ObjectProperty<TopCategory> selectedTopCategory = new SimpleObjectProperty<>(this, "selected");

    /**
     * Compared by reference here and in the skin, so a selection is only recognised if it is the
     * same instance held in topCategories.
     */
    public TopCategory getSelectedTopCategory() { return selectedTopCategory.get(); }
    public ObjectProperty<TopCategory> selectedTopCategoryProperty() { return selectedTopCategory; }
    public void setSelectedTopCategory(TopCategory selectedTopCategory) { this.selectedTopCategory.set(selectedTopCategory); }

    /**
     * Only used for the chart when a top category is selected too; cleared whenever the top
     * category changes.
     */
    private final ObjectProperty<Subcategory> selectedSubcategory = new SimpleObjectProperty<>(this, "selected");

    public Subcategory getSelectedSubcategory() { return selectedSubcategory.get(); }
    public ObjectProperty<Subcategory> selectedSubcategoryProperty() { return selectedSubcategory; }
    public void setSelectedSubcategory(Subcategory selectedSubcategory) { this.selectedSubcategory.set(selectedSubcategory); }

    //
    // categories
    //

    private final ListProperty<TopCategory> topCategories = new SimpleListProperty<>(this, "topCategories", FXCollections.observableArrayList());

    /**
     * Index 0 is the leading row: the skin always draws it as selected and styles it apart, and
     * updateItems leaves it out of the chart.
     */
    public ObservableList<TopCategory> getTopCategories() { return topCategories.get(); }
    public ListProperty<TopCategory> topCategoriesProperty() { return topCategories; }
    public void setTopCategories(ObservableList<TopCategory> topCategories) { this.topCategories.set(topCategories); }

    //
    // subcategories
    //

    private final ListProperty<Subcategory> subcategories = new SimpleListProperty<>(this, "subcategories", FXCollections.observableArrayList());

    /**
     * Rows of the subcategory grid; the skin fills it by copying one top category's own list, and
     * updateItems never reads it.
     */
    public ObservableList<Subcategory> getSubcategories() { return subcategories.get(); }
    public ListProperty<Subcategory> subcategoriesProperty() { return subcategories; }
    public void setSubcategories(ObservableList<Subcategory> subcategories) { this.subcategories.set(subcategories); }

    //
    // base category
    //

    static abstract class CategoryBase<T> {
        /**
         * Getters return the fields as they are, so an unset title or subtitle is null and an
         * unset count is 0.
         */
        private String title, subtitle;
        private int count;

        /**
         * Returned directly, not copied; the skin adds these entries to a row's labels and status
         * region when it builds the row, so later edits show only after a rebuild.
         */
        private final List<String> styleClass = new ArrayList<>();

        /**
         * Chart color used when setColor is never called.
         */
        private Color color = Color.RED;

        // user object used for storing any data
        private T userObject;

        public String getTitle() { return title; }

        public void setTitle(String title) { this.title = title; }

        public List<String> getStyleClass() { return styleClass; }

        public int getCount() { return count; }

        public void setCount(int count) { this.count = count; }

        public void setSubtitle(String s) { subtitle = s; }

        public String getSubtitle() { return subtitle; }

        /**
         * Builds a new item from the current title, count and color on each call; later setter
         * calls do not change items already made.
         */
        public CircularChart.Item createItem() {
            return new CircularChart.Item(title, count, color);
        }

        public void setColor(Color color) { this.color = color; }

        public Color getColor() { return color; }

        public void setUserObject(T userObject) { this.userObject = userObject; }

        public T getUserObject() { return userObject; }
    }

    //
    // top category
    //

    public static class TopCategory<T> extends CategoryBase<T> {
        /**
         * Copied into the browser's subcategories when the row's arrow is clicked; when empty the
         * skin hides that arrow.
         */
        private final List<Subcategory> subcategories = new ArrayList<>();

        public List<Subcategory> getSubcategories() { return subcategories; }
    }

    //
    // subcategory
    //

    public static class Subcategory<T> extends CategoryBase<T> {
    }
}
