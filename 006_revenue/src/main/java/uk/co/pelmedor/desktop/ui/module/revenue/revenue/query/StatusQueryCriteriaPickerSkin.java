/*
 * Draws a status range picker as three gradient bars with four checkboxes at status points 0.0,
 * 0.33, 0.66 and 1.0, each with a label below. Checking or unchecking recomputes the picker's
 * value as a StatusQueryCriteria spanning the lowest and highest checked points, or null when none
 * is checked. Setting the value, from outside or from that recompute, re-checks every point inside
 * the range, which fills in the checks between the ends. Two flags stop the per-check listener
 * from recomputing mid-update and let it run once afterwards instead.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import com.google.common.util.concurrent.AtomicDouble;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.revenue.management.model.query.StatusQueryCriteria;

class StatusQueryCriteriaPickerSkin extends SkinBase<StatusQueryCriteriaPicker> {

    /**
     * Vertical gap between the bars and the labels, used by both the preferred height and the
     * layout.
     */
    private static final double INNER_PADDING = 16;

    private static final PseudoClass CHECKED_PSEUDO_CLASS_STATE = PseudoClass.getPseudoClass("checked");

    private final Region leftGradient = new Region();
    private final Region middleGradient = new Region();
    private final Region rightGradient = new Region();

    private final Label blockedLabel = new Label("Blocked");
    private final Label errorLabel = new Label("Error");
    private final Label inProgressLabel = new Label("In Progress");
    private final Label onTrackLabel = new Label("On Track");

    /**
     * Each value is the status point the check stands for; it is compared against the criteria's
     * min and max.
     */
    private final Check blockedCheck = new Check(0.0, blockedLabel);
    private final Check errorCheck = new Check(0.33, errorLabel);
    private final Check inProgressCheck = new Check(0.66, inProgressLabel);
    private final Check onTrackCheck = new Check(1.0, onTrackLabel);

    /**
     * updatingChecks is true while the value listener pushes the value into the checks;
     * checksChanged records that any check flipped during that time.
     */
    private boolean updatingChecks;
    private boolean checksChanged;

    protected StatusQueryCriteriaPickerSkin(StatusQueryCriteriaPicker statusRangePicker) {
        super(statusRangePicker);

        statusRangePicker.getStyleClass().add("status-query-criteria-picker");

        leftGradient.getStyleClass().addAll("gradient-bar", "left-track");
        middleGradient.getStyleClass().addAll("gradient-bar", "middle-track");
        rightGradient.getStyleClass().addAll("gradient-bar", "right-track");

        // if all checkers unchecked then return null otherwise return StatusQueryCriteria<from,to>
        // using min and max values
        InvalidationListener checkerChanged = obs -> {
            if (updatingChecks) {
                checksChanged = true;
                return;
            }
            // 100 and -1 are sentinels outside the 0.0 to 1.0 check values, and any checked box
            // moves both, so unchanged sentinels mean nothing is checked. Example: Error and On
            // Track checked give min 0.33 and max 1.0.
            AtomicDouble min = new AtomicDouble(100);
            AtomicDouble max = new AtomicDouble(-1);
            blockedCheck.collect(min, max);
            errorCheck.collect(min, max);
            inProgressCheck.collect(min, max);
            onTrackCheck.collect(min, max);

            if (min.get() != 100 && max.get() != -1) {
                StatusQueryCriteria criteria = new StatusQueryCriteria();
                criteria.setMinStatusValue(min.get());
                criteria.setMaxStatusValue(max.get());
                statusRangePicker.setValue(criteria);
            } else {
                statusRangePicker.setValue(null);
            }
        };
        blockedCheck.checked.addListener(checkerChanged);
        errorCheck.checked.addListener(checkerChanged);
        inProgressCheck.checked.addListener(checkerChanged);
        onTrackCheck.checked.addListener(checkerChanged);

        // Mirrors the value into the checks. Continuing the example, a 0.33 to 1.0 value also
        // checks In Progress; that flip only sets checksChanged, the recompute below yields the
        // same range, and on the next pass no check flips, so the cycle stops. A 0.3 to 0.8 value
        // set from outside checks Error and In Progress and is replaced by 0.33 to 0.66.
        statusRangePicker.valueProperty().addListener((obs, oldV, newV) -> {
            updatingChecks = true;
            checksChanged = false;
            try {
                blockedCheck.update(newV);
                errorCheck.update(newV);
                inProgressCheck.update(newV);
                onTrackCheck.update(newV);
            } finally {
                // Reset in finally so an exception from update cannot leave later clicks stuck in
                // the deferred path.
                updatingChecks = false;
            }
            if (checksChanged) {
                checkerChanged.invalidated(obs);
            }
        });

        // The bars come first in the child list so the checks and labels are painted over them.
        getChildren().addAll(leftGradient, middleGradient, rightGradient,
            blockedCheck, blockedLabel, errorCheck, errorLabel, inProgressCheck,
            inProgressLabel, onTrackCheck, onTrackLabel
        );

    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The preferred height is the bar height plus the padding plus one label's height.
        double barHeight = leftGradient.prefHeight(-1);
        double labelHeight = blockedLabel.prefHeight(-1);
        return barHeight + INNER_PADDING + labelHeight;
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        final double CHECK_GAP = 20;
        // Each bar takes a third of the width; the middle and right bars start one and two pixels
        // earlier, so neighbours overlap by a pixel. Example: width 300 puts bars at 0, 99 and
        // 198, each 100 wide.
        double paneWidth = contentWidth / 3;

        double barHeight = leftGradient.prefHeight(-1);
        leftGradient.resizeRelocate(contentX, contentY, paneWidth, barHeight);
        middleGradient.resizeRelocate(contentX + paneWidth - 1, contentY, paneWidth, barHeight);
        rightGradient.resizeRelocate(contentX + paneWidth * 2 - 2, contentY, paneWidth, barHeight);

        // Checks are square at their preferred width and centred vertically on the bar. The end
        // checks sit 20 in from the edges, and the two middle checks are centred on the bar joins
        // at one and two thirds.
        double checkSize = blockedCheck.prefWidth(-1);
        double checkY = contentY + barHeight / 2 - blockedCheck.prefHeight(-1) / 2;
        blockedCheck.resizeRelocate(contentX + CHECK_GAP, checkY, checkSize, checkSize);
        errorCheck.resizeRelocate(contentX + paneWidth - checkSize / 2, checkY, checkSize, checkSize);
        inProgressCheck.resizeRelocate(contentX + paneWidth * 2 - checkSize / 2, checkY, checkSize, checkSize);
        onTrackCheck.resizeRelocate(contentX + contentWidth - CHECK_GAP - checkSize, checkY, checkSize, checkSize);

        //labels
        double labelY = contentY + barHeight + INNER_PADDING;

        // position label1 left
        blockedLabel.resizeRelocate(contentX + CHECK_GAP, labelY,
            blockedLabel.prefWidth(-1), blockedLabel.prefHeight(-1));

        // position label2 centre
        double label2W = errorLabel.prefWidth(-1);
        // Reads the layoutX set by errorCheck.resizeRelocate above, so the checks must be
        // positioned before their labels.
        double label2X = errorCheck.getLayoutX() + checkSize / 2 - label2W / 2;
        errorLabel.resizeRelocate(label2X, labelY, label2W, errorLabel.prefHeight(-1));

        // position label3 centre
        double label3W = inProgressLabel.prefWidth(-1);
        double label3X = inProgressCheck.getLayoutX() + checkSize / 2 - label3W / 2;
        inProgressLabel.resizeRelocate(label3X, labelY, label3W, inProgressLabel.prefHeight(-1));

        // position label4 right
        double label4W = onTrackLabel.prefWidth(-1);
        // Right-aligned to the same 20 inset as the On Track check.
        double label4X = contentX + contentWidth - label4W - CHECK_GAP;
        onTrackLabel.resizeRelocate(label4X, labelY, label4W, onTrackLabel.prefHeight(-1));
    }

    /**
     * One clickable status point: a styled box whose inner mark is shown while checked, with the
     * checked pseudo-class mirrored onto both the box and its label.
     */
    private static class Check extends StackPane {

        private final BooleanProperty checked = new SimpleBooleanProperty(this, "checked");

        private final double value;

        Check(double value, Label label) {
            this.value = value;

            getStyleClass().add("check");

            StackPane mark = new StackPane();
            mark.getStyleClass().add("mark");
            mark.visibleProperty().bind(checked);
            // Managed is bound to visible so the hidden mark takes no space in the stack.
            mark.managedProperty().bind(mark.visibleProperty());

            label.getStyleClass().add("check-label");

            getChildren().add(mark);

            checked.addListener((obs, oldV, newV) -> {
                label.pseudoClassStateChanged(CHECKED_PSEUDO_CLASS_STATE, newV);
                pseudoClassStateChanged(CHECKED_PSEUDO_CLASS_STATE, newV);
            });

            // A primary click toggles the state; the skin's listener then recomputes the picker
            // value.
            setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY) {
                    checked.set(!checked.get());
                    evt.consume();
                }
            });

        }

        /**
         * Checked exactly when this point lies within the criteria's inclusive min-max range; null
         * unchecks it.
         */
        private void update(StatusQueryCriteria criteria) {
            if (criteria == null) {
                checked.set(false);
            } else {
                checked.set(value >= criteria.getMinStatusValue() && value <= criteria.getMaxStatusValue());
            }
        }

        /**
         * Widens min and max to include this point only when checked; an unchecked check leaves
         * them untouched.
         */
        private void collect(AtomicDouble min, AtomicDouble max) {
            if (checked.get()) {
                min.set(Math.min(value, min.get()));
                max.set(Math.max(value, max.get()));
            }
        }
    }

}
