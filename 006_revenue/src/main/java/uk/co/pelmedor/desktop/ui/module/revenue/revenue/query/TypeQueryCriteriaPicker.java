/*
 * Criteria picker for contract types, shown under the name "Contract type" and drawn by
 * TypeQueryCriteriaPickerSkin, which holds all of its editing logic.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.revenue.management.model.query.TypeQueryCriteria;

/**
 * Control used to choose valid {@link TypeQueryCriteria}.
 *
 */
public class TypeQueryCriteriaPicker extends CriteriaPicker<TypeQueryCriteria> {
    @Override
    public String getName() {
        return "Contract type";
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TypeQueryCriteriaPickerSkin(this);
    }
}
