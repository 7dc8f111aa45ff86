/*
 * Gives a contract status's label for display, or a fixed placeholder text when the status is
 * null.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.contract.management.model.ContractStatus;

@Singleton
public class ContractStatusUtil {
    public String getDisplayName(ContractStatus contractStatus) {
        if (contractStatus != null) {
            return contractStatus.getLabel();
        }

        return "(STATUS MISSING)";
    }
}
