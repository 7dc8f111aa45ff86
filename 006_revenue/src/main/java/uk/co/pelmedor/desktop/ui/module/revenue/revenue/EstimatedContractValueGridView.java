/*
 * Contract value view whose default skin lays the items out as a paged grid of tiles.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import javafx.scene.control.Skin;

public class EstimatedContractValueGridView extends EstimatedContractValueView {

    @Override
    protected Skin<?> createDefaultSkin() {
        return new EstimatedContractValueGridViewSkin(this);
    }
}
