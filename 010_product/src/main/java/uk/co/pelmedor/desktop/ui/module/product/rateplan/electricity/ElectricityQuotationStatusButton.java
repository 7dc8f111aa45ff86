/*
 * Status button offering every quotation State value, each shown as its enum name formatted in
 * title case.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.desktop.crmshell.StatusButton;

public class ElectricityQuotationStatusButton extends StatusButton<State> {
    public ElectricityQuotationStatusButton() {
        super(s -> EnumUtil.formatEnumNameAsTitleCase(s), State.values());
    }
}
