/*
 * Singleton tabbed drawer that shows one industry agent in Details, Contacts and Stats tabs. The
 * drawer owns the agent property. Each tab's view is taken from its provider the first time the
 * tab needs content, and that presenter's agent property is then bound both ways to the drawer's.
 * So setting an agent on the drawer reaches every created tab, and a tab that replaces the agent
 * after a save updates the drawer too. A listener on the same property keeps the title and
 * subtitle current, and the Details tab is selected whenever the drawer enters a scene.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import com.google.inject.Inject;

import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class AgentDrawerView extends TabbedView {

    @Inject
    private Provider<AgentDetailsView> agentDetailsViewProvider;

    @Inject
    private Provider<AgentContactsView> agentContactsViewProvider;

    @Inject
    private Provider<AgentStatsView> agentStatsViewProvider;

    private AgentDetailsView agentDetailsView;

    private AgentContactsView agentContactsView;

    private AgentStatsView agentStatsView;

    @Inject
    protected AgentDrawerView(CrmShell shell) {
        super(shell);

        getStyleClass().add("agent-drawer-view");

        Tab detailsTab = new Tab("Details", new FontIcon(CrmIcon.MODULE_CONTRACT_MANAGEMENT));
        Tab contactsTab = new Tab("Contacts", new FontIcon(CrmIcon.MODULE_REPORTS));
        Tab statsTab = new Tab("Stats", new FontIcon(CrmIcon.VARIABLE_TARIFF));

        // tab views are created lazily on first display
        detailsTab.setContentSupplier(() -> {

            // The null check keeps one view per tab, so the binding is made only once no matter
            // how often the tab is shown.
            if (agentDetailsView == null) {
                agentDetailsView = agentDetailsViewProvider.get();
                agentDetailsView.getPresenter().agentProperty().bindBidirectional(agentProperty());
            }

            return agentDetailsView.getView();
        });

        contactsTab.setContentSupplier(() -> {

            if (agentContactsView == null) {
                agentContactsView = agentContactsViewProvider.get();
                agentContactsView.getPresenter().agentProperty().bindBidirectional(agentProperty());
            }

            return agentContactsView.getView();
        });

        statsTab.setContentSupplier(() -> {

            if (agentStatsView == null) {
                agentStatsView = agentStatsViewProvider.get();
                agentStatsView.getPresenter().agentProperty().bindBidirectional(agentProperty());
            }

            return agentStatsView.getView();
        });

        // A null agent leaves the previous title and subtitle in place.
        agentProperty().addListener(observable -> {
            IndustryAgentContractReference agent = getAgent();
            if (agent != null) {
                setTitle(agent.getAgentName());
                setSubtitle(agent.getMarketRole().getDescription());
            }
        });

        getTabs().addAll(
                detailsTab,
                contactsTab,
                statsTab
        );

        // Reopening the drawer starts on Details again; removal from the scene selects nothing.
        sceneProperty().addListener(observable -> {
            if (getScene() != null) {
                setSelectedTab(detailsTab);
            }
        });
    }

    /**
     * Field initializers run right after super returns, so this property already exists when the
     * constructor body binds and listens to it.
     */
    private final ObjectProperty<IndustryAgentContractReference> agent = new SimpleObjectProperty<>(this,"agent");

    public IndustryAgentContractReference getAgent() {
        return agent.get();
    }

    public ObjectProperty<IndustryAgentContractReference> agentProperty() {
        return agent;
    }

    public void setAgent(IndustryAgentContractReference agent) {
        this.agent.set(agent);
    }
}
