/*
 * Loads the network operators browser through the shell and returns its presenter cast to
 * NetworkOperatorsBrowserController, which throws ClassCastException for any other presenter type.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class NetworkOperatorsBrowserView extends PelmedorFXMLView {

    @Inject
    public NetworkOperatorsBrowserView(CrmShell shell) {
        super(shell);
    }

    @Override
    public NetworkOperatorsBrowserController getController() {
        return (NetworkOperatorsBrowserController) getPresenter();
    }
}
