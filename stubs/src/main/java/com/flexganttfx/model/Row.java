// Stands in for com.flexganttfx.model.Row: a chart row holding activities per layer, split into lines by its LinesManager.
package com.flexganttfx.model;

import com.flexganttfx.model.repository.MutableActivityRepository;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class Row<P extends Row<?, ?, ?>, C extends Row<?, ?, ?>, A extends Activity> {
    private final String name;
    private final MutableActivityRepository<A> repository = new MutableActivityRepository<>();
    private final BooleanProperty showing = new SimpleBooleanProperty(this, "showing");
    private Object userObject;
    private double height = 24;
    private double minHeight;
    private double maxHeight = Double.MAX_VALUE;
    private int lineCount;
    private LinesManager<A> linesManager;
    private Layout layout;

    public Row() {
        this(null);
    }

    public Row(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * Rows of this stand-in are flat (no row tree), so no row has a parent.
     */
    public final P getParent() {
        return null;
    }

    public final Object getUserObject() {
        return userObject;
    }

    public final void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public final MutableActivityRepository<A> getRepository() {
        return repository;
    }

    public final void addActivity(Layer layer, A activity) {
        repository.addActivity(layer, activity);
    }

    /**
     * True while the row is in a chart that is showing; the chart binds it.
     */
    public final BooleanProperty showingProperty() {
        return showing;
    }

    public final boolean isShowing() {
        return showing.get();
    }

    public final double getHeight() {
        return Math.max(minHeight, Math.min(maxHeight, height));
    }

    public final void setHeight(double height) {
        this.height = height;
    }

    public final void setMinHeight(double minHeight) {
        this.minHeight = minHeight;
    }

    public final void setMaxHeight(double maxHeight) {
        this.maxHeight = maxHeight;
    }

    public final int getLineCount() {
        return lineCount;
    }

    public final void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public final LinesManager<A> getLinesManager() {
        return linesManager;
    }

    public final void setLinesManager(LinesManager<A> linesManager) {
        this.linesManager = linesManager;
    }

    public final Layout getLayout() {
        return layout;
    }

    public final void setLayout(Layout layout) {
        this.layout = layout;
    }
}
