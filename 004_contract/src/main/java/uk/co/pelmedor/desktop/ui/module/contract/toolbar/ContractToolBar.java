/*
 * Single contract module toolbar, built by the base class from the shell, the module and a
 * provider of session strip cells. Only a style class is added here.
 */
package uk.co.pelmedor.desktop.ui.module.contract.toolbar;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.contract.ContractManagementModule;
import uk.co.pelmedor.desktop.ui.module.contract.ContractSession;

@Singleton public class ContractToolBar extends
    CrmModuleToolBarWithSessionSupport<ContractManagementModule, ContractSession<?, ?>> {

  @Inject public ContractToolBar(CrmShell shell, ContractManagementModule module,
      Provider<ContractSessionStripCell> cellProvider) {
    super(shell, module, cellProvider);

    // Reuses the product toolbar's style class, so the contract toolbar is styled the same way.
    getStyleClass().add("product-toolbar");
  }
}
