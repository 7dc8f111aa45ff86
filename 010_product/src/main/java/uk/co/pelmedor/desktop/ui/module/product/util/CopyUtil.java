/*
 * Builds copies of rate-plan model objects so that edits to the copy do not reach the source.
 * Rates, rate blocks and criteria conditions are rebuilt as new objects in new lists. Price
 * factors are copied through their own copy() method, and payment method lists get a new list
 * holding the same elements. Null handling differs between methods: the criteria-condition and
 * rate-block list copies return null for null input, while the price-factor copies return an empty
 * list.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import com.google.common.collect.Lists;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RateBlock;
import uk.co.pelmedor.crm.product.management.model.RateCriteriaCondition;

@Singleton
public class CopyUtil {

  /**
   * Keeps the source id, so the clone represents the same rate, and copyValues supplies every
   * other field.
   */
  public Rate clone(Rate fromRate) {
    Rate toRate = new Rate();
    toRate.setId(fromRate.getId());
    this.copyValues(fromRate, toRate);
    return toRate;
  }

  /**
   * Every element is cloned, and a null list or a null element throws a NullPointerException.
   */
  public List<Rate> cloneRates(List<Rate> fromRates) {
    List<Rate> toList = new ArrayList<>();
    fromRates.forEach(fromRate -> {
      toList.add(this.clone(fromRate));
    });
    return toList;
  }

  /**
   * Does not touch the id, so it can overwrite an existing rate's values while that rate keeps its
   * own identity.
   */
  public void copyValues(Rate fromRate, Rate toRate) {
    toRate.setRatePlanType(fromRate.getRatePlanType());
    toRate.setBaseRate(fromRate.getBaseRate());
    toRate.setEffectiveBaseRate(fromRate.getEffectiveBaseRate());
    toRate.setStandingCharge(fromRate.getStandingCharge());
    toRate.setEffectiveStandingCharge(fromRate.getEffectiveStandingCharge());
    toRate.setRateBlocks(copy(fromRate.getRateBlocks()));
    toRate.setPriceFactors(copyElectricityPriceFactors(fromRate.getPriceFactors()));
    toRate.setCriteriaConditions(copyCriteriaConditions(fromRate.getCriteriaConditions()));
    toRate.setMarginPercent(fromRate.getMarginPercent());
  }

  private List<RateCriteriaCondition> copyCriteriaConditions(
      List<RateCriteriaCondition> fromList) {
    // Null entries are dropped, so [a, null, b] becomes copies of [a, b], and a null list stays
    // null.
    if (fromList != null) {
      List<RateCriteriaCondition> toList = new ArrayList<>();
      fromList.forEach(condition -> {
        if (condition != null) {
          toList.add(copyCriteriaCondition(condition));
        }
      });
      return toList;
    }
    return null;
  }

  private RateCriteriaCondition copyCriteriaCondition(RateCriteriaCondition fromCondition) {
    RateCriteriaCondition toCondition = new RateCriteriaCondition();
    toCondition.setCriteriaRelType(fromCondition.getCriteriaRelType());
    toCondition.setName(fromCondition.getName());
    toCondition.setValue(fromCondition.getValue());
    toCondition.setRateCriteriaType(fromCondition.getRateCriteriaType());
    return toCondition;
  }

  public List<ElectricityPriceFactor> copyElectricityPriceFactors(
      List<ElectricityPriceFactor> fromPriceFactors) {
    // A null source gives an empty list rather than null.
    List<ElectricityPriceFactor> toPriceFactors = new ArrayList<>();

    if (fromPriceFactors != null) {
      fromPriceFactors.forEach(pf -> {
        toPriceFactors.add(pf.copy());
      });
    }
    return toPriceFactors;
  }

  public List<GasPriceFactor> copyGasPriceFactors(
      List<GasPriceFactor> fromPriceFactors) {
    List<GasPriceFactor> toPriceFactors = new ArrayList<>();

    if (fromPriceFactors != null) {
      fromPriceFactors.forEach(pf -> {
        toPriceFactors.add(pf.copy());
      });
    }
    return toPriceFactors;
  }


  public ElectricityRatePlanDetails copy(ElectricityRatePlanDetails fromDetails) {
    ElectricityRatePlanDetails toDetails = new ElectricityRatePlanDetails();
    toDetails.setRegionalPriceFactors(copyElectricityPriceFactors(fromDetails.getRegionalPriceFactors()));
    // The new list holds the same payment method elements as the source.
    toDetails.setPaymentMethods(Lists.newArrayList(fromDetails.getPaymentMethods()));
    toDetails.setRates(copy(fromDetails.getRates()));
    return toDetails;
  }

  public GasRatePlanDetails copy(GasRatePlanDetails fromDetails) {
    GasRatePlanDetails toDetails = new GasRatePlanDetails();
    toDetails.setRegionalPriceFactors(copyGasPriceFactors(fromDetails.getRegionalPriceFactors()));
    toDetails.setPaymentMethods(Lists.newArrayList(fromDetails.getPaymentMethods()));
    toDetails.setGasRatePlan(copy(fromDetails.getGasRatePlan()));

    return toDetails;
  }

  /**
   * Only the standing charge and base rate are carried over to the new plan.
   */
  private GasRatePlan copy(GasRatePlan fromGasRatePlan) {
    GasRatePlan toGasRatePlan = new GasRatePlan();
    toGasRatePlan.setStandingCharge(fromGasRatePlan.getStandingCharge());
    toGasRatePlan.setBaseRate(fromGasRatePlan.getBaseRate());
    toGasRatePlan.setStandingCharge(fromGasRatePlan.getStandingCharge());
    return toGasRatePlan;
  }


  private List<RateBlock> copy(List<RateBlock> fromRateBlocks) {
    if (fromRateBlocks == null) {
      return null;
    }
    List<RateBlock> toRateBlocks = Lists.newArrayList();
    fromRateBlocks.forEach(fromRateBlock -> {
      toRateBlocks.add(copy(fromRateBlock));
    });

    return toRateBlocks;
  }

  private RateBlock copy(RateBlock fromRateBlock) {
    RateBlock toRateBlock = new RateBlock();
    toRateBlock.setStartTime(fromRateBlock.getStartTime());
    toRateBlock.setEndTime(fromRateBlock.getEndTime());
    // The new block gets its own rates list containing the same values, so clearing or adding
    // rates on the copy leaves the source block unchanged.
    fromRateBlock.getRates().forEach(fromRate -> {
      toRateBlock.getRates().add(fromRate);
    });

    return toRateBlock;
  }

  /**
   * Always returns a HashMap, whatever the source map type. It keeps the same profile class keys
   * and clones each rate list through cloneRates.
   */
  private Map<ProfileClass, List<Rate>> copy(Map<ProfileClass, List<Rate>> fromMap) {
    Map<ProfileClass, List<Rate>> toMap = new HashMap<>();
    fromMap.keySet().stream().forEach(key -> {
      toMap.put(key, this.cloneRates(fromMap.get(key)));
    });
    return toMap;
  }

}
