/*
 * Restricts the inherited PCD search to the "Subscription" product type id.
 */
package uk.co.pelmedor.desktop.crmshell.search;

public class SubscriptionPCDSearchField extends PCDSearchField {

  @Override
  protected String getProductTypeId() {
    return "Subscription";
  }
}
