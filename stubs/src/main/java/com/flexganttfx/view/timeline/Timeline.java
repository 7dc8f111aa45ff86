// Stands in for com.flexganttfx.view.timeline.Timeline: the chart's visible time interval, shown as a date header.
package com.flexganttfx.view.timeline;

import com.flexganttfx.model.util.TimeInterval;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class Timeline extends VBox {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault());

    private final ObjectProperty<TimeInterval> visibleTimeInterval = new SimpleObjectProperty<>(this, "visibleTimeInterval",
            new TimeInterval(Instant.now().minus(Duration.ofDays(7)), Instant.now().plus(Duration.ofDays(1))));
    private final Pane eventline = new Pane();

    public Timeline() {
        getStyleClass().add("timeline");
        Label dateline = new Label();
        dateline.getStyleClass().add("dateline");
        dateline.textProperty().bind(visibleTimeInterval.map(interval ->
                FORMAT.format(interval.getStartTime()) + " \u2013 " + FORMAT.format(interval.getEndTime())));
        eventline.getStyleClass().add("eventline");
        eventline.setMinHeight(8);
        eventline.managedProperty().bind(eventline.visibleProperty());
        getChildren().addAll(dateline, eventline);
    }

    public final Node getEventline() {
        return eventline;
    }

    public final ObjectProperty<TimeInterval> visibleTimeIntervalProperty() {
        return visibleTimeInterval;
    }

    public final TimeInterval getVisibleTimeInterval() {
        return visibleTimeInterval.get();
    }

    public final void showRange(TimeInterval interval) {
        visibleTimeInterval.set(interval);
    }

    public final void zoomIn() {
        scale(0.5);
    }

    public final void zoomOut() {
        scale(2);
    }

    public final void showNow() {
        Duration half = span().dividedBy(2);
        Instant now = Instant.now();
        showRange(new TimeInterval(now.minus(half), now.plus(half)));
    }

    private void scale(double factor) {
        Instant centre = getVisibleTimeInterval().getStartTime().plus(span().dividedBy(2));
        Duration half = Duration.ofMillis((long) (span().toMillis() * factor / 2));
        showRange(new TimeInterval(centre.minus(half), centre.plus(half)));
    }

    private Duration span() {
        return Duration.between(getVisibleTimeInterval().getStartTime(), getVisibleTimeInterval().getEndTime());
    }
}
