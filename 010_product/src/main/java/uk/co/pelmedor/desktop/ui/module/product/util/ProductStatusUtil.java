/*
 * Maps each listed product status to its display label. Any unlisted value throws
 * IllegalArgumentException, and a null status fails in the switch.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.ProductStatus;

@Singleton
public class ProductStatusUtil {

  public String getDisplayName(ProductStatus status) {
    return switch (status) {
        case EXPIRED -> "Expired";
        case NEW -> "New";
        case ACTIVE -> "Active";
        case DISABLED -> "Disabled";
        case PENDING_APPROVAL -> "Pending Approval";
        case APPROVED -> "Approved";
        case DISCONTINUED -> "Discontinued";
        case DRAFT -> "Draft";
        default -> throw new IllegalArgumentException("unknown product status: " + status);
    };
  }

}
