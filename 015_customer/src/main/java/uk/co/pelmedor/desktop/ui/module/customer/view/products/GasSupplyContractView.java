/*
 * Gas contract view holding one gas item field whose incomplete flag and item follow this view's
 * properties through one-way bindings.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;

public class GasSupplyContractView extends ContractViewBase<GasSupplyContract> {

    public GasSupplyContractView() {
        final GasItemField gasItemField = new GasItemField();
        gasItemField.incompleteProperty().bind(incompleteProperty());
        gasItemField.itemProperty().bind(contractProperty());
        getChildren().add(gasItemField);
    }
}
