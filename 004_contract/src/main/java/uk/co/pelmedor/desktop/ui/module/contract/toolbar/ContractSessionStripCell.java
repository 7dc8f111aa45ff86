/*
 * Strip cell for an open contract session that resets its icon from the session's model object
 * each time the cell's item changes.
 */
package uk.co.pelmedor.desktop.ui.module.contract.toolbar;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.desktop.ui.module.contract.ContractManagementModule;
import uk.co.pelmedor.desktop.ui.module.contract.ContractSession;
import uk.co.pelmedor.desktop.ui.module.contract.util.ContractIconUtil;

public class ContractSessionStripCell extends
    SessionStripCell<ContractSession<?, ?>> {

  @Inject public ContractSessionStripCell(ContractManagementModule module,
      ContractIconUtil contractIconUtil) {
    super(module);

    itemProperty().addListener(it -> {
      ContractSession<?, ?> session = getItem();
      // Cells with no session have a null item, and their icon is left as it was.
      if (session != null) {
        // Because this is declared as Object, Java picks the Object overload of getIcon at compile
        // time.
        Object modelObject = session.getModelObject();
        setIcon(contractIconUtil.getIcon(modelObject));
      }
    });
  }
}
