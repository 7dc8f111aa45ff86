/*
 * Criteria picker for contract value, shown under the name "Contract value" and drawn by
 * ValueQueryCriteriaPickerSkin, a two-thumb range slider over amounts.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.revenue.management.model.query.ValueQueryCriteria;

/**
 * Control used to choose valid {@link ValueQueryCriteria}.
 *
 */
public class ValueQueryCriteriaPicker extends CriteriaPicker<ValueQueryCriteria> {
    @Override
    public String getName() {
        return "Contract value";
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ValueQueryCriteriaPickerSkin(this);
    }
}
