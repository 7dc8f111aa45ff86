/*
 * Draws a map as SVG shapes that are scaled to fit the pane. Each change of the map property makes
 * its listener rebuild one inner Group, holding one shape per region. The listener then binds the
 * group's scale so the whole map fits the pane's current size.
 */
package uk.co.pelmedor.desktop.crmshell.view.map;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.Shape;

public class SVGMap extends StackPane {

    private final Group group = new Group();

    public SVGMap() {
        getStyleClass().add("svg-map");

        // The map field is initialised before this constructor body runs, so the listener can be
        // registered here. Calling getMap() inside the listener revalidates the property, so later
        // changes fire it again.
        map.addListener((InvalidationListener) observable -> {
            group.getChildren().clear();

            group.scaleXProperty().unbind();
            group.scaleYProperty().unbind();

            Map map = getMap();
            if (map != null) {
                map.getRegions().forEach(region -> {
                    Group regionGroup = new Group();

                    // Starts from an empty path and unions every path of the region into it, so a
                    // region drawn as several outlines becomes one shape with one style class.
                    Shape regionShape = new SVGPath();
                    for (Map.Path path : region.getPaths()) {
                        SVGPath svgPath = new SVGPath();
                        svgPath.setContent(path.getPath());
                        regionShape = Shape.union(regionShape, svgPath);
                    }

                    regionShape.getStyleClass().add("region");

                    regionGroup.getChildren().add(regionShape);

                    group.getChildren().add(regionGroup);
                });
            }

            DoubleBinding scale = Bindings.createDoubleBinding(() -> {
                // Taking the smaller ratio keeps the aspect ratio: a 400 by 300 pane with a group
                // preferring 800 by 400 gives 0.5 and 0.75, so the scale is 0.5.
                double sx = getWidth() / group.prefWidth(-1);
                double sy = getHeight() / group.prefHeight(-1);
                return Math.min(sx, sy);
            }, widthProperty(), heightProperty(), mapProperty());

            group.scaleXProperty().bind(scale);
            group.scaleYProperty().bind(scale);

            group.layout();
            group.autosize();
        });

        getChildren().add(group);
    }

    private final ObjectProperty<Map> map = new SimpleObjectProperty<>(this, "map");

    public Map getMap() {
        return map.get();
    }

    public ObjectProperty<Map> mapProperty() {
        return map;
    }

    public void setMap(Map map) {
        this.map.set(map);
    }
}
