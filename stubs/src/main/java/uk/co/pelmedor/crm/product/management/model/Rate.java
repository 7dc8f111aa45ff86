// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.Rate: one tier of a profile class of an electricity rate plan.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.List;

public class Rate {
    private int id;
    private RatePlanType ratePlanType = RatePlanType.FLAT_RATE;
    private Double baseRate;
    private Double effectiveBaseRate;
    private Double standingCharge;
    private Double effectiveStandingCharge;
    private Double marginPercent;
    private List<RateBlock> rateBlocks = new ArrayList<>();
    private List<ElectricityPriceFactor> priceFactors = new ArrayList<>();
    private List<RateCriteriaCondition> criteriaConditions = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RatePlanType getRatePlanType() {
        return ratePlanType;
    }

    public void setRatePlanType(RatePlanType ratePlanType) {
        this.ratePlanType = ratePlanType;
    }

    public Double getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(Double baseRate) {
        this.baseRate = baseRate;
    }

    public Double getEffectiveBaseRate() {
        return effectiveBaseRate;
    }

    public void setEffectiveBaseRate(Double effectiveBaseRate) {
        this.effectiveBaseRate = effectiveBaseRate;
    }

    public Double getStandingCharge() {
        return standingCharge;
    }

    public void setStandingCharge(Double standingCharge) {
        this.standingCharge = standingCharge;
    }

    public Double getEffectiveStandingCharge() {
        return effectiveStandingCharge;
    }

    public void setEffectiveStandingCharge(Double effectiveStandingCharge) {
        this.effectiveStandingCharge = effectiveStandingCharge;
    }

    public Double getMarginPercent() {
        return marginPercent;
    }

    public void setMarginPercent(Double marginPercent) {
        this.marginPercent = marginPercent;
    }

    public List<RateBlock> getRateBlocks() {
        return rateBlocks;
    }

    public void setRateBlocks(List<RateBlock> rateBlocks) {
        this.rateBlocks = rateBlocks;
    }

    public List<ElectricityPriceFactor> getPriceFactors() {
        return priceFactors;
    }

    public void setPriceFactors(List<ElectricityPriceFactor> priceFactors) {
        this.priceFactors = priceFactors;
    }

    public List<RateCriteriaCondition> getCriteriaConditions() {
        return criteriaConditions;
    }

    public void setCriteriaConditions(List<RateCriteriaCondition> criteriaConditions) {
        this.criteriaConditions = criteriaConditions;
    }
}
