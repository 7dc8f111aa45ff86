/*
 * Singleton view that always displays the broker instance session currently selected in the
 * module, by binding its session property to the module's read-only selection and adding its own
 * style class.
 */
package uk.co.pelmedor.desktop.ui.module.broker;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;

@Singleton
public class BrokerInstanceSessionView extends SessionView<BrokerInstanceSession> {

    @Inject
    public BrokerInstanceSessionView(CrmShell shell, BrokerManagementModule module) {
        super(shell);
        sessionProperty().bind(module.selectedBrokerInstanceSessionProperty());
        getStyleClass().add("broker-instance-session-view");
    }
}
