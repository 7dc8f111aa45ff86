/*
 * Status button that offers every CustomerStatus value, each labelled with EnumUtil's capitalized
 * rendering of its enum name.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.overview;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.desktop.crmshell.StatusButton;

public class CustomerStatusButton extends StatusButton<CustomerStatus> {
	
	
	public CustomerStatusButton () {
		super (status -> EnumUtil.formatEnumNameAsCapitalized(status), CustomerStatus.values ());
	}
}
