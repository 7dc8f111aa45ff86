/*
 * Singleton sidebar for gas tariff sessions; all behaviour comes from ProductSideBar, typed for
 * GasTariffSession and GasTariff.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.desktop.ui.module.product.ProductSideBar;

@Singleton
public class GasTariffSideBar extends ProductSideBar<GasTariffSession, GasTariff> {
}
