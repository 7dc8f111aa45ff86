// Stands in for com.flexganttfx.view.graphics.renderer.ActivityBarRenderer: draws an activity as a filled bar.
package com.flexganttfx.view.graphics.renderer;

import com.flexganttfx.model.Activity;
import com.flexganttfx.model.ActivityRef;
import com.flexganttfx.view.graphics.ActivityBounds;
import com.flexganttfx.view.graphics.GraphicsBase;
import com.flexganttfx.view.util.Position;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class ActivityBarRenderer<A extends Activity> {
    private Paint fill = Color.web("#4a90e2");
    private Paint stroke = Color.web("#4a90e2").darker();
    private boolean cornersRounded = true;
    private double barHeight;

    public ActivityBarRenderer(GraphicsBase<?> graphics, String name) {
    }

    public final void setFill(Paint fill) {
        this.fill = fill;
    }

    public final void setStroke(Paint stroke) {
        this.stroke = stroke;
    }

    public final void setCornersRounded(boolean cornersRounded) {
        this.cornersRounded = cornersRounded;
    }

    /**
     * A bar height above zero draws a bar of that height centred in the line; zero fills the line.
     */
    public final void setBarHeight(double barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * Called by the chart for each visible activity; subclasses change the drawing in drawActivity.
     */
    public final ActivityBounds draw(ActivityRef<A> activityRef, GraphicsContext gc, double x, double y, double w, double h, boolean selected) {
        // This stub always passes a null position and false for hover, highlighted and pressed, so
        // only the selected look ever shows, whereas FlexGanttFX passes each activity's actual
        // state.
        return drawActivity(activityRef, null, gc, x, y, w, h, selected, false, false, false);
    }

    protected ActivityBounds drawActivity(ActivityRef<A> activityRef, Position position, GraphicsContext gc,
                                          double x, double y, double w, double h,
                                          boolean selected, boolean hover, boolean highlighted, boolean pressed) {
        double barY = barHeight > 0 ? y + (h - barHeight) / 2 : y;
        double barH = barHeight > 0 ? Math.min(barHeight, h) : h;
        double arc = cornersRounded ? 4 : 0;
        gc.setFill(fill);
        gc.fillRoundRect(x, barY, w, barH, arc, arc);
        gc.setStroke(selected ? Color.BLACK : stroke);
        gc.setLineWidth(selected ? 2 : 1);
        gc.strokeRoundRect(x, barY, w, barH, arc, arc);
        return new ActivityBounds(activityRef, x, barY, w, barH);
    }
}
