/*
 * Electricity variant of the energy supply item field: it uses the electricity font icon for both
 * empty and filled states, labels the measuring-point number "MPAN:", and records the contract's
 * supply direction before the shared filled layout is built.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import javafx.scene.Node;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;

public class ElectricityItemField extends EnergySupplyItemField<ElectricitySupplyContract> {

    @Override
    protected Node getFilledIcon() {
        // A new icon on each call, since a node can sit in only one parent.
        return new FontIcon("crm-icon-electricity");
    }

    @Override
    protected Node getEmptyIcon() {
        return new FontIcon("crm-icon-electricity");
    }

    @Override
    protected String getEmptyLabelText() {
        return "Electricity Contract";
    }

    @Override
    protected String getMPRNLabel() {
        return "MPAN:";
    }

    @Override
    protected Node createFilledContent(ElectricitySupplyContract item) {
        setSupplyDirection(item.getSupplyDirection());
        return super.createFilledContent(item);
    }
}
