/*
 * Renders the list form of estimated contract values: a sortable header above a list of rows. The
 * control's items pass through a FilteredList, whose predicate is bound to the control's
 * predicate, and then a SortedList, whose comparator is bound to this skin's comparator property.
 * The inner list view shows the sorted list. Changes to the header's sort criteria replace the
 * comparator, and the rows re-sort at once. Each row is an inner item view that fills its labels
 * when its item changes and calls the control's expand callback on an icon click or a double
 * click.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import java.util.Comparator;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.SortColumn;
import uk.co.pelmedor.desktop.crmshell.SortHeaderView;
import uk.co.pelmedor.desktop.ui.module.revenue.RevenueManagementModule;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class EstimatedContractValueListViewSkin extends SkinBase<EstimatedContractValueListView> {

    private final SortHeaderView headerView = new SortHeaderView();
    private final AdvancedItemListView<EstimatedContractValue> listView = new AdvancedItemListView<>();
    /**
     * The skin holds this, not the control. A null value leaves the SortedList in the filtered
     * list's own order, which is what choosing no sort direction in the header produces.
     */
    private final ObjectProperty<Comparator<EstimatedContractValue>> comparator = new SimpleObjectProperty<>(this, "comparator");

    public EstimatedContractValueListViewSkin(EstimatedContractValueListView control) {
        super(control);
        control.getStyleClass().add("estimated-contract-value-list-view");

        FilteredList<EstimatedContractValue> filteredItems = new FilteredList<>(control.getItems());
        SortedList<EstimatedContractValue> sortedItems = new SortedList<>(filteredItems);

        // bindings
        filteredItems.predicateProperty().bind(control.predicateProperty());
        sortedItems.comparatorProperty().bind(this.comparatorProperty());

        // Rows start sorted by status ascending. The key is an enum, so Comparator.comparing uses
        // declaration order: BLOCKED rows come first and ON_TRACK rows last.
        comparator.set(Comparator.comparing(estimatedContractValue -> EstimatedContractValueStatus.valueOf(estimatedContractValue)));

        // The sort listener below matches on these exact titles, so renaming a column here needs
        // the same change in its switch.
        headerView.getColumns().add(new SortColumn("ID & NAME", 320.0, SortColumn.WidthType.FIXED));
        headerView.getColumns().add(new SortColumn("STATUS", 19.0, SortColumn.WidthType.PERCENTAGE));
        headerView.getColumns().add(new SortColumn("VALUE OF CONTRACT", 29.0, SortColumn.WidthType.PERCENTAGE));
        headerView.getColumns().add(new SortColumn("TYPE OF CONTRACT", 25.0, SortColumn.WidthType.PERCENTAGE));
        headerView.getColumns().add(new SortColumn("DATE", 27.0, SortColumn.WidthType.PERCENTAGE));
        // Index 1 is the STATUS column, so the header shows the same sort that the initial
        // comparator already applies.
        headerView.switchSort(headerView.getColumns().get(1));

        headerView.sortCriteriaProperty().addListener((obs, oldV, newV) -> {
            if (newV.getSortDirection() == SortHeaderView.SortDirection.NONE) {
                comparator.set(null);
            } else {
                // Each branch builds a fresh ascending comparator, so the reversal below happens
                // once per header change rather than on top of the previous comparator.
                switch (newV.getSortedColumn().getName()) {
                    case "ID & NAME" -> {
                        // Blank ids are mapped to the empty string, so rows without an id sort
                        // before all others instead of giving compareTo a null key.
                        comparator.set(Comparator.comparing(estimatedContractValue -> {
                            String contractId = estimatedContractValue.getServiceContractId();
                            return StringUtils.isBlank(contractId) ? "" : contractId;
                        }));
                    }
                    case "STATUS" -> comparator.set(Comparator.comparing(estimatedContractValue -> EstimatedContractValueStatus.valueOf(estimatedContractValue)));
                    case "VALUE OF CONTRACT" -> comparator.set(Comparator.comparing(EstimatedContractValue::getAmount));
                    case "TYPE OF CONTRACT" -> {
                        // Blank product types become the empty string, the same way as blank ids,
                        // and sort first.
                        comparator.set(Comparator.comparing(estimatedContractValue -> {
                            String productTypeId = estimatedContractValue.getProductTypeId();
                            return StringUtils.isBlank(productTypeId) ? "" : productTypeId;
                        }));
                    }
                    case "DATE" -> {
                        // Sorts by the last modified date and falls back to the created date,
                        // which is the same date the row displays.
                        comparator.set(Comparator.comparing(
                                e -> ObjectUtils.firstNonNull(
                                        e.getLastModifiedDate(),
                                        e.getCreatedDate()
                                )
                        ));
                    }
                }
                // Descending is built by reversing the ascending comparator just set.
                if (newV.getSortDirection() == SortHeaderView.SortDirection.DESCENDING) {
                    comparator.set(comparator.get().reversed());
                }
            }
        });

        // configure list view
        listView.setItemViewFactory(view -> new EstimatedContractValueListItemView());
        listView.setItems(sortedItems);

        getChildren().addAll(headerView, listView);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // The header gets its preferred height across the full width, and the list starts 8 pixels
        // below it.
        double headerH = headerView.prefHeight(-1);
        double separator = 8;

        headerView.resizeRelocate(contentX, contentY, contentWidth, headerH);
        listView.resizeRelocate(contentX, contentY + headerH + separator, contentWidth, contentHeight - headerH);
    }

    public final Comparator<EstimatedContractValue> getComparator() {
        return this.comparator.get();
    }

    public final ObjectProperty<Comparator<EstimatedContractValue>> comparatorProperty() {
        return this.comparator;
    }

    public void setComparator(Comparator<EstimatedContractValue> comparator) {
        this.comparator.set(comparator);
    }

    /**
     * Row renderer. The contract id and customer name go to the base view's title and subtitle,
     * while the grid holds status, value, type and date plus an expand icon.
     */
    private final class EstimatedContractValueListItemView extends AdvancedItemView<EstimatedContractValue, EstimatedContractValueStatus> {

        public EstimatedContractValueListItemView() {
            getStyleClass().add("estimated-contract-value-list-item-view");
            setInnerAlignment(Pos.CENTER_LEFT);
            setStatusLabelStrategy(AdvancedItemView.StatusLabelStrategy.ALWAYS_HIDE);

            GridPane gridPane = getGridPane();
            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();
            ColumnConstraints col4 = new ColumnConstraints();
            ColumnConstraints col5 = new ColumnConstraints();
            // The five percentages add up to 100: four label columns and a narrow last column for
            // the icon.
            col1.setPercentWidth(20.0);
            col2.setPercentWidth(30.0);
            col3.setPercentWidth(25.0);
            col4.setPercentWidth(20.0);
            col5.setPercentWidth(5.0);
            gridPane.getColumnConstraints().setAll(col1, col2, col3, col4, col5);

            Label statusValueLabel = createFieldValueLabel();
            Label valueValueLabel = createFieldValueLabel();
            Label typeValueLabel = createFieldValueLabel();
            Label dateValueLabel = createFieldValueLabel();

            StackPane iconPane = new StackPane();
            iconPane.getStyleClass().add("icon-pane");
            iconPane.getChildren().add(new FontIcon(CrmIcon.ARROW_UPPER_RIGHT));
            // A primary single click on the icon expands the row. The event is consumed only when
            // there is an item, so clicks on an empty row pass on.
            iconPane.setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY) {
                    if (getItem() != null) {
                        // getOnExpand returns null when no handler was ever set, hence the
                        // Optional.
                        Optional.ofNullable(getSkinnable().getOnExpand()).ifPresent(c -> c.accept(getItem()));
                        evt.consume();
                    }
                }
            });

            // A primary double click anywhere on the row gives the same expand as the icon.
            setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 2) {
                    if (getItem() != null) {
                        Optional.ofNullable(getSkinnable().getOnExpand()).ifPresent(c -> c.accept(getItem()));
                        evt.consume();
                    }
                }
            });

            gridPane.add(createColumnBox(statusValueLabel), 0, 0);
            gridPane.add(createColumnBox(valueValueLabel), 1, 0);
            gridPane.add(createColumnBox(typeValueLabel), 2, 0);
            gridPane.add(createColumnBox(dateValueLabel), 3, 0);
            gridPane.add(iconPane, 4, 0);

            // Refreshes status, title, subtitle and labels whenever a new item is assigned. The
            // status is recomputed from the value's issue count each time.
            itemProperty().addListener(it -> {
                EstimatedContractValue value = getItem();
                if (value != null) {
                    EstimatedContractValueStatus status = EstimatedContractValueStatus.valueOf(value);
                    setStatus(status);
                    setTitle(value.getServiceContractId());
                    setSubtitle(value.getCustomerName());

                    statusValueLabel.setText(status.name());
                    // Prefixes a pound sign and a space to the amount, formatted by the module's
                    // shared formatter.
                    valueValueLabel.setText("\u00A3 " + RevenueManagementModule.AMOUNT_FORMATTER.format(value.getAmount()));
                    typeValueLabel.setText(value.getProductTypeId());
                    // Uses the same last-modified-then-created date as the DATE sort, and shows an
                    // empty label when both dates are null.
                    dateValueLabel.setText(
                            Optional.ofNullable(
                                            ObjectUtils.firstNonNull(value.getLastModifiedDate(), value.getCreatedDate())
                                    )
                                    .map(RevenueManagementModule.DATE_FORMATTER::format).orElse("")
                    );
                }
            });
        }
    }
}
