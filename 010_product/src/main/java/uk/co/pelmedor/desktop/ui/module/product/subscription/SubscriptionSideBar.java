/*
 * Sidebar for subscription sessions, taking all its behaviour from ProductSideBar with the
 * subscription session and model types filled in.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.ui.module.product.ProductSideBar;

@Singleton
public class SubscriptionSideBar extends ProductSideBar<SubscriptionSession, Subscription> {}
