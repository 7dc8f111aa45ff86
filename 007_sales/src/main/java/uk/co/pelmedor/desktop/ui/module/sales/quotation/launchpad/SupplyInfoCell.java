/*
 * Displays one supply-type summary: an icon chosen from the type, the numeric value, and the
 * type's description. The grid, icon and labels are created once and reused. The cell shows
 * graphic only, and the grid's visibility is bound to the cell's empty state. `updateItem` does
 * nothing for a null item, so stale label text stays hidden rather than cleared.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;

import com.dlsc.gemsfx.gridtable.GridTableCell;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.ui.module.sales.quotation.model.QuotationType;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.model.QuotationTypeSummaryInfo;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class SupplyInfoCell extends GridTableCell<QuotationTypeSummaryInfo, QuotationTypeSummaryInfo> {

    private final Label valueLabel;
    private final Label descLabel;
    private final GridPane gridPane = new GridPane();
    private final FontIcon fontIcon;

    public SupplyInfoCell() {
        gridPane.setPrefWidth(240);
        gridPane.setHgap(20);
        gridPane.setVgap(5);
        // Padding is 20 top and bottom and 15 left and right around the icon-and-text grid.
        gridPane.setPadding(new Insets(20, 15, 20, 15));

        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHalignment(HPos.RIGHT);

        ColumnConstraints col2 = new ColumnConstraints();
        col2.setHalignment(HPos.LEFT);

        RowConstraints row1 = new RowConstraints();
        row1.setValignment(VPos.BOTTOM);

        RowConstraints row2 = new RowConstraints();
        // This configures the second column, not a row: the text column takes all extra horizontal
        // space.
        col2.setHgrow(Priority.ALWAYS);
        row2.setValignment(VPos.TOP);

        valueLabel = new Label();
        valueLabel.getStyleClass().add("value-label");

        descLabel = new Label();
        descLabel.getStyleClass().add("desc-label");

        fontIcon = new FontIcon();
        fontIcon.setIconSize(30);
        fontIcon.getStyleClass().add("icon");

        gridPane.getColumnConstraints().addAll(col1, col2);
        gridPane.getRowConstraints().addAll(row1, row2);

        gridPane.add(fontIcon, 0, 0);
        gridPane.add(valueLabel, 1, 0);
        gridPane.add(descLabel, 1, 1);

        setGraphic(gridPane);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Hides the whole grid for empty rows, since `updateItem` leaves the previous item's texts
        // and icon in place.
        gridPane.visibleProperty().bind(emptyProperty().not());
    }

    @Override
    protected void updateItem(QuotationTypeSummaryInfo item, boolean empty) {
        super.updateItem(item, empty);

        if (item != null) {
            QuotationType supplyType = item.getType();
            // This switch expression has no default, so a constant added to `QuotationType`
            // without a case stops compilation. A null type throws `NullPointerException`.
            fontIcon.setIconCode(switch (supplyType) {
                case GAS -> CrmIcon.GAS;
                case ELECTRICITY -> CrmIcon.ELECTRICITY;
                case DEVICES -> CrmIcon.DEVICE;
                case SUBSCRIPTIONS -> CrmIcon.SUBSCRIPTION;
            });

            // The value is shown as plain `String.valueOf` text, for example 12 becomes "12".
            valueLabel.setText(String.valueOf(item.getValue()));
            descLabel.setText(supplyType.getDesc());
        }
    }
}
