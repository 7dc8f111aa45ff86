/*
 * Strip cell for DCC sessions that chooses its icon from the session's model object each time the
 * cell's item changes.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.toolbar;

import jakarta.inject.Inject;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.security.framework.model.CertificateDataLite;
import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.desktop.ui.module.dcc.DCCModule;
import uk.co.pelmedor.desktop.ui.module.dcc.DCCSession;
import uk.co.pelmedor.desktop.ui.module.dcc.util.DCCIconUtil;

public class DCCSessionStripCell extends SessionStripCell<DCCSession<?, ?>> {

	@Inject
	public DCCSessionStripCell(DCCModule module, DCCIconUtil dccIconUtil) {
		super(module);

		itemProperty().addListener(it -> {
			DCCSession<?, ?> session = getItem();
			if (session != null) {
				Object modelObject = session.getModelObject();
				// Only certificate model objects get an icon, built from the icon code DCCIconUtil
				// gives for that certificate. A null item or any other model type leaves the
				// current icon unchanged.
				if (modelObject instanceof CertificateDataLite) {
					CertificateDataLite data = (CertificateDataLite) modelObject;
					setIcon(new FontIcon(dccIconUtil.getIconCode(data)));
				}
			}
		});
	}

}
