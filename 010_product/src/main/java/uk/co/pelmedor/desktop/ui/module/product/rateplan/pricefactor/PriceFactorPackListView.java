/*
 * Paging list of price-factor packs that allows one selected pack at a time. Each row is drawn by
 * a PriceFactorPackListCell, and the list's preferred width is 600 pixels.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import javafx.scene.control.SelectionMode;

import uk.co.pelmedor.crm.product.management.model.PriceFactorPack;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;

public class PriceFactorPackListView<T extends PriceFactorPack<?>> extends PagingListView<T> {

    public PriceFactorPackListView() {
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setCellFactory(listView -> new PriceFactorPackListCell<>());
        setPrefWidth(600);
    }
}
