/*
 * Singleton view for the system price page, built with the shell; getController casts the
 * presenter to SysPriceController, throwing ClassCastException for any other type.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.sysprice;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class SysPriceView extends PelmedorFXMLView {

    @Inject
    public SysPriceView(CrmShell shell) {
        super(shell);
    }

    public SysPriceController getController() {
        return (SysPriceController) getPresenter();
    }

}
