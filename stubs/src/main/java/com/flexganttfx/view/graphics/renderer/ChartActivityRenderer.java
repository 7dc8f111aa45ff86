// Stands in for com.flexganttfx.view.graphics.renderer.ChartActivityRenderer: draws a chart activity as a column (the chart sizes it from the value).
package com.flexganttfx.view.graphics.renderer;

import com.flexganttfx.model.Activity;
import com.flexganttfx.model.ActivityRef;
import com.flexganttfx.view.graphics.ActivityBounds;
import com.flexganttfx.view.graphics.GraphicsBase;
import com.flexganttfx.view.util.Position;

import javafx.geometry.Insets;
import javafx.scene.canvas.GraphicsContext;

public class ChartActivityRenderer<A extends Activity> extends ActivityBarRenderer<A> {
    private Insets padding = Insets.EMPTY;

    public ChartActivityRenderer(GraphicsBase<?> graphics, String name) {
        super(graphics, name);
        setCornersRounded(false);
    }

    public final void setPadding(Insets padding) {
        this.padding = padding;
    }

    @Override
    protected ActivityBounds drawActivity(ActivityRef<A> activityRef, Position position, GraphicsContext gc,
                                          double x, double y, double w, double h,
                                          boolean selected, boolean hover, boolean highlighted, boolean pressed) {
        return super.drawActivity(activityRef, position, gc, x + padding.getLeft(), y + padding.getTop(),
                Math.max(0, w - padding.getLeft() - padding.getRight()), Math.max(0, h - padding.getTop() - padding.getBottom()),
                selected, hover, highlighted, pressed);
    }
}
