// Stands in for com.flexganttfx.view.graphics.GraphicsBase: draws the chart's rows (header + activities of each layer) on a canvas.
package com.flexganttfx.view.graphics;

import com.flexganttfx.model.Activity;
import com.flexganttfx.model.ActivityRef;
import com.flexganttfx.model.Layer;
import com.flexganttfx.model.Layout;
import com.flexganttfx.model.LinesManager;
import com.flexganttfx.model.Row;
import com.flexganttfx.model.activity.ChartActivityBase;
import com.flexganttfx.model.layout.ChartLayout;
import com.flexganttfx.model.layout.GanttLayout;
import com.flexganttfx.model.util.TimeInterval;
import com.flexganttfx.view.GanttChartLite;
import com.flexganttfx.view.graphics.renderer.ActivityBarRenderer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import one.jpro.platform.utils.TreeShowing;

public class GraphicsBase<R extends Row<?, ?, ?>> extends Pane {

    public enum SelectionMode {
        SINGLE
    }

    public static class RowHeader<R extends Row<?, ?, ?>> extends Label {
        private final ObjectProperty<R> item = new SimpleObjectProperty<>(this, "item");

        public RowHeader(GraphicsBase<R> graphics) {
            getStyleClass().add("row-header");
        }

        public final ObjectProperty<R> itemProperty() {
            return item;
        }
    }

    private final GanttChartLite<R> chart;
    private final Canvas canvas = new Canvas();
    private final Map<Class<?>, Map<Class<?>, ActivityBarRenderer<?>>> renderers = new HashMap<>();
    private final ActivityBarRenderer<Activity> defaultRenderer = new ActivityBarRenderer<>(this, "Default");
    private final Map<R, RowHeader<R>> headers = new HashMap<>();
    private final List<ActivityBounds> bounds = new ArrayList<>();
    private final InvalidationListener redraw = _ -> requestLayout();
    private boolean showRowHeaders;
    private double rowHeadersWidth = 120;
    private Callback<GraphicsBase<R>, RowHeader<R>> rowHeaderFactory;
    private SelectionMode selectionMode;
    private ActivityRef<?> selected;
    private double dragX;

    public GraphicsBase(GanttChartLite<R> chart) {
        this.chart = chart;
        getStyleClass().add("graphics");
        getChildren().add(canvas);
        chart.getLayers().addListener(redraw);
        chart.getTimeline().visibleTimeIntervalProperty().addListener(redraw);
        chart.getRows().addListener((ListChangeListener<R>) change -> {
            while (change.next()) {
                change.getRemoved().forEach(row -> {
                    row.getRepository().getActivities().removeListener(redraw);
                    row.showingProperty().unbind();
                    row.showingProperty().set(false);
                });
                change.getAddedSubList().forEach(row -> {
                    row.getRepository().getActivities().addListener(redraw);
                    row.showingProperty().bind(TreeShowing.treeShowing(this));
                });
            }
            updateHeaders();
        });
        addEventHandler(MouseEvent.MOUSE_PRESSED, evt -> {
            dragX = evt.getX();
            if (selectionMode != null) {
                ActivityBounds hit = getActivityBoundsAt(evt.getX(), evt.getY());
                selected = hit == null ? null : hit.getActivityRef();
                requestLayout();
            }
        });
        // dragging pans the timeline
        addEventHandler(MouseEvent.MOUSE_DRAGGED, evt -> {
            TimeInterval visible = chart.getTimeline().getVisibleTimeInterval();
            double millisPerPixel = Duration.between(visible.getStartTime(), visible.getEndTime()).toMillis() / Math.max(1, getWidth() - headersWidth());
            Duration shift = Duration.ofMillis((long) ((dragX - evt.getX()) * millisPerPixel));
            dragX = evt.getX();
            chart.getTimeline().showRange(new TimeInterval(visible.getStartTime().plus(shift), visible.getEndTime().plus(shift)));
        });
    }

    public final void setActivityRenderer(Class<? extends Activity> activityType, Class<? extends Layout> layoutType, ActivityBarRenderer<?> renderer) {
        renderers.computeIfAbsent(activityType, _ -> new HashMap<>()).put(layoutType, renderer);
        requestLayout();
    }

    public final ActivityBounds getActivityBoundsAt(double x, double y) {
        for (int i = bounds.size() - 1; i >= 0; i--) {
            if (bounds.get(i).contains(x, y)) {
                return bounds.get(i);
            }
        }
        return null;
    }

    public final void setShowRowHeaders(boolean show) {
        showRowHeaders = show;
        updateHeaders();
    }

    public final void setRowHeadersWidth(double width) {
        rowHeadersWidth = width;
        requestLayout();
    }

    public final void setRowHeaderFactory(Callback<GraphicsBase<R>, RowHeader<R>> factory) {
        rowHeaderFactory = factory;
        headers.values().forEach(getChildren()::remove);
        headers.clear();
        updateHeaders();
    }

    public final void setSelectionMode(SelectionMode mode) {
        selectionMode = mode;
    }

    private double headersWidth() {
        return showRowHeaders ? rowHeadersWidth : 0;
    }

    private void updateHeaders() {
        headers.keySet().removeIf(row -> {
            boolean gone = !showRowHeaders || !chart.getRows().contains(row);
            if (gone) {
                getChildren().remove(headers.get(row));
            }
            return gone;
        });
        if (showRowHeaders && rowHeaderFactory != null) {
            chart.getRows().forEach(row -> headers.computeIfAbsent(row, r -> {
                RowHeader<R> header = rowHeaderFactory.call(this);
                header.itemProperty().set(r);
                getChildren().add(header);
                return header;
            }));
        }
        requestLayout();
    }

    @Override
    protected double computePrefHeight(double width) {
        return chart.getRows().stream().mapToDouble(Row::getHeight).sum();
    }

    @Override
    protected void layoutChildren() {
        double width = getWidth();
        double height = getHeight();
        double left = headersWidth();
        canvas.setWidth(width);
        canvas.setHeight(height);
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.clearRect(0, 0, width, height);
        bounds.clear();
        TimeInterval visible = chart.getTimeline().getVisibleTimeInterval();
        long start = visible.getStartTime().toEpochMilli();
        double scale = (width - left) / Math.max(1, visible.getEndTime().toEpochMilli() - start);
        double y = 0;
        for (R row : chart.getRows()) {
            double h = row.getHeight();
            RowHeader<R> header = headers.get(row);
            if (header != null) {
                header.resizeRelocate(0, y, left, h);
            }
            gc.save();
            gc.beginPath();
            gc.rect(left, y, width - left, h);
            gc.clip();
            for (Layer layer : chart.getLayers()) {
                for (Activity activity : row.getRepository().getActivities().getOrDefault(layer, List.of())) {
                    double x = left + (activity.getStartTime().toEpochMilli() - start) * scale;
                    double w = Math.max(1, (activity.getEndTime().toEpochMilli() - activity.getStartTime().toEpochMilli()) * scale);
                    if (x + w >= left && x <= width) {
                        draw(gc, row, layer, activity, x, w, y, h);
                    }
                }
            }
            gc.restore();
            gc.setStroke(Color.LIGHTGRAY);
            gc.strokeLine(0, y + h - 0.5, width, y + h - 0.5);
            y += h;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void draw(GraphicsContext gc, Row<?, ?, ?> row, Layer layer, Activity activity, double x, double w, double rowY, double rowH) {
        double y = rowY;
        double h = rowH;
        Layout layout = row.getLayout();
        LinesManager<Activity> lines = (LinesManager<Activity>) row.getLinesManager();
        if (lines != null && row.getLineCount() > 0) {
            int index = lines.getLineIndex(activity);
            y += lines.getLineLocation(index, rowH);
            h = lines.getLineHeight(index, rowH);
            layout = lines.getLineLayout(index);
        }
        if (layout instanceof ChartLayout chartLayout && activity instanceof ChartActivityBase<?> chartActivity) {
            double range = chartLayout.getMaxValue() - chartLayout.getMinValue();
            double inner = h - 2 * chartLayout.getPadding();
            double valueHeight = range <= 0 ? 0 : inner * (chartActivity.getChartValue() - chartLayout.getMinValue()) / range;
            y += h - chartLayout.getPadding() - valueHeight;
            h = valueHeight;
        }
        ActivityBarRenderer renderer = null;
        Class<?> layoutType = layout == null ? GanttLayout.class : layout.getClass();
        for (Class<?> type = activity.getClass(); renderer == null && type != null; type = type.getSuperclass()) {
            renderer = renderers.getOrDefault(type, Map.of()).get(layoutType);
        }
        ActivityRef ref = new ActivityRef<>(row, layer, activity);
        ActivityBounds drawn = (renderer == null ? defaultRenderer : renderer).draw(ref, gc, x, y, w, h, ref.equals(selected));
        if (drawn != null) {
            bounds.add(drawn);
        }
    }
}
