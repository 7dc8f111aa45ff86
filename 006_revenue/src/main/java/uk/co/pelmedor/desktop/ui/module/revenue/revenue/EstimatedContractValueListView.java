/*
 * Contract value view whose default skin is the list skin, created when the control first needs a
 * skin.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import javafx.scene.control.Skin;

public class EstimatedContractValueListView extends EstimatedContractValueView {

    @Override
    protected Skin<?> createDefaultSkin() {
        return new EstimatedContractValueListViewSkin(this);
    }
}
