/*
 * A control that shows help for a target node: it fades in when a HelpContext is set and fades
 * out, then hides, when the context is cleared. The context supplies the target node and a list of
 * HelpMarker entries, each built through chained setters. The drawing is left to HelpPaneSkin,
 * which is created as the default skin.
 */
package uk.co.pelmedor.desktop.shell;

import java.util.List;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

import uk.co.pelmedor.desktop.shell.skins.HelpPaneSkin;

public class HelpPane extends Control {
    
    private final ObjectProperty<HelpContext> context;
    private final DoubleProperty offsetInPixels;

    public HelpPane() {
        context = new SimpleObjectProperty<>(this, "helpContext");
        // Both properties exist before the listener below is registered on context; offsetInPixels
        // starts at 60.
        offsetInPixels = new SimpleDoubleProperty(this, "offsetInPixels", 60);
        
        // The pane stays hidden until a context arrives, so with no context it draws nothing and
        // receives no mouse events.
        setVisible(false);
        
        getStyleClass().add("help-pane");
        
        // The work runs later on the FX thread and reads the context when it runs, not when the
        // change happened, so two quick changes both act on the latest value.
        context.addListener((InvalidationListener) it -> Platform.runLater(() -> {
           if (getContext() != null) {
               setVisible(true);
               // Setting opacity to 0 first makes each new non-null context fade in from
               // transparent, even if the pane was already showing.
               setOpacity(0);
           }
           
           final FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), this);
           fadeTransition.setToValue(getContext() != null ? 1 : 0);
           if (getContext() == null) {
               // Only a fade-out hides the node, and only when the 300 ms transition ends, so the
               // node stays visible while it turns transparent.
               fadeTransition.setOnFinished(evt -> setVisible(false));
           }
           fadeTransition.play();
        }));
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new HelpPaneSkin(this);
    }
    
    
    public HelpContext getContext() { return context.get(); }
    public ObjectProperty<HelpContext> contextProperty() { return context; }
    public void setContext(HelpContext value) { context.set(value); }
    
    public double getOffsetInPixels() { return offsetInPixels.get(); }
    public DoubleProperty offsetInPixelsProperty() { return offsetInPixels; }
    public void setOffsetInPixels(double value) { offsetInPixels.set(value); }
    
    public static class HelpMarker {
        
        public enum Direction { 
            UP, DOWN, RIGHT, LEFT
        }
        
        /**
         * selector and url start as null. The other fields have defaults, so a marker from
         * create() works without calling every setter.
         */
        private String selector;
        private Direction lineDirection = Direction.UP;
        private Side textLocation = Side.RIGHT;
        private Pos handleLocation = Pos.CENTER;
        private String title = "Title";
        private String description = "";
        private double offset = 1;
        private String url;

        /**
         * Every setter returns this, so markers are built as chains such as
         * create().setSelector(...).setTitle(...).
         */
        public static HelpMarker create() {
            return new HelpMarker();
        }
        
        public String getUrl() {
            return url;
        }
        
        public HelpMarker setUrl(String url) {
            this.url = url;
            return this;
        }
        
        public String getSelector() {
            return selector;
        }

        public HelpMarker setSelector(String selector) {
            this.selector = selector;
            return this;
        }

        public Direction getLineDirection() {
            return lineDirection;
        }

        public Side getTextLocation() {
            return textLocation;
        }

        public Pos getHandleLocation() {
            return handleLocation;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public double getOffset() {
            return offset;
        }

        public HelpMarker setLineDirection(Direction lineDirection) {
            this.lineDirection = lineDirection;
            return this;
        }

        public HelpMarker setTextLocation(Side textLocation) {
            this.textLocation = textLocation;
            return this;
        }

        public HelpMarker setHandleLocation(Pos handleLocation) {
            this.handleLocation = handleLocation;
            return this;
        }

        public HelpMarker setDescription(String description) {
            this.description = description;
            return this;
        }

        public HelpMarker setTitle(String title) {
            this.title = title;
            return this;
        }

        public HelpMarker setOffset(double offset) {
            this.offset = offset;
            return this;
        }

    }
    
    public interface HelpContext {
        Node getHelpTargetNode();
        List<HelpMarker> getHelpMarkers();

        /**
         * Implementations override these only to turn wrapping on; by default wrapping is off and
         * the paint is white.
         */
        default boolean isWrapped() { return false; }
        default Paint getWrapPaint() { return Color.WHITE; }
    }
    
}
