/*
 * Session holding one GasTariff as its model object. of() gets an instance from the shell and sets
 * its tariff and id. reloadData fetches the tariff by id through the gas products service and
 * replaces the model. save sends the current model to the update call. createUI builds the details
 * page once from a sidebar, an overview view and a detail view, each bound to the selected
 * session. Other pages are left to the superclass.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.tariff.TariffSession;

public final class GasTariffSession
    extends TariffSession<GasTariff, GasTariffSession> {

    /**
     * Declared a singleton, so one injected pane can be shared; createUI checks its content to
     * avoid wiring it twice.
     */
    @Singleton
    private static class DetailBorderPane
        extends ResponsivePane {

    }

    @Inject
    private Provider<GasTariffSideBar> gasTariffSideBarProvider;

    @Inject
    private Provider<GasTariffOverviewView> gasTariffOverviewViewProvider;

    @Inject
    private Provider<GasTariffDetailView> gasTariffDetailViewProvider;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    public static GasTariffSession of(CrmShell shell,
                                      GasTariff tariff) {
        var session = shell.getInstance(GasTariffSession.class);
        session.setModelObject(tariff);
        session.setId(tariff.getId());

        return session;
    }

    /**
     * The fetch runs through shell.execute with a progress message; on success setModelObject
     * swaps in the loaded tariff.
     */
    protected void reloadData() {
        shell.execute(ServiceInvocation.create(
            "Loading gas tariffs ...",
            () -> gasProductsService.getGasProductById(getModelObject().getId())
                .execute())
            .onSuccess(this::setModelObject));
    }

    public void save(Consumer<GasTariff> onSuccess) {
        save(
            () -> gasProductsService.updateGasTariff(getModelObject())
            .execute(),
           onSuccess);
    }

    public String getTitle() {
        return getTariff().getName();
    }

    public GasTariff getTariff() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<GasTariffSession> selectedSession) {
        if (page == getDetailsPage()) {
            var borderPane = detailBorderPaneProvider.get();

            // Only the first call builds and wires the pane; later calls return the same pane,
            // whose views follow selectedSession through their bindings.
            if (borderPane.getContent() == null) {
                var tariffSideBar = gasTariffSideBarProvider.get();
                var tariffOverviewView = gasTariffOverviewViewProvider.get();
                var tariffDetailView = gasTariffDetailViewProvider.get();

                // Sidebar actions forward to the overview controller, so edits started there also
                // update the overview and mark the session dirty.
                tariffSideBar.setOnEditBillingDetails(() -> tariffOverviewView.getController().onEditBillingDetails());
                tariffSideBar.setOnEditDescription(() -> tariffOverviewView.getController().onEditProductDescription());
                tariffSideBar.sessionProperty().bind(selectedSession);
                tariffOverviewView.getController().sessionProperty().bind(selectedSession);
                tariffDetailView.getController().sessionProperty().bind(selectedSession);

                borderPane.setSmallSidebar(tariffSideBar);
                borderPane.setLargeSidebar(tariffOverviewView.getView());
                borderPane.setContent(tariffDetailView.getView());
            }

            return borderPane;
        }

        return super.createUI(page, selectedSession);
    }
}
