/*
 * Status button offering every ProductStatus value, each labelled with the display name from
 * ProductStatusUtil.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.desktop.crmshell.StatusButton;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;

public class ProductStatusButton extends StatusButton<ProductStatus> {

    /**
     * Static because it is used in the super constructor call, where instance fields cannot yet be
     * referenced.
     */
    private static final ProductStatusUtil productStatusUtil = new ProductStatusUtil();

    public ProductStatusButton() {
        super(productStatusUtil::getDisplayName, ProductStatus.values());
    }
}
