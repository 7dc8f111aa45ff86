/*
 * Account statuses, each mapped to a status category.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.model;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;

public enum AccountStatus implements Status {
    NEW, CLOSED;


    @Override
    public StatusCategory getStatusCategory() {
        // Only NEW maps to OK; CLOSED, and any constant added later, falls through to ERROR.
        if (this.equals(NEW)) {
            return StatusCategory.OK;
        } else {
            return StatusCategory.ERROR;
        }
    }
}
