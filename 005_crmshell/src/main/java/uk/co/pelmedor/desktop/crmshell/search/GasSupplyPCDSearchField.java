/*
 * Restricts the inherited PCD search to the "GasSupply" product type id.
 */
package uk.co.pelmedor.desktop.crmshell.search;

public class GasSupplyPCDSearchField extends PCDSearchField {

  @Override
  protected String getProductTypeId() {
    return "GasSupply";
  }
}
