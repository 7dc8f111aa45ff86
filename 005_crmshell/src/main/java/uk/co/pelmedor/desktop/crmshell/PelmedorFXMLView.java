/*
 * Wraps a view so that its presenter and injector builder come from factories obtained for a given
 * shell, and exposes the presenter as the controller.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.airhacks.afterburner.views.FXMLView;

import uk.co.pelmedor.desktop.crmshell.util.CrmInjectorBuilderFactory;
import uk.co.pelmedor.desktop.crmshell.util.CrmPresenterFactory;

public class PelmedorFXMLView extends FXMLView {

    public PelmedorFXMLView(CrmShell shell) {
        // Both factories are looked up with the same shell before the superclass is constructed.
        super(CrmPresenterFactory.getInstance(shell), CrmInjectorBuilderFactory.getInstance(shell));
    }

    public Object getController() {
        return getPresenter();
    }

}
