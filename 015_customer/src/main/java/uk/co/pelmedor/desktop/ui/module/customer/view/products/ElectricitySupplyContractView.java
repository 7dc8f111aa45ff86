/*
 * Wraps one electricity item field, binding its incomplete flag and item to this view's properties
 * so a new contract set here refreshes the field.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;

public class ElectricitySupplyContractView extends ContractViewBase<ElectricitySupplyContract> {

    public ElectricitySupplyContractView() {
        ElectricityItemField electricityItemField = new ElectricityItemField();
        electricityItemField.incompleteProperty().bind(incompleteProperty());
        electricityItemField.itemProperty().bind(contractProperty());
        getChildren().add(electricityItemField);
    }
}
