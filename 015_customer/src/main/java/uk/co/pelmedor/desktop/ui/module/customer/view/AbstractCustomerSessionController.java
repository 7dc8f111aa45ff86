/*
 * Fixes the generic shell session controller to CustomerLite and CustomerSession, so customer
 * views share one controller base type.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.SessionController;

public abstract class AbstractCustomerSessionController extends SessionController<CustomerLite, CustomerSession> {

  protected AbstractCustomerSessionController() {
  }
}
