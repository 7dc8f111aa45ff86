/*
 * Maps each product contract status to the label shown in the UI.
 */
package uk.co.pelmedor.desktop.ui.module.contract.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;

@Singleton public class ProductContractStatusUtil {
  /**
   * If status is null, the switch throws NullPointerException before any case is checked.
   */
  public String getDisplayName(ProductContractStatus status) {
    return switch (status) {
      case EXPIRED -> "Expired";
      case NEW -> "New";
      case ACTIVE -> "Active";
      case DISABLED -> "Disabled";
      case PENDING_APPROVAL -> "Pending Approval";
      case APPROVED -> "Approved";
      case DISCONTINUED -> "Discontinued";
      // Reached only by enum constants that are not listed above.
      default -> throw new IllegalArgumentException("unknown product contract status: " + status);
    };
  }
}
