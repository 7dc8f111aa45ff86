/*
 * Fills in default electricity rates for every region already present in a regions rate plan. The
 * property type decides which profile classes get defaults: two for domestic, five for commercial
 * and all seven for any. For each region and profile class that has no rates yet, a single rate is
 * created with one block from midnight to 04:00 priced at 0, and existing entries are left
 * untouched.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import static java.time.LocalTime.MIN;
import static uk.co.pelmedor.crm.product.management.model.ProfileClass.PC_01;
import static uk.co.pelmedor.crm.product.management.model.ProfileClass.PC_02;
import static uk.co.pelmedor.crm.product.management.model.ProfileClass.PC_03;
import static uk.co.pelmedor.crm.product.management.model.ProfileClass.PC_04;
import static uk.co.pelmedor.crm.product.management.model.ProfileClass.PC_05;
import static uk.co.pelmedor.crm.product.management.model.ProfileClass.PC_06;
import static uk.co.pelmedor.crm.product.management.model.ProfileClass.PC_08;

import jakarta.inject.Singleton;

import java.util.List;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanDetails;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RateBlock;

@Singleton
public class ElectricityRegionsUtil {

  public void initRates(ElectricityRegionsRatePlans ratePlans) {
    for (ElectricityDistributionRegion region : ratePlans.getRegionPlans().keySet()) {
      PropertyType propertyType = ratePlans.getPropertyType();
      // Other property types match no case and add nothing, while a null property type throws a
      // NullPointerException.
      switch (propertyType) {
        case DOMESTIC -> {
          initRateForProfileClass(PC_01, ratePlans, region);
          initRateForProfileClass(PC_02, ratePlans, region);
        }
        case COMMERCIAL -> {
          initRateForProfileClass(PC_03, ratePlans, region);
          initRateForProfileClass(PC_04, ratePlans, region);
          initRateForProfileClass(PC_05, ratePlans, region);
          initRateForProfileClass(PC_06, ratePlans, region);
          initRateForProfileClass(PC_08, ratePlans, region);
        }
        case ANY -> {
          initRateForProfileClass(PC_01, ratePlans, region);
          initRateForProfileClass(PC_02, ratePlans, region);
          initRateForProfileClass(PC_03, ratePlans, region);
          initRateForProfileClass(PC_04, ratePlans, region);
          initRateForProfileClass(PC_05, ratePlans, region);
          initRateForProfileClass(PC_06, ratePlans, region);
          initRateForProfileClass(PC_08, ratePlans, region);
        }
      }
    }
  }

  private void initRateForProfileClass(ProfileClass profileClass,
      ElectricityRegionsRatePlans ratePlans, ElectricityDistributionRegion region) {

    // The region is already a key here, so this only replaces a null details value with an empty
    // one.
    ElectricityRatePlanDetails details = ratePlans.getRegionPlans()
        .computeIfAbsent(region, key -> new ElectricityRatePlanDetails());

    // computeIfAbsent keeps any rates already set for this profile class, which makes repeated
    // calls harmless.
    details.getRates().computeIfAbsent(profileClass, key -> {
      RateBlock block = new RateBlock();
      block.setStartTime(MIN);
      block.setEndTime(MIN.plusHours(4));
      block.getRates().add(0d);
      Rate newRate = new Rate();
      newRate.getRateBlocks().add(block);
      // List.of is unmodifiable, so adding another rate to this default list throws
      // UnsupportedOperationException; replace the list instead.
      return List.of(newRate);
    });
  }


}
