/*
 * Restricts the inherited PCD search to the "Device" product type id.
 */
package uk.co.pelmedor.desktop.crmshell.search;

public class DevicePCDSearchField extends PCDSearchField {

  @Override
  protected String getProductTypeId() {
    return "Device";
  }
}
