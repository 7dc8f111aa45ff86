// Stands in for com.flexganttfx.view.GanttChartLite: a timeline over the graphics that draws the chart's rows.
package com.flexganttfx.view;

import com.flexganttfx.model.Layer;
import com.flexganttfx.model.Row;
import com.flexganttfx.view.graphics.GraphicsBase;
import com.flexganttfx.view.timeline.Timeline;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;

public class GanttChartLite<R extends Row<?, ?, ?>> extends BorderPane {
    private final ObservableList<R> rows = FXCollections.observableArrayList();
    private final ObservableList<Layer> layers = FXCollections.observableArrayList();
    private final Timeline timeline = new Timeline();
    private final GraphicsBase<R> graphics;

    public GanttChartLite() {
        getStyleClass().add("gantt-chart");
        graphics = new GraphicsBase<>(this);
        ScrollPane scrollPane = new ScrollPane(graphics);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        setTop(timeline);
        setCenter(scrollPane);
    }

    public final ObservableList<R> getRows() {
        return rows;
    }

    public final ObservableList<Layer> getLayers() {
        return layers;
    }

    public final Timeline getTimeline() {
        return timeline;
    }

    public final GraphicsBase<R> getGraphics() {
        return graphics;
    }
}
