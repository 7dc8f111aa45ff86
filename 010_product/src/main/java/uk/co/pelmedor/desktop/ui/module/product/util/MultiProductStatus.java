/*
 * Groups several product statuses under one broader status, for example for filtering, with
 * expired also covering disabled and discontinued products.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import com.google.common.collect.Lists;

import java.util.List;

import uk.co.pelmedor.crm.product.management.model.ProductStatus;

public enum MultiProductStatus {

  ACTIVE(ProductStatus.ACTIVE, ProductStatus.APPROVED),
  PENDING_APPROVAL(ProductStatus.NEW, ProductStatus.PENDING_APPROVAL),
  EXPIRED(ProductStatus.EXPIRED, ProductStatus.DISABLED, ProductStatus.DISCONTINUED);

  private final ProductStatus[] states;

  MultiProductStatus(ProductStatus... states) {
    this.states = states;
  }

  /**
   * Returns a new mutable list on each call, so callers can change it without affecting the enum's
   * array.
   */
  public List<ProductStatus> getStatusList() {
    return Lists.newArrayList(states);
  }

}
