/*
 * A single shared side bar: the generic product side bar, typed to electricity tariff sessions and
 * tariffs.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.desktop.ui.module.product.ProductSideBar;

@Singleton
public class ElectricityTariffSideBar extends ProductSideBar<ElectricityTariffSession, ElectricityTariff> {
}
