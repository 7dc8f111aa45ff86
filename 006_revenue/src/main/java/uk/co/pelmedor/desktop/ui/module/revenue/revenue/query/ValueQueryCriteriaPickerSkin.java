/*
 * Skin that draws a two-thumb range slider for choosing a contract amount between fixed bounds of
 * 100 and 1500. The low and high properties hold the chosen ends and are null until set. Clicks on
 * the interactive strip and drags on the thumbs change them, and once both are set each change
 * writes a new ValueQueryCriteria to the control. Outside changes to the control's value flow back
 * into low and high, and every change requests a layout. layoutChildren maps amounts to x
 * positions with getXOfValue, while pointer input maps x back to amounts with getValueOfX.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

import uk.co.pelmedor.crm.revenue.management.model.query.ValueQueryCriteria;

class ValueQueryCriteriaPickerSkin extends SkinBase<ValueQueryCriteriaPicker> {
    /**
     * Slider bounds in currency units. Both conversions between x and amount scale linearly across
     * the 1400-unit span between them.
     */
    private static final double MIN_VALUE = 100D;
    private static final double MAX_VALUE = 1500D;

    private final Label lowLabel;
    private final Label highLabel;

    private final Region track;
    private final Region rangeBar;
    private final Region lowThumb;
    private final Region highThumb;
    private final Region interactive;

    /**
     * Null means that end has not been chosen yet; its thumb is then hidden and no criteria is
     * written.
     */
    private final ObjectProperty<Double> low = new SimpleObjectProperty<Double>(this, "low");
    private final ObjectProperty<Double> high = new SimpleObjectProperty<Double>(this, "high");

    protected ValueQueryCriteriaPickerSkin(ValueQueryCriteriaPicker control) {
        super(control);

        control.getStyleClass().add("value-query-criteria-picker");

        // String concatenation of a double shows one decimal place, giving £100.0.
        this.lowLabel = new Label("£" + MIN_VALUE);
        this.lowLabel.getStyleClass().add("low");

        this.highLabel = new Label("£" + MAX_VALUE);
        this.highLabel.getStyleClass().add("high");

        this.interactive = new Region();
        this.interactive.setOnMousePressed((MouseEvent me) -> {
            if (me.getButton() == MouseButton.PRIMARY) {
                double clickedX = me.getX();
                double clickedValue = ValueQueryCriteriaPickerSkin.getValueOfX(
                    this.interactive.getLayoutBounds().getWidth(),
                    clickedX
                );

                // a click inside the range moves the nearer thumb
                if ((this.low.get() != null && this.low.get() < clickedValue)
                    && (this.high.get() != null && this.high.get() > clickedValue)) {
                    // Example: low 300 and high 900 give a midpoint of 600. A click at 500 moves
                    // low, a click at 700 moves high, and a click exactly at 600 moves low.
                    double diff = this.high.get() - this.low.get();
                    if (clickedValue <= this.low.get() + (diff / 2D)) {
                        this.low.setValue(clickedValue);
                    } else {
                        this.high.setValue(clickedValue);
                    }
                } else if (this.low.get() == null || this.low.get() > clickedValue) {
                    // Reached when low is unset or the click lies below it. The first click
                    // therefore always sets low, and a later click below low extends the range
                    // downward.
                    this.low.setValue(clickedValue);
                } else if (this.high.get() == null || this.high.get() < clickedValue) {
                    // Otherwise a click above high, or any click at or above low while high is
                    // unset, sets high. Once both ends are set, a click exactly on either amount
                    // changes nothing.
                    this.high.setValue(clickedValue);
                }

                // Consumed so the press goes no further up the scene graph.
                me.consume();
            }
        });

        this.track = new Region();
        this.track.getStyleClass().add("track");

        this.rangeBar = new Region();
        // The bar between the thumbs appears only once both ends exist.
        this.rangeBar.visibleProperty().bind(Bindings.and(
            Bindings.isNotNull(this.low),
            Bindings.isNotNull(this.high)
        ));
        this.rangeBar.getStyleClass().add("range-bar");

        this.lowThumb = new Region();
        this.lowThumb.visibleProperty().bind(Bindings.isNotNull(this.low));
        this.lowThumb.getStyleClass().addAll("thumb", "low");
        this.lowThumb.setOnMouseDragged((MouseEvent evt) -> {
            // Converts the pointer from thumb coordinates to skin coordinates, the frame in which
            // the strip's width maps onto amounts.
            Point2D point = this.lowThumb.localToParent(evt.getX(), evt.getY());
            double valueOfX = ValueQueryCriteriaPickerSkin.getValueOfX(
                this.interactive.getLayoutBounds().getWidth(),
                point.getX()
            );
            // Low stops at high rather than passing it, so the two ends can meet but never cross.
            if (this.high.get() != null && valueOfX >= this.high.get()) {
                valueOfX = this.high.get();
            }
            this.low.setValue(valueOfX);
        });

        this.highThumb = new Region();
        this.highThumb.visibleProperty().bind(Bindings.isNotNull(this.high));
        this.highThumb.getStyleClass().addAll("thumb", "high");
        this.highThumb.setOnMouseDragged((MouseEvent evt) -> {
            Point2D point = this.highThumb.localToParent(evt.getX(), evt.getY());
            double valueOfX = ValueQueryCriteriaPickerSkin.getValueOfX(
                this.interactive.getLayoutBounds().getWidth(),
                point.getX()
            );
            // Mirror of the low thumb: high stops at low.
            if (this.low.get() != null && valueOfX <= this.low.get()) {
                valueOfX = this.low.get();
            }
            this.high.setValue(valueOfX);
        });

        // Copies an outside value into low and high. Null clears both ends. An amount outside 100
        // to 1500 leaves that end unchanged, so a from-amount of 50 keeps the previous low.
        ChangeListener<ValueQueryCriteria> internalUpdater = (obs, oldV, newV) -> {
            if (newV == null) {
                this.low.setValue(null);
                this.high.setValue(null);
            } else {
                if (newV.getFromAmount() >= MIN_VALUE) {
                    this.low.setValue(newV.getFromAmount());
                }
                if (newV.getToAmount() <= MAX_VALUE) {
                    this.high.setValue(newV.getToAmount());
                }
            }
        };
        control.valueProperty().addListener(internalUpdater);

        // Shared by both ends. While either end is null nothing is written, but layout is still
        // requested so a lone thumb appears.
        ChangeListener<Double> valueUpdater = (obs, oldV, newV) -> {
            if (this.low.get() != null && this.high.get() != null) {
                ValueQueryCriteria value = new ValueQueryCriteria();
                value.setFromAmount(this.low.get());
                value.setToAmount(this.high.get());

                this.getSkinnable().setValue(value);
            }

            this.getSkinnable().requestLayout();
        };
        this.low.addListener(valueUpdater);
        this.high.addListener(valueUpdater);

        // Run once so an existing value shows as soon as the skin is built.
        internalUpdater.changed(control.valueProperty(), null, control.getValue());

        // Later children draw on top, so the thumbs sit above the strip. Presses on a thumb start
        // a drag, while presses elsewhere land on the strip.
        this.getChildren().addAll(
            this.lowLabel,
            this.highLabel,
            this.track,
            this.rangeBar,
            this.interactive,
            this.lowThumb,
            this.highThumb
        );
    }

    @Override
    protected void layoutChildren(double x1, double y1, double w, double h) {
        // Moves the track down by half a thumb so thumbs centred on it are not cut off at the top.
        // The strip starts at the original top and is one thumb tall.
        double trackH = this.track.prefHeight(-1);
        double thumbSize = this.lowThumb.prefWidth(-1);
        y1 += thumbSize / 2D;

        this.interactive.resizeRelocate(x1, y1 - (thumbSize / 2D), w, thumbSize);
        this.track.resizeRelocate(x1, y1, w, trackH);

        // Labels sit 20 pixels below the track, the low label flush left and the high label flush
        // right.
        double gap = 20D;
        double labelsY = y1 + trackH + gap;

        this.lowLabel.resizeRelocate(
            x1,
            labelsY,
            this.lowLabel.prefWidth(-1),
            this.lowLabel.prefHeight(-1)
        );

        double highLabelW = this.highLabel.prefWidth(-1);
        this.highLabel.resizeRelocate(
            x1 + w - highLabelW,
            labelsY,
            highLabelW,
            this.highLabel.prefHeight(-1)
        );

        if (this.low.get() != null && this.high.get() != null) {
            // Example: with w of 700 and low of 450, getXOfValue gives 700 × 350 / 1400 = 175.
            double lowX = snapPositionX(ValueQueryCriteriaPickerSkin.getXOfValue(w, this.low.get()));
            double highX = snapPositionX(ValueQueryCriteriaPickerSkin.getXOfValue(w, this.high.get()));

            this.rangeBar.resizeRelocate(
                x1 + lowX,
                y1,
                highX - lowX,
                trackH
            );
        }

        if (this.low.get() != null) {
            double lowX = snapPositionX(ValueQueryCriteriaPickerSkin.getXOfValue(w, this.low.get()));
            // Centred on its x position and on the track's mid-height.
            this.lowThumb.resizeRelocate(
                x1 + lowX - (thumbSize / 2D),
                y1 + (trackH / 2D) - (thumbSize / 2D),
                thumbSize,
                thumbSize
            );
        }

        if (this.high.get() != null) {
            double highX = snapPositionX(ValueQueryCriteriaPickerSkin.getXOfValue(w, this.high.get()));
            this.highThumb.resizeRelocate(
                x1 + highX - (thumbSize / 2D),
                y1 + (trackH / 2D) - (thumbSize / 2D),
                thumbSize,
                thumbSize
            );
        }
    }

    private static double getXOfValue(double contentWidth, double value) {
        // Clamped first, so amounts outside the bounds are drawn at the ends of the track.
        double correctedValue = Math.min(Math.max(value, ValueQueryCriteriaPickerSkin.MIN_VALUE), ValueQueryCriteriaPickerSkin.MAX_VALUE);
        return contentWidth * (correctedValue - ValueQueryCriteriaPickerSkin.MIN_VALUE) / (ValueQueryCriteriaPickerSkin.MAX_VALUE - ValueQueryCriteriaPickerSkin.MIN_VALUE);
    }

    private static double getValueOfX(double contentWidth, double x) {
        // A strip that has not been laid out yet has no width; returning the minimum avoids
        // dividing by zero.
        if (contentWidth <= 0) {
            return ValueQueryCriteriaPickerSkin.MIN_VALUE;
        }
        // Example: width 700 and x 350 give round(100 + 0.5 × 1400) = 800. The result is rounded
        // to whole units. x is not limited to the strip, so a pointer left of it yields less than
        // 100.
        return Math.round(ValueQueryCriteriaPickerSkin.MIN_VALUE + (x / contentWidth) * (ValueQueryCriteriaPickerSkin.MAX_VALUE - ValueQueryCriteriaPickerSkin.MIN_VALUE));
    }
}
