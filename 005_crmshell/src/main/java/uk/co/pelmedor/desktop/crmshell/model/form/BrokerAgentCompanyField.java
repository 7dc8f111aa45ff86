/*
 * Form field holding a broker agent company, with no settings beyond the base field. cloneField
 * copies only the shared base settings onto a fresh instance.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;

public final class BrokerAgentCompanyField extends Field<BrokerAgentCompanyField, BrokerAgentCompany> {

    private BrokerAgentCompanyField() {
    }

    public static BrokerAgentCompanyField create() {
        return new BrokerAgentCompanyField();
    }

    @Override
    public BrokerAgentCompanyField cloneField() {
        return initSuperclassFields(create());
    }
}
