/*
 * Gas version of the energy supply item field: it uses the same gas icon for both the filled and
 * empty states and labels the meter reference "MPRN:".
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import javafx.scene.Node;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;

public class GasItemField extends EnergySupplyItemField<GasSupplyContract> {

    @Override
    protected Node getFilledIcon() {
        return new FontIcon("crm-icon-gas");
    }

    @Override
    protected Node getEmptyIcon() {
        return new FontIcon("crm-icon-gas");
    }

    @Override
    protected String getEmptyLabelText() {
        return "Gas Contract";
    }

    @Override
    protected String getMPRNLabel() {
        return "MPRN:";
    }
}
