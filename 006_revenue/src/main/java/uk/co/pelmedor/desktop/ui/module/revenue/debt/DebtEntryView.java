/*
 * Displays one CompanyDebt as a vertical stack: the date, the value, then a row holding the
 * direction and the change. The labels are created once and load rewrites their text and style
 * classes, so a single instance can be reused for many entries, as the list cells do.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class DebtEntryView extends VBox {

    private final Label dateLabel = new Label();

    private final Label valueLabel = new Label();

    private final Label directionLabel = new Label();

    private final Label deltaLabel = new Label();

    public DebtEntryView() {
        getStyleClass().add("debt-entry-view");

        HBox deltaBox = new HBox(10, directionLabel, deltaLabel);

        dateLabel.getStyleClass().add("date-label");
        valueLabel.getStyleClass().add("debt-label");
        directionLabel.getStyleClass().add("direction-label");
        deltaLabel.getStyleClass().add("delta-debt-label");

        getChildren().setAll(dateLabel, valueLabel, deltaBox);
    }

    public void load(CompanyDebt debt) {
        dateLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(debt.getDate()));
        valueLabel.setText("£" + debt.getValue());
        // Double.toString prints the raw double, so a delta of -2300 shows as "-2300.0".
        deltaLabel.setText(Double.toString(debt.getDelta()));

        // The sign of the delta picks the case: -2300 gives DOWN, 100 gives UP and 0 gives
        // UNCHANGED. setAll replaces the classes each time, so a reused view never keeps an old up
        // or down class.
        if (debt.getDelta() > 0) {
            directionLabel.setText("UP");
            directionLabel.getStyleClass().setAll("label", "direction-label", "up");
            deltaLabel.getStyleClass().setAll("label", "delta-debt-label", "up");
        } else if (debt.getDelta() < 0) {
            directionLabel.setText("DOWN");
            directionLabel.getStyleClass().setAll("label", "direction-label", "down");
            deltaLabel.getStyleClass().setAll("label", "delta-debt-label", "down");
        } else {
            deltaLabel.getStyleClass().setAll("label", "delta-debt-label");
            directionLabel.getStyleClass().setAll("label", "direction-label");
            directionLabel.setText("UNCHANGED");
        }
    }
}
