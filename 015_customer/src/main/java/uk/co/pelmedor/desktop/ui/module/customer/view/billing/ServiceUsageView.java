/*
 * A control that holds electricity and gas consumption lists, plus one LoadingPane for each;
 * ServiceUsageViewSkin is its default skin. Both lists are final and are never replaced, so
 * callers fill or clear them in place rather than swapping in new lists.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.user.management.service.model.ElectricityConsumption;
import uk.co.pelmedor.crm.user.management.service.model.GasConsumption;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.customer.skin.ServiceUsageViewSkin;

public class ServiceUsageView extends Control {

    /**
     * Each loading pane is created once with the view, so every caller of its getter receives the
     * same instance.
     */
    private final LoadingPane electricityLoadingPane = new LoadingPane();
    private final LoadingPane gasLoadingPane = new LoadingPane();

    public ServiceUsageView() {
        getStyleClass().add("service-usage-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ServiceUsageViewSkin(this);
    }

    /**
     * The list is created once and exposed only through this getter, so anything observing it
     * stays attached for the view's lifetime.
     */
    private final ObservableList<ElectricityConsumption> electricityConsumptions = FXCollections.observableArrayList();

    public final ObservableList<ElectricityConsumption> getElectricityConsumptions() {
        return electricityConsumptions;
    }

    private final ObservableList<GasConsumption> gasConsumptions = FXCollections.observableArrayList();

    public final ObservableList<GasConsumption> getGasConsumptions() {
        return gasConsumptions;
    }

    public LoadingPane getElectricityLoadingPane() {
        return electricityLoadingPane;
    }

    public LoadingPane getGasLoadingPane() {
        return gasLoadingPane;
    }
}
