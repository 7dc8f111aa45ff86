// Stand-in for the maker's model DomesticPremisesIndicatorUpdateRequest (uk.co.pelmedor.crm.faster.switching.service.agent.model).
package uk.co.pelmedor.crm.faster.switching.service.agent.model;

public class DomesticPremisesIndicatorUpdateRequest {

    private Boolean domesticPremisesIndicator;
    private String mprn;

    public void setDomesticPremisesIndicator(Boolean domesticPremisesIndicator) {
        this.domesticPremisesIndicator = domesticPremisesIndicator;
    }

    public void setMprn(String mprn) {
        this.mprn = mprn;
    }

    public String getMprn() {
        return mprn;
    }

    public Boolean getDomesticPremisesIndicator() {
        return domesticPremisesIndicator;
    }
}
