/*
 * Status picker that offers every BrokerInstanceStatus value, each labelled through one static
 * BrokerInstanceStatusUtil shared by all buttons.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import uk.co.pelmedor.crm.broker.management.model.BrokerInstanceStatus;
import uk.co.pelmedor.desktop.crmshell.StatusButton;

public class BrokerInstanceStatusButton extends StatusButton<BrokerInstanceStatus> {

    private static final BrokerInstanceStatusUtil statusUtil = new BrokerInstanceStatusUtil();

    public BrokerInstanceStatusButton() {
        super(status -> statusUtil.getDisplayName(status), BrokerInstanceStatus.values());
    }

}
