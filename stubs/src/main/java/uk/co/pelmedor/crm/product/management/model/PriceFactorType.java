// Stand-in for the maker's product management type uk.co.pelmedor.crm.product.management.model.PriceFactorType: what the electricity and gas price factor types share.
package uk.co.pelmedor.crm.product.management.model;

public interface PriceFactorType {

    String getLabel();

    FactorValueType getFactorValueType();

    PriceFactorDomain getPriceFactorDomain();
}
