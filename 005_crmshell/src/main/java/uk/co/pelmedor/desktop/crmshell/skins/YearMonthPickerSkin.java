/*
 * Shows the picker's YearMonth as a label next to a calendar icon and opens a YearMonthView
 * popover on click. The label is bound to the value, so it follows changes made through the
 * popover or elsewhere. The popover writes the picked month back to the picker and then hides
 * itself.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.PopOver;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.YearMonthPicker;
import uk.co.pelmedor.desktop.crmshell.YearMonthView;

/**
 * Shows the picker's month as text with a calendar icon; a click opens a {@link YearMonthView} in
 * a popover, which closes once a month was picked.
 */
public class YearMonthPickerSkin extends SkinBase<YearMonthPicker> {

    /**
     * Full month name followed by the four-digit year, formatted in the default locale.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("MMMM yyyy");

    /**
     * Kept so that a click while the popover is showing does not open a second one. A fresh
     * PopOver and YearMonthView are built for each opening.
     */
    private PopOver popOver;

    public YearMonthPickerSkin(YearMonthPicker picker) {
        super(picker);

        Label valueLabel = new Label();
        valueLabel.getStyleClass().add("value-label");
        valueLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            YearMonth value = picker.getValue();
            return value != null ? FORMATTER.format(value) : "";
        }, picker.valueProperty()));
        valueLabel.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(valueLabel, Priority.ALWAYS);

        HBox box = new HBox(valueLabel, new FontIcon(MaterialDesign.MDI_CALENDAR));
        box.setAlignment(Pos.CENTER_LEFT);
        box.setOnMouseClicked(evt -> showPopOver());
        getChildren().add(box);
    }

    private void showPopOver() {
        if (popOver != null && popOver.isShowing()) {
            return;
        }

        YearMonthView view = new YearMonthView();
        view.setValue(getSkinnable().getValue());
        // The listener is added after setValue, so copying the current month into the view does
        // not count as a pick and close the popover at once.
        view.valueProperty().addListener(it -> {
            getSkinnable().setValue(view.getValue());
            popOver.hide();
        });

        popOver = new PopOver(view);
        popOver.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
        popOver.setDetachable(false);
        popOver.show(getSkinnable());
    }
}
