/*
 * Shows the transmission charge for the selected region. The lookup runs again whenever the region
 * or the injected browser controller's transmission list changes, and it stores the match in
 * regionCharge. A listener on that property then writes the labels. The lookup searches this
 * controller's own charge list property, which the drawer binds to its loaded charges.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.product.management.model.NetworkChargeStatus;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class TransmissionNetworkChargesController extends RegionControllerBase {

    private static final NumberFormat FORMATTER = NumberFormat.getNumberInstance();

    static {
        FORMATTER.setMaximumFractionDigits(3);
        FORMATTER.setMinimumFractionDigits(3);
    }

    @FXML
    private Label locationModelDemandLabel;

    @FXML
    private Label grossTariffModelPeakDemand;

    @FXML
    private Label grossTariffModelHHDemandLabel;

    @FXML
    private Label tariffModelNHHDemandLabel;

    @FXML
    private Label tariffModelEmbeddedExport;

    @FXML
    private Label hhDemandTariffLabel;

    @FXML
    private Label nhhDemandTariffLabel;

    @FXML
    private Label embeddedExportTariffLabel;

    @Inject
    private NetworkOperatorsBrowserController browserController;

    @Inject
    private CrmShell shell;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The one-argument lambda is cast to Observable so that it resolves to an invalidation
        // listener. Any change to the browser's list, such as a finished load, then reruns the
        // lookup.
        browserController.getTransmissionNetworkCharges().addListener((javafx.beans.Observable it) ->
                updateRegionCharge());
        regionProperty().addListener(it -> updateRegionCharge());
        // Runs only when a different charge object is stored, because storing the same reference
        // does not invalidate the property. With a charge, the three tariff labels show the plain
        // Double text of its values. The five model labels show "---" in both branches.
        regionChargeProperty().addListener(it -> {
            var charge = getRegionCharge();
            if (charge != null) {
                hhDemandTariffLabel.setText(Double.toString(charge.getDemandHalfHourlyTariffPerKw()));
                nhhDemandTariffLabel.setText(Double.toString(charge.getDemandNonHalfHourlyTariffPerKwh()));
                embeddedExportTariffLabel.setText(Double.toString(charge.getEmbeddedExportTariffPerKwh()));

                locationModelDemandLabel.setText("---");
                grossTariffModelPeakDemand.setText("---");
                grossTariffModelHHDemandLabel.setText("---");
                tariffModelNHHDemandLabel.setText("---");
                tariffModelEmbeddedExport.setText("---");
            } else {
                hhDemandTariffLabel.setText("---");
                nhhDemandTariffLabel.setText("---");
                embeddedExportTariffLabel.setText("---");

                locationModelDemandLabel.setText("---");
                grossTariffModelPeakDemand.setText("---");
                grossTariffModelHHDemandLabel.setText("---");
                tariffModelNHHDemandLabel.setText("---");
                tariffModelEmbeddedExport.setText("---");
            }
        });
    }

    /**
     * Picks the first charge, in list order, whose region equals the selected one and whose status
     * is IN_USE. With no list, no region or no match it stores null. For example, if one region
     * has two IN_USE charges, the one that comes first wins.
     */
    private void updateRegionCharge() {
        var charges = getTransmissionNetworkCharges();
        var region = getRegion();

        if (charges == null || region == null) {
            setRegionCharge(null);
        } else {
            var first = charges.stream()
                    .filter(c -> c.getRegion().equals(region) && c.getNetworkChargeStatus().equals(NetworkChargeStatus.IN_USE))
                    .findFirst();

            if (first.isPresent()) {
                setRegionCharge(first.get());
            } else {
                setRegionCharge(null);
            }
        }
    }

    /**
     * The current match for the region; null means no in-use charge was found.
     */
    private final ObjectProperty<TransmissionNetworkCharge> regionCharge =
        new SimpleObjectProperty<>(this, "regionCharge");

    public TransmissionNetworkCharge getRegionCharge() {
        return this.regionCharge.get();
    }

    public ObjectProperty<TransmissionNetworkCharge> regionChargeProperty() {
        return this.regionCharge;
    }

    public void setRegionCharge(TransmissionNetworkCharge regionCharge) {
        this.regionCharge.set(regionCharge);
    }

    /**
     * Bound by the drawer; this is the list that the lookup searches.
     */
    private final ListProperty<TransmissionNetworkCharge> transmissionNetworkCharges =
        new SimpleListProperty<>(this, "transmissionNetworkCharges",
                FXCollections.observableArrayList());

    public ObservableList<TransmissionNetworkCharge> getTransmissionNetworkCharges() {
        return this.transmissionNetworkCharges.get();
    }

    public ListProperty<TransmissionNetworkCharge> transmissionNetworkChargesProperty() {
        return this.transmissionNetworkCharges;
    }
}
