/*
 * Draws a price-factor pack in a list as a two-row grid. The pack name spans the top row, and the
 * formatted pack type and property type share the second row, with the type label taking the spare
 * width. The grid is built once per cell and reused; updateItem only rewrites the three label
 * texts.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.product.management.model.PriceFactorPack;

public class PriceFactorPackListCell<T extends PriceFactorPack> extends ListCell<T> {

    final Label packNameLabel;
    final Label packTypeLabel;
    final Label propertyTypeLabel;

    public PriceFactorPackListCell() {
        getStyleClass().add("price-factors-pack-cell");

        packNameLabel = new Label();
        packNameLabel.getStyleClass().add("pack-name-label");

        packTypeLabel = new Label();
        packTypeLabel.getStyleClass().add("pack-type-label");

        propertyTypeLabel = new Label();
        propertyTypeLabel.getStyleClass().add("property-type-label");

        var gridPane = new GridPane();
        gridPane.getStyleClass().add("grid-pane");
        gridPane.add(packNameLabel, 0, 0);
        gridPane.add(packTypeLabel, 0, 1);
        gridPane.add(propertyTypeLabel, 1, 1);
        GridPane.setHgrow(packTypeLabel, Priority.ALWAYS);
        GridPane.setColumnSpan(packNameLabel, 2);

        // GRAPHIC_ONLY shows just the grid, so the cell's own text property is never displayed.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphic(gridPane);
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);

        // Cells are recycled, so an emptied cell blanks all three labels; without this, a cell
        // scrolled past the end of the list would keep the previous pack's text.
        if (empty || item == null) {
            packNameLabel.setText("");
            packTypeLabel.setText("");
            propertyTypeLabel.setText("");
        } else {
            packNameLabel.setText(item.getName());
            packTypeLabel.setText("TYPE: " + EnumUtil.formatEnumNameAsSpacedWords(item.getPackType()));
            propertyTypeLabel.setText("PROPERTY TYPE: " + EnumUtil.formatEnumNameAsSpacedWords(item.getPropertyType()));
        }
    }
}
