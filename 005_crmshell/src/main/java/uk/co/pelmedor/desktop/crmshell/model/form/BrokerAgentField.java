/*
 * Form field holding a broker agent, plus an optional string converter for display text; the
 * converter starts as null.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import javafx.util.StringConverter;

import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;

public final class BrokerAgentField extends Field<BrokerAgentField, BrokerAgent> {

    private BrokerAgentField() {
    }

    public static BrokerAgentField create() {
        return new BrokerAgentField();
    }

    @Override
    public BrokerAgentField cloneField() {
        // Base settings are copied first, then the converter is carried over by reference, so the
        // clone and the original share one converter.
        return initSuperclassFields(create()).withConverter(getConverter());
    }

    private StringConverter<BrokerAgent> converter;

    public StringConverter<BrokerAgent> getConverter() {
        return converter;
    }

    public BrokerAgentField withConverter(StringConverter<BrokerAgent> converter) {
        this.converter = converter;
        return this;
    }
}
