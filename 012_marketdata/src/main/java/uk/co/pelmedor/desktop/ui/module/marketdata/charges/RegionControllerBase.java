/*
 * Holds the selected distribution region as an observable property for controllers that show data
 * for one region. Its initialize does nothing, so subclasses override it to react to region
 * changes, and callers set or bind the region.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.Initializable;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;

@Singleton
public class RegionControllerBase implements Initializable {
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }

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
}
