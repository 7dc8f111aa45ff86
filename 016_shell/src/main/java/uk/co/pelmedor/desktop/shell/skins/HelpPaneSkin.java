/*
 * Shows a zoomed snapshot of a target node and explains its parts with markers, lines and text
 * boxes. A change of the control's context runs updateView, and showContext snapshots the target
 * and places the image where the target sits in the scene. It then animates the image to the
 * bounds worked out by calculateImageBounds. When that ends, createMarker builds a marker view,
 * line and text box for each help marker and slides the markers in, and animateLines then draws
 * the lines and fades in the boxes. layoutChildren places all of these from the shared scale and
 * image bounds, and skips that work while the zoom timeline is running.
 */
package uk.co.pelmedor.desktop.shell.skins;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.effect.Reflection;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.TextAlignment;
import javafx.scene.transform.Translate;
import javafx.util.Duration;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.HelpPane;
import uk.co.pelmedor.desktop.shell.HelpPane.HelpContext;
import uk.co.pelmedor.desktop.shell.HelpPane.HelpMarker;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * Skin for HelpPane; its children are the background pane, the image view and, while a context is
 * shown, the marker views, lines and text boxes of that context.
 */
public class HelpPaneSkin extends SkinBase<HelpPane> {

    private final ImageView imageView;
    /**
     * Keyed by HelpMarker, so there is one entry per marker; a later put for the same marker
     * replaces the earlier one. The three maps are filled together in createMarker and cleared
     * together in showContext.
     */
    private final Map<HelpMarker, MarkerView> markerViewMap = new HashMap<>();
    private final Map<HelpMarker, Line> markerLineMap = new HashMap<>();
    private final Map<HelpMarker, VBox> markerTextBoxMap = new HashMap<>();
    /**
     * The zoom animation from showContext; layoutChildren checks its status so that layout does
     * not move the image in mid-flight.
     */
    private Timeline timeline;

    /**
     * Factor from snapshot pixels to displayed pixels, set by calculateImageBounds and used by
     * every marker position calculation.
     */
    private double scale;
    /**
     * Displayed image bounds in skin coordinates, set by calculateImageBounds; markers, line ends
     * and text boxes are placed relative to them.
     */
    private double imageLocationX;
    private double imageLocationY;
    private double imageWidth;
    private double imageHeight;


    public HelpPaneSkin(HelpPane control) {
        super(control);
        imageView = new ImageView();
        // Unmanaged, so the parent's layout does not position the image; showContext and
        // layoutChildren set its location and size themselves.
        imageView.setManaged(false);
        StackPane.setAlignment(imageView, Pos.CENTER_LEFT);

        Reflection reflection = new Reflection();
        reflection.setFraction(0.45);
        reflection.setTopOffset(20.0);
        reflection.setTopOpacity(0.25);

        imageView.setEffect(reflection);

        // Full-size background; a click on it sets the context to null, which fires the context
        // listener and so runs updateView again.
        StackPane background = new StackPane();
        background.getStyleClass().add("background");
        background.setOnMouseClicked(evt -> control.setContext(null));

        getChildren().addAll(background, imageView);

        // The cast picks the InvalidationListener overload of addListener, because a bare lambda
        // would match both listener types.
        control.contextProperty().addListener((InvalidationListener) observable -> updateView());

        updateView();
    }

    /**
     * Builds a new view only when there is a context with a target node; a null context just
     * requests layout and builds nothing new.
     */
    private void updateView() {
        HelpContext hc = getSkinnable().getContext();
        if (hc != null && hc.getHelpTargetNode() != null) {
            showContext(getSkinnable().getContext());
        }
        getSkinnable().requestLayout();
    }

    /**
     * Clears the marker maps first, since each context builds its own markers and layoutChildren
     * looks lines and boxes up in these maps.
     */
    private void showContext(HelpPane.HelpContext context) {
        markerViewMap.clear();
        markerLineMap.clear();
        markerTextBoxMap.clear();

        Node helpTargetNode = context.getHelpTargetNode();
        Bounds layoutBounds = helpTargetNode.getLayoutBounds();
        int imageWidth = (int) layoutBounds.getWidth();
        int imageHeight = (int) layoutBounds.getHeight();

        // A wrapped snapshot gets 60 extra pixels in each dimension; with the 20,20 translate
        // below this leaves a 20 px margin at the left and top and 40 px at the right and bottom,
        // filled with the context's wrap paint.
        if (context.isWrapped()) {
            imageWidth += 60;
            imageHeight += 60;
        }

        WritableImage writableImage = new WritableImage(imageWidth, imageHeight);
        SnapshotParameters params = new SnapshotParameters();
        if (context.isWrapped()) {
            params.setTransform(new Translate(20, 20));
            params.setFill(context.getWrapPaint());
        } else {
            params.setFill(Color.TRANSPARENT);
        }
        Image snapshot = helpTargetNode.snapshot(params, writableImage);

        imageView.setImage(snapshot);
        imageView.setFitWidth(snapshot.getWidth());
        imageView.setFitHeight(snapshot.getHeight());
        // Offset of the target from the skin's own origin in scene coordinates, so the image first
        // appears exactly over the live target before it zooms.
        double localX = helpTargetNode.localToScene(helpTargetNode.getLayoutBounds()).getMinX() - getSkinnable().localToScene(getSkinnable().getLayoutBounds()).getMinX();
        double localY = helpTargetNode.localToScene(helpTargetNode.getLayoutBounds()).getMinY() - getSkinnable().localToScene(getSkinnable().getLayoutBounds()).getMinY();

        imageView.setLayoutX(localX);
        imageView.setLayoutY(localY);

        // Works out the end bounds of the zoom, which the key values below animate towards.
        calculateImageBounds();

        // Removes the previous context's marker views, lines and text boxes; only the StackPane
        // background and the image view are kept.
        getChildren().removeIf(node -> !(node instanceof StackPane) && !(node instanceof  ImageView));


        KeyValue kv1 = new KeyValue(imageView.layoutXProperty(), imageLocationX);
        KeyValue kv2 = new KeyValue(imageView.layoutYProperty(), imageLocationY);
        KeyValue kv3 = new KeyValue(imageView.fitWidthProperty(), this.imageWidth);
        KeyValue kv4 = new KeyValue(imageView.fitHeightProperty(), this.imageHeight);

        KeyFrame kf = new KeyFrame(Duration.millis(500), kv1, kv2, kv3, kv4);

        timeline = new Timeline(kf);
        // Markers are built only after the zoom ends, so the image is already at the bounds their
        // positions are based on.
        timeline.setOnFinished(evt -> {
            ParallelTransition parallelTransition = new ParallelTransition();

            context.getHelpMarkers().forEach(marker -> {
                parallelTransition.getChildren().add(createMarker(helpTargetNode, marker));
            });

            // Lets layoutChildren set the start and end of each new line and place the text boxes
            // before they become visible.
            getSkinnable().requestLayout();
            parallelTransition.setOnFinished(e -> animateLines());
            parallelTransition.play();
        });

        timeline.play();
    }

    /**
     * Finds the target's descendants that match the marker's selector and builds a marker view,
     * line and text box for each. It returns a timeline that slides the marker in from outside the
     * pane and fades it in. The returned timeline has no key frames if nothing matches.
     */
    private Animation createMarker(Node targetNode, HelpMarker marker) {
        Set<Node> nodes = targetNode.lookupAll(marker.getSelector());

        Timeline timeline = new Timeline();
        if (nodes != null) {
            // Scene bounds of the target and of the matched node are kept in the MarkerView so
            // that its relative position can be scaled later.
            Bounds targetBounds = targetNode.localToScene(targetNode.getLayoutBounds());
            nodes.forEach(node -> {
                Bounds nodeBounds = node.localToScene(node.getLayoutBounds());

                MarkerView markerView = new MarkerView(marker, targetBounds, nodeBounds);
                Line markerLine = new Line();
                Label titleLabel = new Label(marker.getTitle());
                titleLabel.getStyleClass().add("title");
                Label descriptionLabel = new Label(marker.getDescription());
                descriptionLabel.setMaxWidth(200);
                descriptionLabel.setWrapText(true);
                descriptionLabel.getStyleClass().add("description");

                VBox textBox = new VBox();
                textBox.getStyleClass().add("text-box");
                // For a downward line the title goes last, at the bottom of the box, which
                // layoutChildren places next to the line end; otherwise the title comes first.
                if (marker.getLineDirection() == HelpMarker.Direction.DOWN) {
                    textBox.getChildren().setAll(descriptionLabel, titleLabel);
                } else {
                    textBox.getChildren().setAll(titleLabel, descriptionLabel);
                }

                // A URL that cannot be parsed is logged and the link icon is left out; the rest of
                // the marker is still shown.
                if (marker.getUrl() != null) {
                    try {
                        URL url = new URL(marker.getUrl());
                        FontIcon linkIcon = new FontIcon(FontAwesome.EXTERNAL_LINK);
                        Label linkLabel = new Label();
                        linkLabel.setGraphic(linkIcon);
                        linkLabel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        linkLabel.getStyleClass().add("link-icon");
                        linkLabel.setCursor(Cursor.HAND);
                        linkLabel.setOnMouseClicked(evt -> {
                            // On a platform without Desktop support a click does nothing; errors
                            // from browse are logged.
                            if (Desktop.isDesktopSupported()) {
                                try {
                                    Desktop.getDesktop().browse(url.toURI());
                                } catch (Exception ex) {
                                    LoggingDomain.VIEW.error("error while trying to open URL", ex);
                                }
                            }
                        });
                        textBox.getChildren().add(linkLabel);
                    } catch (MalformedURLException ex) {
                        LoggingDomain.VIEW.error("error while trying to parse URL for help marker", ex);
                    }
                }

                markerLine.getStyleClass().add("marker-line");
                markerLine.setManaged(false);

                markerViewMap.put(marker, markerView);
                markerLineMap.put(marker, markerLine);
                markerTextBoxMap.put(marker, textBox);
                getChildren().addAll(markerView, markerLine, textBox);

                // Applies CSS now so that prefWidth and prefHeight below return sizes based on the
                // style sheet, even before a layout pass.
                markerView.applyCss();
                markerLine.applyCss();
                textBox.applyCss();

                markerView.toFront();

                // Everything starts invisible: the marker fades in through its timeline, and
                // animateLines later fades in the line and the text box.
                markerView.setOpacity(0);
                markerLine.setOpacity(0);
                textBox.setOpacity(0);

                KeyValue kv = null;
                KeyValue kv2 = null;
                int OUT_OF_SIGHT_VALUE = 100;
                // Shifts the handle point by half the marker's preferred size, so the marker is
                // centred on the point.
                Point2D point = calculateMarkerLocation(markerView)
                        .subtract(markerView.prefWidth(-1) / 2, markerView.prefHeight(-1) / 2);
                markerView.setLayoutX(point.getX());
                markerView.setLayoutY(point.getY());

                markerView.resize(markerView.prefWidth(-1), markerView.prefHeight(-1));
                textBox.resize(textBox.prefWidth(-1), textBox.prefHeight(-1));

                // With a vertical position of BOTTOM the marker starts 100 px below the pane and
                // slides up to its point; with TOP it starts 100 px above. Any other position,
                // such as CENTER, leaves kv2 null, so there is no vertical slide.
                switch (marker.getHandleLocation().getVpos()) {
                    case BOTTOM:
                        markerView.setLayoutY(getSkinnable().getHeight() + OUT_OF_SIGHT_VALUE);
                        kv2 = new KeyValue(markerView.layoutYProperty(), point.getY());
                        break;
                    case TOP:
                        markerView.setLayoutY(-OUT_OF_SIGHT_VALUE);
                        kv2 = new KeyValue(markerView.layoutYProperty(), point.getY());
                        break;
                }

                // The same for the horizontal position: RIGHT starts 100 px past the right edge
                // and LEFT starts at -100. CENTER adds no horizontal key value.
                switch (marker.getHandleLocation().getHpos()) {
                    case RIGHT:
                        markerView.setLayoutX(getSkinnable().getWidth() + OUT_OF_SIGHT_VALUE);
                        kv = new KeyValue(markerView.layoutXProperty(), point.getX());
                        break;
                    case LEFT:
                        markerView.setLayoutX(-OUT_OF_SIGHT_VALUE);
                        kv = new KeyValue(markerView.layoutXProperty(), point.getX());
                        break;
                }


                List<KeyValue> values = new ArrayList<>();
                if (kv != null) {
                    values.add(kv);
                }
                if (kv2 != null) {
                    values.add(kv2);
                }

                // The slide and the fade-in both last 500 ms, so the marker moves and fades in at
                // the same time.
                KeyFrame keyFrame = new KeyFrame(Duration.millis(500), values.toArray(new KeyValue[0]));

                KeyValue kv3 = new KeyValue(markerView.opacityProperty(), 1);
                KeyFrame keyframe2 = new KeyFrame(Duration.millis(500), kv3);
                timeline.getKeyFrames().setAll(keyFrame, keyframe2);
            });
        }
        return timeline;
    }

    /**
     * Reveals the lines and boxes one marker after another: each line grows from the marker for
     * 300 ms while fading in, then its text box fades in for 300 ms. The markers are visited in
     * the keySet order of the HashMap.
     */
    private void animateLines() {
        SequentialTransition sequentialTransition = new SequentialTransition();

        for (HelpMarker marker : markerViewMap.keySet()) {
            Line line = markerLineMap.get(marker);
            FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), line);
            fadeTransition.setToValue(1.0);

            KeyValue endKv;
            KeyFrame keyFrame;
            MarkerView markerView = markerViewMap.get(marker);
            Point2D lineEnd = calculateLineEnd(markerView);
            // For UP and DOWN the line starts with zero length, with its end Y at its start Y, and
            // only end Y is animated to the target. LEFT and RIGHT do the same with end X.
            switch (marker.getLineDirection()) {
                case UP:
                case DOWN:
                    endKv = new KeyValue(line.endYProperty(), lineEnd.getY());
                    line.setEndX(lineEnd.getX());
                    line.setEndY(line.getStartY());
                    keyFrame = new KeyFrame(Duration.millis(300), endKv);
                    break;
                case LEFT:
                case RIGHT:
                default:
                    endKv = new KeyValue(line.endXProperty(), lineEnd.getX());
                    line.setEndX(line.getStartX());
                    line.setEndY(lineEnd.getY());
                    keyFrame = new KeyFrame(Duration.millis(300), endKv);
                    break;

            }

            Timeline lineTimeline = new Timeline(keyFrame);

            ParallelTransition parallelTransition = new ParallelTransition(fadeTransition, lineTimeline);
            sequentialTransition.getChildren().add(parallelTransition);

            VBox box = markerTextBoxMap.get(marker);

            FadeTransition fadeBoxTransition = new FadeTransition(Duration.millis(300), box);
            fadeBoxTransition.setToValue(1);

            sequentialTransition.getChildren().add(fadeBoxTransition);
        }

        sequentialTransition.play();
    }

    /**
     * Converts the marker's offset inside the target, scaled by the current scale, into skin
     * coordinates by adding the image's top-left corner.
     */
    private Point2D calculateMarkerLocation(MarkerView mv) {
        double x = mv.getRelativeX(scale) + imageLocationX;
        double y = mv.getRelativeY(scale) + imageLocationY;

        return new Point2D(x, y);
    }

    /**
     * Fits the snapshot into 65% of the content area while keeping its aspect ratio, and centres
     * it. Example: a 1000x800 pane with no insets and a 400x200 image gives sx 650/400 = 1.625 and
     * sy 520/200 = 2.6. That gives scale 1.625, a 650x325 image, and a top-left corner of (175,
     * 237.5).
     */
    private void calculateImageBounds() {
        HelpPane hp = getSkinnable();
        Insets insets = hp.getInsets();
        double contentWidth = hp.getWidth() - insets.getLeft() - insets.getRight();
        double contentHeight = hp.getHeight() - insets.getTop() - insets.getBottom();
        double sx = (contentWidth * 0.65) / imageView.getImage().getWidth();
        double sy = (contentHeight * 0.65) / imageView.getImage().getHeight();
        scale = Math.min(sx, sy);
        imageWidth = imageView.getImage().getWidth() * scale;
        imageHeight = imageView.getImage().getHeight() * scale;
        imageLocationX = (insets.getLeft() + (contentWidth - imageWidth) / 2);
        imageLocationY = (insets.getTop() + (contentHeight - imageHeight) / 2);
    }

    private Point2D calculateLineEnd(MarkerView mv) {
        Point2D point = calculateMarkerLocation(mv);

        double x, y;
        x = point.getX();
        y = point.getY();

        double offsetConstant = getSkinnable().getOffsetInPixels();
        double pixelOffset = offsetConstant * mv.getMarker().getOffset();

        Point2D end;
        switch (mv.getMarker().getLineDirection()) {
            case UP:
                end = new Point2D(x, imageLocationY - pixelOffset);
                break;
            case DOWN:
                end = new Point2D(x, imageLocationY + imageHeight + pixelOffset);
                break;
            case LEFT:
                end = new Point2D(imageLocationX - pixelOffset, y);
                break;
            case RIGHT:
                end = new Point2D(imageLocationX + imageWidth + pixelOffset, y);
                break;
            default:
                throw new IllegalArgumentException("unknown line direction: " + mv.getMarker().getLineDirection());
        }

        return end;
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        if (timeline != null && timeline.getStatus() == Animation.Status.RUNNING) {
            // we are animating so we don't want layout to override the animation
            return;
        }
        super.layoutChildren(contentX, contentY, contentWidth, contentHeight);

        // Runs only once a snapshot exists, and recomputes the image bounds so that a resize of
        // the pane rescales the image and every marker.
        if (imageView.getImage() != null) {
            calculateImageBounds();
            imageView.setFitWidth(imageWidth);
            imageView.setFitHeight(imageHeight);
            imageView.resizeRelocate(imageLocationX, imageLocationY, imageWidth, imageHeight);

            getChildren().stream()
                    .filter(node -> node instanceof MarkerView)
                    .map(node -> (MarkerView)node)
                    .forEach(mv -> {
                        double pw = mv.prefWidth(-1);
                        double ph = mv.prefHeight(-1);

                        Point2D point = calculateMarkerLocation(mv);
                        double x, y;
                        x = point.getX();
                        y = point.getY();

                        // Centres the marker on its handle point at its preferred size.
                        mv.resizeRelocate(x - pw /2, y - ph /2, pw, ph);

                        HelpMarker marker = mv.getMarker();
                        Line line = markerLineMap.get(marker);

                        // The line starts at the marker's centre and ends at the point from
                        // calculateLineEnd; animateLines reads these values as its start and
                        // target.
                        line.setStartX(x);
                        line.setStartY(y);

                        Point2D lineEnd = calculateLineEnd(mv);
                        line.setEndX(lineEnd.getX());
                        line.setEndY(lineEnd.getY());

                        // Horizontal overlap of a text box with the end of a LEFT or RIGHT line:
                        // half of this, 30 px, is used as an integer shift.
                        int offsetConstant = 60;

                        VBox textBox = markerTextBoxMap.get(marker);

                        // Half the stroke width, so the box edge lines up with the outer edge of
                        // the line rather than its centre line.
                        double FIX = line.getStrokeWidth() / 2.0;

                        double textBoxWidth = textBox.prefWidth(-1);
                        double textBoxHeight = textBox.prefHeight(-1);
                        switch (marker.getLineDirection()) {
                            // DOWN puts the box's bottom at the line end. A right-side text
                            // location starts the box at the line's x; otherwise the box ends at x
                            // and its text is right-aligned.
                            case DOWN:
                                if (marker.getTextLocation() == Side.RIGHT) {
                                    textBox.resizeRelocate(x, line.getEndY() - textBoxHeight + FIX, textBoxWidth, textBoxHeight);
                                } else {
                                    textBox.setAlignment(Pos.TOP_RIGHT);
                                    textBox.resizeRelocate(x - textBoxWidth, line.getEndY() - textBoxHeight + FIX, textBoxWidth, textBoxHeight);
                                    alignText(textBox);
                                }
                                break;
                            // UP puts the box's top at the line end, with the same left and right
                            // choice as DOWN.
                            case UP:
                                if (marker.getTextLocation() == Side.RIGHT) {
                                    textBox.resizeRelocate(x, line.getEndY() - FIX, textBoxWidth, textBoxHeight);
                                } else {
                                    textBox.setAlignment(Pos.TOP_RIGHT);
                                    textBox.resizeRelocate(x - textBoxWidth, line.getEndY() - FIX, textBoxWidth, textBoxHeight);
                                    alignText(textBox);
                                }
                                break;
                            // LEFT puts the box's right edge 30 px past the line end, with the
                            // text right-aligned; RIGHT puts the box's left edge 30 px before the
                            // line end.
                            case LEFT:
                                textBox.setAlignment(Pos.TOP_RIGHT);
                                textBox.resizeRelocate(line.getEndX() - textBoxWidth + offsetConstant / 2, y - FIX, textBoxWidth, textBoxHeight);
                                alignText(textBox);
                                break;
                            case RIGHT:
                                textBox.resizeRelocate(line.getEndX() - offsetConstant / 2, y - FIX, textBoxWidth, textBoxHeight);
                                break;
                        }
                    });
        }
    }

    /**
     * Right-aligns the text of every Label in the box, which includes the link label when there is
     * one.
     */
    private void alignText(VBox textBox) {
        textBox.getChildren().stream()
                .filter(node -> node instanceof Label)
                .map(node -> (Label)node)
                .forEach(label -> label.setTextAlignment(TextAlignment.RIGHT));
    }

    /**
     * Marker region that remembers the scene bounds of the target and of the matched node, so that
     * its handle point can be worked out again for any scale.
     */
    static class MarkerView extends Region {

        private final HelpMarker marker;
        private final Bounds targetBounds;
        private final Bounds nodeBounds;

        public MarkerView(HelpMarker marker, Bounds targetBounds, Bounds nodeBounds) {
            this.marker = marker;
            this.targetBounds = targetBounds;
            this.nodeBounds = nodeBounds;

            getStyleClass().add("marker-view");
        }

        public HelpMarker getMarker() {
            return marker;
        }

        /**
         * Horizontal handle offset from the target's left edge. Example: node minX 50, target minX
         * 10 and scale 2 give 80; CENTER with a node width of 30 adds 30 for 110, and RIGHT adds
         * 60 for 140.
         */
        public double getRelativeX(double scale) {
            double x = (nodeBounds.getMinX() - targetBounds.getMinX()) * scale;
            switch (marker.getHandleLocation().getHpos()) {
                case CENTER:
                    return x + (nodeBounds.getWidth() / 2 * scale);
                case LEFT:
                default:
                    return x;
                case RIGHT:
                    return x + (nodeBounds.getWidth() * scale);
            }
        }

        /**
         * Vertical counterpart of getRelativeX: TOP and any position not listed use the node's top
         * edge, CENTER its middle and BOTTOM its bottom edge, all scaled.
         */
        public double getRelativeY(double scale) {
            double y = (nodeBounds.getMinY() - targetBounds.getMinY()) * scale;
            switch (marker.getHandleLocation().getVpos()) {
                case CENTER:
                    return y + (nodeBounds.getHeight() / 2 * scale);
                case TOP:
                default:
                    return y;
                case BOTTOM:
                    return y + (nodeBounds.getHeight() * scale);
            }
        }
    }
}
