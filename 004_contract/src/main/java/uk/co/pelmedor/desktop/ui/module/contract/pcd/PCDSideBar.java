/*
 * Shows a product contract definition in the shell's small side bar, taking the status and name
 * from it when loadData is called.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;

@Singleton
public class PCDSideBar extends
    SmallSideBar<PCDSession, ProductContractDefinition, ProductContractStatus> {

  @Override protected void loadData(ProductContractDefinition modelObject) {
    setStatus(modelObject.getStatus());
    // The name is the id prefixed with a hash, so id 42 shows as "#42".
    setName("#" + modelObject.getId());
  }
}
