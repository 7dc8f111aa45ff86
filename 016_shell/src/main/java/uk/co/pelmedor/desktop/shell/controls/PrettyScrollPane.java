/*
 * Replaces the built-in scroll bars with its own unmanaged vertical ScrollBar, tied to the pane's
 * vvalue range, plus two shadow regions, all added to and placed by a custom ScrollPaneSkin. The
 * bar's visibility is recomputed when the content's layout bounds, the viewport bounds or the
 * always-show flag change. Each shadow's visibility is a binding over the show flags and the
 * scroll position.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.ScrollPaneSkin;
import javafx.scene.layout.Region;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * Scroll pane with a slim vertical scroll bar laid over the content (shown only when the content
 * is taller than the viewport, unless always shown) and shadows at the edges where more content
 * can be scrolled into view. It scrolls vertically only, so the content is fitted to its width.
 */
public class PrettyScrollPane extends ScrollPane {

    /**
     * Height in pixels of each edge shadow; both shadows span the full width.
     */
    private static final double SHADOW_HEIGHT = 10;

    private final ScrollBar verticalScrollBar = new ScrollBar();
    private final Region topShadow = new Region();
    private final Region bottomShadow = new Region();

    public PrettyScrollPane() {
        this(null);
    }

    public PrettyScrollPane(Node content) {
        super(content);
        getStyleClass().add("pretty-scroll-pane");
        // Both built-in bars are off; vertical scrolling goes through the bar made here,
        // horizontal scrolling not at all.
        setVbarPolicy(ScrollBarPolicy.NEVER);
        setHbarPolicy(ScrollBarPolicy.NEVER);
        setFitToWidth(true);

        verticalScrollBar.setOrientation(Orientation.VERTICAL);
        // Unmanaged so the skin's own layout leaves it out; it is sized and placed in
        // layoutChildren below.
        verticalScrollBar.setManaged(false);
        verticalScrollBar.minProperty().bind(vminProperty());
        verticalScrollBar.maxProperty().bind(vmaxProperty());
        // Bidirectional so dragging the bar scrolls the pane and scrolling the pane moves the
        // thumb; min and max only follow the pane.
        verticalScrollBar.valueProperty().bindBidirectional(vvalueProperty());
        showScrollButtons.subscribe(show -> UIUtil.toggleClassOnCondition(verticalScrollBar, "show-scroll-buttons", show));

        // Visible when forced, or when the content is taller than the viewport, e.g. content 800
        // high in a 500 viewport; with no content and no forcing it is hidden.
        InvalidationListener updateBar = it -> verticalScrollBar.setVisible(isAlwaysShowVerticalScrollBar()
                || getContent() != null && getContent().getLayoutBounds().getHeight() > getViewportBounds().getHeight());
        // Moves the bounds listener from the old content to the new one, then re-evaluates at once
        // because the new content may fit differently.
        contentProperty().addListener((obs, oldContent, newContent) -> {
            if (oldContent != null) {
                oldContent.layoutBoundsProperty().removeListener(updateBar);
            }
            if (newContent != null) {
                newContent.layoutBoundsProperty().addListener(updateBar);
            }
            updateBar.invalidated(obs);
        });
        // The constructor's content was set before the listener above existed, so its bounds
        // listener is attached here directly.
        if (content != null) {
            content.layoutBoundsProperty().addListener(updateBar);
        }
        viewportBoundsProperty().addListener(updateBar);
        alwaysShowVerticalScrollBar.addListener(updateBar);

        topShadow.getStyleClass().add("top-shadow");
        topShadow.setManaged(false);
        topShadow.setMouseTransparent(true);
        // The top shadow shows once scrolled away from the top (vvalue above vmin), or always when
        // full shadow is forced.
        topShadow.visibleProperty().bind(Bindings.createBooleanBinding(() -> isShowShadow() && (alwaysShowFullShadow.get() || getVvalue() > getVmin()),
                showShadow, alwaysShowFullShadow, vvalueProperty()));
        bottomShadow.getStyleClass().add("bottom-shadow");
        bottomShadow.setManaged(false);
        bottomShadow.setMouseTransparent(true);
        // The bottom shadow shows while more lies below (vvalue under vmax), and only while the
        // bar is visible, so content that fits gets none even with full shadow forced.
        bottomShadow.visibleProperty().bind(Bindings.createBooleanBinding(() -> isShowShadow() && (alwaysShowFullShadow.get() || getVvalue() < getVmax()) && verticalScrollBar.isVisible(),
                showShadow, alwaysShowFullShadow, vvalueProperty(), verticalScrollBar.visibleProperty()));
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ScrollPaneSkin(this) {
            {
                // Added after the skin's own children, so they are drawn over the content, with
                // the bar on top.
                getChildren().addAll(topShadow, bottomShadow, verticalScrollBar);
            }

            @Override
            protected void layoutChildren(double x, double y, double w, double h) {
                super.layoutChildren(x, y, w, h);
                Insets padding = getVerticalScrollBarPadding();
                double barWidth = verticalScrollBar.prefWidth(-1);
                // The bar hugs the right edge inside its padding: with x 0, width 300, bar width 8
                // and right padding 2 it sits at 290; top and bottom padding shorten it.
                verticalScrollBar.resizeRelocate(x + w - barWidth - padding.getRight(), y + padding.getTop(), barWidth,
                        h - padding.getTop() - padding.getBottom());
                topShadow.resizeRelocate(x, y, w, SHADOW_HEIGHT);
                bottomShadow.resizeRelocate(x, y + h - SHADOW_HEIGHT, w, SHADOW_HEIGHT);
            }
        };
    }

    public final ScrollBar getVerticalScrollBar() {
        return verticalScrollBar;
    }

    private final BooleanProperty showShadow = new SimpleBooleanProperty(this, "showShadow", true);

    public final BooleanProperty showShadowProperty() {
        return showShadow;
    }

    public final boolean isShowShadow() {
        return showShadow.get();
    }

    public final void setShowShadow(boolean show) {
        showShadow.set(show);
    }

    private final BooleanProperty alwaysShowFullShadow = new SimpleBooleanProperty(this, "alwaysShowFullShadow");

    public final void setAlwaysShowFullShadow(boolean show) {
        alwaysShowFullShadow.set(show);
    }

    private final BooleanProperty alwaysShowVerticalScrollBar = new SimpleBooleanProperty(this, "alwaysShowVerticalScrollBar");

    public final boolean isAlwaysShowVerticalScrollBar() {
        return alwaysShowVerticalScrollBar.get();
    }

    public final void setAlwaysShowVerticalScrollBar(boolean show) {
        alwaysShowVerticalScrollBar.set(show);
    }

    private final BooleanProperty showScrollButtons = new SimpleBooleanProperty(this, "showScrollButtons");

    public final void setShowScrollButtons(boolean show) {
        showScrollButtons.set(show);
    }

    private final ObjectProperty<Insets> verticalScrollBarPadding = new SimpleObjectProperty<>(this, "verticalScrollBarPadding", Insets.EMPTY);

    public final Insets getVerticalScrollBarPadding() {
        return verticalScrollBarPadding.get();
    }

    public final void setVerticalScrollBarPadding(Insets padding) {
        verticalScrollBarPadding.set(padding);
    }
}
