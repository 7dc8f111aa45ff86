/*
 * Abstract base for controllers that edit a ProductContractDefinition within a PCDSession. It
 * injects the product contracts service for subclasses and leaves initialize empty for subclasses
 * to override.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.ResourceBundle;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.SessionController;

public abstract class PCDControllerBase extends SessionController<ProductContractDefinition, PCDSession> {

    /**
     * Field injection fills this only after construction, so it is not yet set inside
     * constructors.
     */
    @Inject
    protected ProductContractsService productContractsService;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

}
