/*
 * Compact side bar for a broker instance session; it shows the instance's status and uses its id
 * as the name, e.g. id 17 is shown as "#17".
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstanceStatus;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerInstanceSession;

@Singleton
public class BrokerInstanceSideBar extends SmallSideBar<BrokerInstanceSession, BrokerInstance, BrokerInstanceStatus> {

    @Override
    protected void loadData(BrokerInstance modelObject) {
        setStatus(modelObject.getInstanceStatus());
        setName("#" + modelObject.getId());
    }

}
