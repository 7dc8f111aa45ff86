/*
 * List item field for subscription contracts that builds its name from the contract's product
 * definition and picks its icon from the product type id.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;

public class SubscriptionContractItemField extends ContractItemFieldBase<SubscriptionContract> {
    public SubscriptionContractItemField() {
        super("Add subscription", false);
    }

    /**
     * Returns an empty string when there is no item, and an error text when the item has no
     * product contract definition.
     */
    protected String getName() {
        SubscriptionContract item = getItem();
        if (item != null) {
            ProductContractDefinition pcd = item.getProductContractDefinition();
            if (pcd != null) {
                return pcd.getName();
            } else {
                return "Error: PCD not found!";
            }
        } else {
            return "";
        }
    }

    private static final ProductIconUtil productIconUtil = new ProductIconUtil();

    /**
     * Maps the item's product type id to an icon through a helper shared by every instance.
     */
    protected Ikon getIcon() {
        return productIconUtil.getIconCode(getItem().getProductTypeId());
    }
}
