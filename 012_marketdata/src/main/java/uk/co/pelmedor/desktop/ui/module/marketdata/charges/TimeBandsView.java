/*
 * Loads the time bands view through the shell and returns its presenter cast to
 * TimeBandsController, so callers can bind its region.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class TimeBandsView extends PelmedorFXMLView {

    @Inject
    public TimeBandsView(CrmShell shell)  {
        super(shell);
    }

    @Override
    public TimeBandsController getController() {
        return (TimeBandsController) super.getPresenter();
    }
}
