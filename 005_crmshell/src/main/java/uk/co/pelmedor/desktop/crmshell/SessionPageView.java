/*
 * Shows the given content in a stack pane clipped to its own size, with a page selector laid over
 * it near the top-right corner. The selector's session follows this view's session property.
 * Because the selector is unmanaged, layoutChildren sizes and places it by hand after the normal
 * stack layout.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

/**
 * Stack pane that displays the given content clipped to its bounds, together with
 * a page selector for the session to which it is bound.
 */
public class SessionPageView extends StackPane {

    private final PageSelector pageSelector = new PageSelector();

    public SessionPageView(Node... content) {
        super(content);

        // The selector is unmanaged, so the stack layout neither centres nor stretches it, and it
        // does not affect the pane's preferred size.
        pageSelector.setManaged(false);
        // Added after the content, so it is drawn on top.
        getChildren().add(pageSelector);
        pageSelector.sessionProperty().bind(sessionProperty());

        Rectangle clip = new Rectangle();
        // The clip follows the pane's size, so content is cut off at the pane's bounds.
        clip.widthProperty().bind(widthProperty());
        clip.heightProperty().bind(heightProperty());
        setClip(clip);
    }

    private final ObjectProperty<Session<?, ?>> session = new SimpleObjectProperty<>(this, "session");

    public final Session<?, ?> getSession() {
        return session.get();
    }

    public final ObjectProperty<Session<?, ?>> sessionProperty() {
        return session;
    }

    public final void setSession(Session<?, ?> session) {
        this.session.set(session);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        double w = getWidth();

        double pw = pageSelector.prefWidth(-1);
        double ph = pageSelector.prefHeight(-1);

        // Places the selector at its preferred size, 20 pixels in from the right edge and at the
        // top. For example, with width 800 and a preferred width of 120 it sits at x = 660.
        pageSelector.resizeRelocate(w - pw - 20, 0, pw, ph);
    }
}
