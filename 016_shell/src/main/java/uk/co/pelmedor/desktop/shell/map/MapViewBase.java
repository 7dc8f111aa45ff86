package uk.co.pelmedor.desktop.shell.map;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.StackPane;

/**
 * Shows a map centred on an address; subclasses show the map page whose URL this class builds.
 */
public abstract class MapViewBase extends StackPane {

    protected MapViewBase() {
        getStyleClass().add("map-view");
        // Fires only on a change, so nothing shows until an address is set. The address is
        // URL-encoded as UTF-8, so spaces and ampersands stay inside the query value.
        address.addListener((obs, oldAddress, value) -> showMap("https://maps.google.com/maps?output=embed&q=" + URLEncoder.encode(value, StandardCharsets.UTF_8)));
    }

    /**
     * Shows the map page at the given URL.
     */
    protected abstract void showMap(String url);

    private final StringProperty address = new SimpleStringProperty(this, "address");

    public final void setAddress(String address) {
        this.address.set(address);
    }
}
