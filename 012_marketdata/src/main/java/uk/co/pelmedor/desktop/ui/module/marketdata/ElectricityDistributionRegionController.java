/*
 * Fills an FXML panel with the details of one electricity distribution region: names, address,
 * contact number, MPID, GSP group id, MPAN rec id, area code and a distributor logo. Everything is
 * driven by the region property. A listener rewrites the labels on each change, a binding shows
 * the map only for DNO regions, and the map view mirrors the same property. The listener exists
 * only after initialize has run, and initialize ends by selecting London, so the panel has content
 * as soon as it is loaded. The show-details label hands the current region to the onShowDetails
 * consumer.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegionType;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.desktop.crmshell.view.map.ElectricityDistributionRegionsMapView;

public class ElectricityDistributionRegionController implements Initializable {
    @FXML
    private VBox nameAndLogoBox;
    @FXML
    private Label standaloneNameLabel;
    @FXML
    private Label showDetailsLabel;
    @FXML
    private Label nameLabel;
    @FXML
    private HBox container;
    @FXML
    private HBox innerContainer;
    @FXML
    private ImageView logo;
    @FXML
    private Label distributorAreaCodeLabel;
    @FXML
    private Label distributorAddressLabel;
    @FXML
    private Label distributorContactNumberLabel;
    @FXML
    private Label distributorMpidLabel;
    @FXML
    private Label distributorGSPGroupIdLabel;
    @FXML
    private Label distributorMPANRecIdLabel;
    @FXML
    private ElectricityDistributionRegionsMapView mapView;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // show the name and logo box only when the container is wide enough
        nameAndLogoBox.visibleProperty().bind(container.widthProperty().greaterThan(1170));
        // Managed follows visible so the hidden box also gives up its layout space instead of
        // leaving a gap.
        nameAndLogoBox.managedProperty().bind(nameAndLogoBox.visibleProperty());
        // The standalone label is the inverse of the box, so exactly one of the two name displays
        // is visible at any width.
        standaloneNameLabel.visibleProperty().bind(nameAndLogoBox.visibleProperty().not());
        standaloneNameLabel.managedProperty().bind(nameAndLogoBox.visibleProperty().not());
        // Disabled while no consumer is set, so the label cannot fire onShowDetails with nothing
        // to call.
        showDetailsLabel.disableProperty().bind(onShowDetailsProperty().isNull());

        mapView.regionProperty().bind(regionProperty());
        // A null region gives false, which hides the map; it also hides for any region type other
        // than DNO.
        BooleanBinding showMapBinding = Bindings.createBooleanBinding(() -> {
            var region = getRegion();
             return region != null && region.getDistributionRegionType().equals(ElectricityDistributionRegionType.DNO);
        }, regionProperty());
        mapView.visibleProperty().bind(showMapBinding);
        mapView.managedProperty().bind(showMapBinding);

        // The cast selects the invalidation overload. Calling region.get() inside the listener
        // revalidates the property, so the next change fires again. The body reads region fields
        // directly, so it relies on a non-null region.
        region.addListener((InvalidationListener) it -> {
            ElectricityDistributionRegion selectedRegion = region.get();
            String distributorName = selectedRegion.getDistributorName();
            // Turns each comma-separated part onto its own line, e.g. "1 Road, Town, AB1 2CD"
            // becomes three lines.
            String distributorAddress = selectedRegion.getDistributorAddress().replace(", ", "\n");
            String distributorContactNumber = selectedRegion.getDistributorContactNumber();
            String distributorMpid = selectedRegion.getDistributorMpid();
            String gspGroupId = selectedRegion.getGspGroupId();
            String mpanRecId = selectedRegion.getMpanRecId();
            String areaCode = selectedRegion.getAreaCode();

            distributorAddressLabel.setText(distributorAddress);
            // Pins the minimum height to the preferred height so the wrapped multi-line address is
            // not squeezed below its text height.
            distributorAddressLabel.setMinHeight(Region.USE_PREF_SIZE);
            distributorAddressLabel.setWrapText(true);
            distributorContactNumberLabel.setText(distributorContactNumber);
            distributorMpidLabel.setText(distributorMpid);
            distributorGSPGroupIdLabel.setText(gspGroupId);
            distributorMPANRecIdLabel.setText(mpanRecId);
            distributorAreaCodeLabel.setText(areaCode);

            nameLabel.setText(selectedRegion.getAreaName());
            standaloneNameLabel.setText(selectedRegion.getAreaName()+" / "+distributorName);
            // The logo is switched back on here because the default branch may have hidden it for
            // an earlier region.
            logo.setVisible(true);
            logo.setManaged(true);

            // Matching is on the exact, case-sensitive distributor name. Any name without a
            // bundled logo falls to the default branch.
            switch (distributorName) {
                case "UK Power Networks" -> {
                    // The resource path is relative to this class's package.
                    logo.setImage(new Image(getClass().getResource("logos/uk-power-networks.png").toExternalForm()));
                }
                case "Scottish Power Energy Networks" -> {
                    logo.setImage(new Image(getClass().getResource("logos/scottish-power.png").toExternalForm()));
                }
                case "Northern Powergrid" -> {
                    logo.setImage(new Image(getClass().getResource("logos/northern-powergrid.png").toExternalForm()));
                }
                case "Western Power Distribution" -> {
                    logo.setImage(new Image(getClass().getResource("logos/western-power-distribution.png").toExternalForm()));
                }
                case "Scottish and Southern Electricity Networks" -> {
                    logo.setImage(new Image(getClass().getResource("logos/scottish-southern-electricity.png").toExternalForm()));
                }
                case "Electricity North West" -> {
                    logo.setImage(new Image(getClass().getResource("logos/electricity-northwest.png").toExternalForm()));
                }
                default -> {
                    // Only this branch sets the container's accessible text to the distributor
                    // name, where no logo image is shown.
                    container.setAccessibleText(distributorName);
                    logo.setImage(null);
                    logo.setVisible(false);
                    logo.setManaged(false);
                }
            }
        });

        // The listener is already attached here, so this first selection fills all labels and the
        // logo straight away.
        region.set(ElectricityDistributionRegions.LONDON);
    }

    // --- region
    private final ObjectProperty<ElectricityDistributionRegion> region = new SimpleObjectProperty<>(this, "region");

    public ElectricityDistributionRegion getRegion() {
        return region.get();
    }

    /**
     * initialize binds the map view to this property, so the map follows each setRegion call.
     */
    public ObjectProperty<ElectricityDistributionRegion> regionProperty() {
        return region;
    }

    public void setRegion(ElectricityDistributionRegion region) {
        this.region.set(region);
    }

    // --- onShowDetails
    private final ObjectProperty<Consumer<ElectricityDistributionRegion>> onShowDetails = new SimpleObjectProperty<>(this, "onShowDetails");

    public Consumer<ElectricityDistributionRegion> getOnShowDetails() {
        return onShowDetails.get();
    }

    public ObjectProperty<Consumer<ElectricityDistributionRegion>> onShowDetailsProperty() {
        return onShowDetails;
    }

    public void setOnShowDetails(Consumer<ElectricityDistributionRegion> onShowDetails) {
        this.onShowDetails.set(onShowDetails);
    }

    @FXML
    private void onShowDetails() {
        // Called from the FXML show-details label with whichever region is shown at the moment.
        getOnShowDetails().accept(getRegion());
    }
}
