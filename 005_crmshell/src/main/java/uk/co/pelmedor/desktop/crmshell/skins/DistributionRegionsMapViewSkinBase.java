/*
 * Shows a single image for the view's current region and scales it to the view's fit width and
 * height while keeping its aspect ratio. Each region change looks up the image in a static map
 * shared by all subclasses; a missing key gives a null image and an empty view.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.scene.control.SkinBase;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import uk.co.pelmedor.desktop.crmshell.view.map.DistributionRegionsMapViewBase;

public abstract class DistributionRegionsMapViewSkinBase<T extends DistributionRegionsMapViewBase<S>, S> extends SkinBase<T> {
    private final ImageView imageView = new ImageView();

    /**
     * The map is static, so every instance and subclass reads from and fills the same
     * region-to-image table.
     */
    protected static Map<Object, Image> imageMap = new HashMap<>();

    public DistributionRegionsMapViewSkinBase(T view) {
        super(view);

        imageView.setPreserveRatio(true);
        imageView.fitWidthProperty().bind(view.fitWidthProperty());
        imageView.fitHeightProperty().bind(view.fitHeightProperty());

        getChildren().add(imageView);

        // The image is looked up again only when the region changes.
        view.regionProperty().addListener((InvalidationListener) it -> updateImage());
    }

    protected void updateImage() {
        S region = getSkinnable().getRegion();
        Image image = imageMap.get(region);
        imageView.setImage(image);
    }
}
