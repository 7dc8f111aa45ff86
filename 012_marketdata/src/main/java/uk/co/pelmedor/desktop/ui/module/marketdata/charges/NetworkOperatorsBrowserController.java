/*
 * Lists electricity distribution regions as clickable entries, switching between DNO and IDNO
 * regions, and opens a drawer with the charges for a chosen region. On initialization it starts
 * loading both charge lists, binds the two type labels' opacity to the showIdnoRegions flag, and
 * rebuilds the region list whenever that flag changes. The two charge list properties are shared
 * state. The service results fill them in place, and each drawer opened by showCharges binds its
 * own lists to them, so charges that arrive after a drawer opens still reach it.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegionType;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.ui.module.marketdata.ElectricityDistributionRegionView;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;

@Singleton
public class NetworkOperatorsBrowserController implements Initializable {

    @FXML
    private PageHeader pageHeader;

    @FXML
    private Label dnoLabel;

    @FXML
    private Label idnoLabel;

    @FXML
    private Label counterLabel;

    @FXML
    private Label titleLabel;

    @FXML
    private VBox regionsBox;

    @Inject
    private Provider<TimeBandsView> distributionNetworkDrawerViewProvider;

    @Inject
    private Provider<OperatorDrawerView> operatorDrawerViewProvider;

    @Inject
    private CrmShell shell;

    @Inject
    private RatePlansService ratePlansService;

    @Inject
    private MarketDataModule module;



    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        pageHeader.setOnBack(() -> module.showLaunchPad());
        pageHeader.setTitle("Distribution Networks");

        // The load runs through the shell in parallel and fills the charge lists later, so
        // building the region list below does not wait for it.
        loadData();

        // The active type is drawn at full opacity and the other at half. With the flag false, DNO
        // is 1 and IDNO is 0.5, and toggling the flag swaps them.
        dnoLabel.opacityProperty()
                .bind(Bindings.createObjectBinding(() -> isShowIdnoRegions() ? 0.5 : 1,
                        showIdnoRegionsProperty()));

        idnoLabel.opacityProperty()
                .bind(Bindings.createObjectBinding(() -> isShowIdnoRegions() ? 1.0 : 0.5,
                        showIdnoRegionsProperty()));

        // The listener reacts only to later changes of the flag, so the explicit call below is
        // what builds the first list.
        showIdnoRegionsProperty().addListener(it -> updateList());

        updateList();
    }

    /**
     * Gets a drawer view from the provider and binds its charge lists to this controller's lists,
     * so both charge tabs see data loaded at any time.
     */
    private void showCharges(ElectricityDistributionRegion region) {
        var drawerView = operatorDrawerViewProvider.get();
        drawerView.setRegion(region);

        drawerView.distributionNetworkChargesProperty().bind(distributionNetworkChargesProperty());
        drawerView.transmissionNetworkChargesProperty().bind(transmissionNetworkChargesProperty());

        shell.showDrawer(new Shell.Drawer(drawerView, module,"network.operators.drawer"));
    }

    /**
     * Filters the fixed set of all regions down to one type: IDNO when the flag is set, DNO
     * otherwise. It passes the type on so the title wording matches.
     */
    private void updateList() {

        List<ElectricityDistributionRegion> regions = Arrays.asList(ElectricityDistributionRegions.ALL_REGIONS);

        if (isShowIdnoRegions()) {
            createRegions(regions.stream()
                    .filter(region -> region.getDistributionRegionType().equals(ElectricityDistributionRegionType.IDNO))
                    .collect(Collectors.toList()), true);
        } else {
            createRegions(regions.stream()
                    .filter(region -> region.getDistributionRegionType().equals(ElectricityDistributionRegionType.DNO))
                    .collect(Collectors.toList()), false);
        }
    }

    /**
     * Replaces the region box's entries with one view per region, then sets the counter and a
     * title whose wording depends on the type and the count.
     */
    private void createRegions(List<ElectricityDistributionRegion> regions, boolean idno) {

        // Clearing first stops entries from the previous type from piling up on every toggle.
        regionsBox.getChildren().clear();

        regions.forEach(region -> {
            ElectricityDistributionRegionView view = shell.getInstance(ElectricityDistributionRegionView.class);

            // The entry's own details action and a double-click on the entry both open the same
            // drawer.
            view.getController().setOnShowDetails(this::showCharges);

            view.getController().setRegion(region);

            view.getView().setOnMouseClicked(evt -> {
                if (evt.getClickCount() == 2) {
                    // Uses the region held by the entry's controller at the time of the click.
                    showCharges(view.getController().getRegion());
                }
            });

            regionsBox.getChildren().add(view.getView());
        });

        counterLabel.setText(Integer.toString(regions.size()));

        // Two or more regions use the plural, exactly one the singular, and zero the "No ..."
        // form. For example, a single IDNO region gives "Independent Distribution Network
        // Operator".
        if (idno) {
            if (regions.size() > 1) {
                titleLabel.setText("Independent Distribution Network Operators");
            } else if (regions.size() == 1) {
                titleLabel.setText("Independent Distribution Network Operator");
            } else {
                titleLabel.setText("No Independent Distribution Network Operators");
            }
        } else {
            if (regions.size() > 1) {
                titleLabel.setText("Distribution Network Operators");
            } else if (regions.size() == 1) {
                titleLabel.setText("Distribution Network Operator");
            } else {
                titleLabel.setText("No Distribution Network Operators");
            }
        }
    }

    /**
     * setAll in loadData replaces the contents of this same list, so properties bound to it keep
     * seeing the updates.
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

    private final ListProperty<TransmissionNetworkCharge> transmissionNetworkCharges =
            new SimpleListProperty<>(this, "transmissionNetworkCharges",
                            FXCollections.observableArrayList());

    /**
     * Fetches all distribution and all transmission charges as two invocations the shell runs in
     * parallel. Each success replaces the matching list's contents; this code touches a list only
     * on success.
     */
    public void loadData() {

        shell.executeInParallel(
                ServiceInvocation
                        .create(
                                "Loading distribution network charges ...",
                                () -> ratePlansService.getAllDistributionNetworkCharges().execute())
                        .onSuccess(distributionNetworkCharges::setAll),
                ServiceInvocation
                        .create(
                                "Loading transmission network charges ...",
                                () -> ratePlansService.getAllTransmissionNetworkCharges().execute())
                        .onSuccess(transmissionNetworkCharges::setAll));
    }

    /**
     * Called from the view. Changing the flag rebuilds the list through the listener set in
     * initialize; setting the value it already has changes nothing.
     */
    @FXML
    private void onShowDnoRegions() {
        setShowIdnoRegions(false);
    }

    @FXML
    private void onShowIdnoRegions() {
        setShowIdnoRegions(true);
    }

    /**
     * Selects which region type is listed. The default, false, shows DNO regions.
     */
    private final BooleanProperty showIdnoRegions = new SimpleBooleanProperty(this, "showIdnoRegions", false);

    public boolean isShowIdnoRegions() {
        return this.showIdnoRegions.get();
    }

    public BooleanProperty showIdnoRegionsProperty() {
        return this.showIdnoRegions;
    }

    public void setShowIdnoRegions(boolean showIdnoRegions) {
        this.showIdnoRegions.set(showIdnoRegions);
    }
}
