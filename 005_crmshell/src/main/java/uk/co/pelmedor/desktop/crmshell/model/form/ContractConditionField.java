/*
 * Form field whose value is a contract condition. It adds no settings, so cloneField only copies
 * the base settings onto a fresh instance from create().
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;

public final class ContractConditionField extends Field<ContractConditionField, ContractCondition> {

    private ContractConditionField() {
    }

    public static ContractConditionField create() {
        return new ContractConditionField();
    }

    @Override
    public ContractConditionField cloneField() {
        return initSuperclassFields(create());
    }

}
