/*
 * Builds the drawer for one distribution region: a region picker and the time bands in the header,
 * plus three tabs for distribution charges, volume and transmission charges. The region property
 * drives everything. The combo box edits it both ways, and the time bands and each tab's
 * controller are bound to it, so picking another region refreshes all of them. Tab content is
 * built on first display and then reused, with its region and charge bindings made once at
 * creation. The two charge list properties are bound by the opener and passed on to the matching
 * tabs.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import javafx.application.Platform;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;

public class OperatorDrawerView extends TabbedView {

    @Inject
    private Provider<DistributionNetworkChargesView> distributionNetworkChargesViewProvider;

    @Inject
    private Provider<TransmissionNetworkChargesView> transmissionNetworkChargesViewProvider;

    @Inject
    private Provider<VolumeView> volumeViewProvider;

    /**
     * Created by the matching tab's content supplier on its first call and null until then; the
     * same holds for the two fields below.
     */
    private DistributionNetworkChargesView distributionNetworkChargesView;

    private TransmissionNetworkChargesView transmissionNetworkChargesView;

    private VolumeView volumeView;

    @Inject
    public OperatorDrawerView(CrmShell shell, TimeBandsView timeBandsView) {
        super(shell);

        getStyleClass().add("operator-drawer-view");

        // TimeBandsView is marked @Singleton, so drawers can share one time bands controller. A
        // later drawer's binding then replaces an earlier one, since a JavaFX bind first unbinds
        // any previous binding.
        timeBandsView.getController().regionProperty().bind(regionProperty());

        var comboBox = new ComboBox<ElectricityDistributionRegion>();
        comboBox.getItems().setAll(ElectricityDistributionRegions.ALL_REGIONS);
        // The binding works both ways: choosing an entry updates the drawer's region, and a region
        // set by the opener shows as the selected entry.
        comboBox.valueProperty().bindBidirectional(regionProperty());
        comboBox.setMaxWidth(Double.MAX_VALUE);
        // The same custom cell type renders the dropdown rows and the closed button, so the chosen
        // region looks like the listed ones.
        Callback<ListView<ElectricityDistributionRegion>, ListCell<ElectricityDistributionRegion>> cellFactory =
                (ListView<ElectricityDistributionRegion> listview) -> new ElectricityDistributionRegionListCell();
        comboBox.setCellFactory(cellFactory);
        comboBox.setButtonCell(new ElectricityDistributionRegionListCell());

        var top = new VBox(comboBox, timeBandsView.getView());
        top.getStyleClass().add("top");

        getHeaderView().setTop(top);

        var distributionChargesTab = new TabbedView.Tab("DUoS Charges");
        // Builds the distribution view only once. Later selections of the tab return the same
        // view, so the bindings below are made once per drawer.
        distributionChargesTab.setContentSupplier(() -> {
            if (distributionNetworkChargesView == null) {
                distributionNetworkChargesView = distributionNetworkChargesViewProvider.get();
                distributionNetworkChargesView
                        .getController()
                        .distributionNetworkChargesProperty()
                        .bind(distributionNetworkChargesProperty());
                distributionNetworkChargesView
                        .getController()
                        .regionProperty()
                        .bind(regionProperty());
            }

            return distributionNetworkChargesView.getView();
        });

        var volumeTab = new TabbedView.Tab("Volume");
        // Volume needs only the region, not the charge lists.
        volumeTab.setContentSupplier(() -> {
            if (volumeView == null) {
                volumeView = volumeViewProvider.get();
                volumeView.getController().regionProperty().bind(regionProperty());
            }

            return volumeView.getView();
        });

        var transmissionChargesTab = new TabbedView.Tab("TNoUS Charges");
        transmissionChargesTab.setContentSupplier(() -> {
            if (transmissionNetworkChargesView == null) {
                transmissionNetworkChargesView = transmissionNetworkChargesViewProvider.get();
                transmissionNetworkChargesView
                        .getController()
                        .transmissionNetworkChargesProperty()
                        .bind(transmissionNetworkChargesProperty());
                transmissionNetworkChargesView
                        .getController()
                        .regionProperty()
                        .bind(regionProperty());
            }

            return transmissionNetworkChargesView.getView();
        });

        // This order sets the tab order: distribution charges, volume, transmission charges.
        getTabs().setAll(distributionChargesTab, volumeTab, transmissionChargesTab);

        // Selection is deferred to a later run on the FX thread, after the constructor returns.
        // Selecting this tab is what first builds its content.
        Platform.runLater(() -> setSelectedTab(distributionChargesTab));
    }

    /**
     * The region shown, null until the opener sets it or the user picks one in the combo box.
     */
    private final ObjectProperty<ElectricityDistributionRegion> region =
        new SimpleObjectProperty<>(this, "region");

    public ElectricityDistributionRegion getRegion() {
        return this.region.get();
    }

    public ObjectProperty<ElectricityDistributionRegion> regionProperty() {
        return this.region;
    }

    public void setRegion(ElectricityDistributionRegion region) {
        this.region.set(region);
    }

    /**
     * Bound by the opener to its loaded charges, and passed to the distribution tab's controller
     * when that tab is first built.
     */
    private final ListProperty<DistributionNetworkCharge> distributionNetworkCharges =
        new SimpleListProperty<>(this, "distributionNetworkCharges",
                FXCollections.observableArrayList());

    public final ListProperty<DistributionNetworkCharge> distributionNetworkChargesProperty() {
        return this.distributionNetworkCharges;
    }

    public final ObservableList<DistributionNetworkCharge> getDistributionNetworkCharges() {
        return this.distributionNetworkCharges.get();
    }

    public ObservableList<TransmissionNetworkCharge> getTransmissionNetworkCharges() {
        return this.transmissionNetworkCharges.get();
    }

    public ListProperty<TransmissionNetworkCharge> transmissionNetworkChargesProperty() {
        return this.transmissionNetworkCharges;
    }

    public void setTransmissionNetworkCharges(ObservableList<TransmissionNetworkCharge> transmissionNetworkCharges) {
        this.transmissionNetworkCharges.set(transmissionNetworkCharges);
    }

    /**
     * Bound by the opener, and passed to the transmission tab's controller when that tab is first
     * built.
     */
    private final ListProperty<TransmissionNetworkCharge> transmissionNetworkCharges =
        new SimpleListProperty<>(this, "transmissionNetworkCharges",
                FXCollections.observableArrayList());
}
