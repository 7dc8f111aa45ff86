/*
 * Ties one electricity tariff to a shell session: of() fetches the session from the shell and
 * gives it the tariff and its id, reloadData and save run electricity products service calls, and
 * createUI builds the details page. That page is one shared pane. Its side bar, overview and
 * detail views are bound to the selected session property, so the same widgets follow whichever
 * electricity tariff session is selected.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.tariff.TariffSession;

public final class ElectricityTariffSession extends TariffSession<ElectricityTariff, ElectricityTariffSession> {

    @Inject
    private Provider<ElectricityTariffSideBar> electricityTariffSideBarProvider;

    @Inject
    private Provider<ElectricityTariffOverviewView> electricityTariffOverviewViewProvider;

    @Inject
    private Provider<ElectricityTariffDetailView> electricityTariffDetailViewProvider;

    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * A singleton, so one pane is handed to every session; createUI fills its content on the first
     * request only.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {
    }

    public static ElectricityTariffSession of(CrmShell shell, ElectricityTariff tariff) {
        ElectricityTariffSession instance = shell.getInstance(ElectricityTariffSession.class);
        instance.setModelObject(tariff);
        instance.setId(tariff.getId());
        return instance;
    }

    @Override
    protected void reloadData() {
        // Fetches the tariff again by the current model object's id, and replaces the model object
        // only in the success callback.
        shell.execute(ServiceInvocation.create("Loading electricity tariffs ...",
                        () -> electricityProductsService.getElectricityProductById(getModelObject().getId()).execute()).
                onSuccess(this::setModelObject));
    }

    @Override
    public void save(Consumer<ElectricityTariff> onSuccess) {
        // Passes this update call and the caller's onSuccess callback to the inherited save
        // overload.
        save(() -> electricityProductsService.updateElectricityTariff(getModelObject()).execute(), onSuccess);
    }

    @Override
    public String getTitle() {
        return getTariff().getName();
    }

    public ElectricityTariff getTariff() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<ElectricityTariffSession> selectedSession) {
        if (page == getDetailsPage()) {
            DetailBorderPane borderPane = detailBorderPaneProvider.get();

            // the pane is a singleton, so its content only has to be built once
            if (borderPane.getContent() == null) {
                ElectricityTariffSideBar tariffSideBar = electricityTariffSideBarProvider.get();
                ElectricityTariffOverviewView tariffOverviewView = electricityTariffOverviewViewProvider.get();
                ElectricityTariffDetailView tariffDetailView = electricityTariffDetailViewProvider.get();

                // The side bar's edit actions are forwarded to the overview view's controller,
                // which does the editing of the description and billing details.
                tariffSideBar.setOnEditDescription(() -> tariffOverviewView.getController().onEditProductDescription());
                tariffSideBar.setOnEditBillingDetails(() -> tariffOverviewView.getController().onEditBillingDetails());

                // Binding to selectedSession rather than to this session lets the widgets, built
                // once, keep tracking the current selection while other sessions reuse the pane.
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
