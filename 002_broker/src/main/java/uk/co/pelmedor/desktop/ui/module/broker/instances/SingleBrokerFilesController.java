/*
 * A singleton BrokerFilesController whose isShowingAllBrokerFiles hook always answers false.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.ui.module.broker.files.BrokerFilesController;

@Singleton
public class SingleBrokerFilesController extends BrokerFilesController {

	@Override
	protected boolean isShowingAllBrokerFiles() {
		return false;
	}
}
