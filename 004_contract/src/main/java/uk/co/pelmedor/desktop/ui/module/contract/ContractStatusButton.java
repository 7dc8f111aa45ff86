/*
 * Status button for ContractStatus that offers every enum constant and labels each with its
 * ContractStatusUtil display name, using one util shared by all instances.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.desktop.crmshell.StatusButton;
import uk.co.pelmedor.desktop.crmshell.util.ContractStatusUtil;

public class ContractStatusButton extends StatusButton<ContractStatus> {

    private static final ContractStatusUtil contractStatusUtil = new ContractStatusUtil();

    public ContractStatusButton() {
        super(item -> contractStatusUtil.getDisplayName(item), ContractStatus.values());
    }
}
