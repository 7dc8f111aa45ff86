/*
 * Holds one product contract definition under edit, together with an observable list of its
 * discount applicabilities that the detail controller binds to. Whenever the model object is
 * replaced, by of() or by reloadData(), the constructor's listener copies the definition's
 * applicabilities into that list. For the details page, createUI builds one shared layout whose
 * side bar, overview and detail views are bound to the selected-session property, so a single set
 * of views follows whichever session is selected. Other pages are handled by the superclass. save
 * sends the model object to updateProductContract.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.contract.ContractSession;

/**
 * Session for a product contract definition.
 */
public class PCDSession extends ContractSession<ProductContractDefinition, PCDSession> {

    @Inject
    private Provider<PCDSideBar> sideBarProvider;
    @Inject
    private Provider<PCDOverviewView> overviewViewProvider;
    @Inject
    private Provider<PCDDetailView> detailViewProvider;
    @Inject
    private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * Guice honours this class's Singleton annotation, so the provider always hands back the same
     * pane. That is why createUI can build its content once and reuse it.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {
    }

    public PCDSession() {
        // A null model object leaves the current discount list untouched.
        modelObjectProperty().addListener(it -> {
            ProductContractDefinition pcd = getModelObject();
            if (pcd != null) {
                getDiscounterApplicabilities().setAll(pcd.getDiscounterApplicabilities());
            }
        });
    }

    /**
     * Setting the model object before the id fires the listener above, so the discount list is
     * filled by the time the session is returned.
     */
    public static PCDSession of(CrmShell shell, ProductContractDefinition definition) {
        PCDSession session = shell.getInstance(PCDSession.class);
        session.setModelObject(definition);
        session.setId(definition.getId());
        return session;
    }

    /**
     * Fetches the definition by the current model's id and replaces the model object, which also
     * refreshes the discount list.
     */
    protected void reloadData() {
        shell.execute(ServiceInvocation.create("Loading product contract ...", () ->
                productContractsService.getProductContract(getModelObject().getId()).execute())
                .onSuccess(ratePlan -> setModelObject(ratePlan)));
    }


    public void save(Consumer<ProductContractDefinition> onSuccess) {
        save(() -> productContractsService.updateProductContract(getModelObject()).execute(), onSuccess);
    }

    public String getTitle() {
        return getRatePlan().getName();
    }

    public ProductContractDefinition getRatePlan() {
        return getModelObject();
    }


    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<PCDSession> selectedSession) {
        if (page == getDetailsPage()) {
            DetailBorderPane detailBorderPane = detailBorderPaneProvider.get();
            if (detailBorderPane.getContent() == null) {
                PCDSideBar sideBar = sideBarProvider.get();
                PCDOverviewView overview = overviewViewProvider.get();
                PCDDetailView detail = detailViewProvider.get();

                sideBar.sessionProperty().bind(selectedSession);

                overview.getController().sessionProperty().bind(selectedSession);
                detail.getController().sessionProperty().bind(selectedSession);

                detailBorderPane.setSmallSidebar(sideBar);
                detailBorderPane.setLargeSidebar(overview.getView());
                detailBorderPane.setContent(detail.getView());
            }

            return detailBorderPane;
        }

        return super.createUI(page, selectedSession);

    }

    /**
     * Starts as an empty observable list, so the bindings made before a model is set see an empty
     * list rather than null.
     */
    private final ListProperty<DiscounterApplicability> discounterApplicabilities = new SimpleListProperty<>(this, "discounterApplicabilities", FXCollections.observableArrayList());

    public ObservableList<DiscounterApplicability> getDiscounterApplicabilities() {
        return discounterApplicabilities.get();
    }

    public ListProperty<DiscounterApplicability> discounterApplicabilitiesProperty() {
        return discounterApplicabilities;
    }

    public void setDiscounterApplicabilities(ObservableList<DiscounterApplicability> discounterApplicabilities) {
        this.discounterApplicabilities.set(discounterApplicabilities);
    }
}
