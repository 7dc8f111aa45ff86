// Stand-in for the maker's annualised advance of a meter register (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class AnnualisedAdvance extends BaseEacData {

    private Double annualisedAdvance;

    public Double getAnnualisedAdvance() {
        return annualisedAdvance;
    }
}
