/*
 * Status button for ProductContractStatus that offers every enum constant, labelled through the
 * ProductContractStatusUtil from this module's util package, with one util shared by all
 * instances.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;
import uk.co.pelmedor.desktop.crmshell.StatusButton;
import uk.co.pelmedor.desktop.ui.module.contract.util.ProductContractStatusUtil;

public class ProductContractStatusButton extends StatusButton<ProductContractStatus> {

    private static final ProductContractStatusUtil contractStatusUtil = new ProductContractStatusUtil();

    public ProductContractStatusButton() {
        super(item -> contractStatusUtil.getDisplayName(item), ProductContractStatus.values());
    }
}
