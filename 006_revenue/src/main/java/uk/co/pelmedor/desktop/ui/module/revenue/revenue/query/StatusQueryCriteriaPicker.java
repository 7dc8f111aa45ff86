/*
 * Status criteria picker: shows the name "Status" and uses a skin whose four checkboxes set a
 * StatusQueryCriteria min and max.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.revenue.management.model.query.StatusQueryCriteria;

public class StatusQueryCriteriaPicker extends CriteriaPicker<StatusQueryCriteria> {

    @Override
    public String getName() {
        return "Status";
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new StatusQueryCriteriaPickerSkin(this);
    }
}
