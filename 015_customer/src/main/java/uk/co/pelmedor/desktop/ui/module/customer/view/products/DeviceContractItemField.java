/*
 * Shows a device contract as an item field, built with the "Add device" caption and true passed to
 * the base. Its name is the contract definition's name, an error text when that definition is
 * missing, or empty when no item is set. Its icon comes from the item's product type id.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;

public class DeviceContractItemField extends ContractItemFieldBase<DeviceContract> {

    public DeviceContractItemField() {
        super("Add device", true);
    }

    @Override
    protected String getName() {
        DeviceContract item = getItem();
        if (item != null) {
            ProductContractDefinition pcd = item.getProductContractDefinition();
            if (pcd != null) {
                return pcd.getName();
            } else {
                return "Error: PCD not found!";
            }
        }
        return "";
    }

    private static final ProductIconUtil productIconUtil = new ProductIconUtil();

    @Override
    protected Ikon getIcon() {
        return productIconUtil.getIconCode(getItem().getProductTypeId());
    }

}
