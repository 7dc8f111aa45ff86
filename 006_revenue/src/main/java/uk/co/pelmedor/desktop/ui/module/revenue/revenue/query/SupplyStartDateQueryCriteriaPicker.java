/*
 * Picker for supply start date criteria: shows the name "Supply start date" and takes its look
 * from SupplyStartDateQueryCriteriaPickerSkin.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.revenue.management.model.query.SupplyStartDateQueryCriteria;

public class SupplyStartDateQueryCriteriaPicker extends CriteriaPicker<SupplyStartDateQueryCriteria> {

    @Override
    public String getName() {
        return "Supply start date";
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new SupplyStartDateQueryCriteriaPickerSkin(this);
    }

}
