/*
 * Restricts the inherited PCD search to the "ElectricitySupply" product type id.
 */
package uk.co.pelmedor.desktop.crmshell.search;

public class ElectricitySupplyPCDSearchField extends PCDSearchField {

  @Override
  protected String getProductTypeId() {
    return "ElectricitySupply";
  }
}
