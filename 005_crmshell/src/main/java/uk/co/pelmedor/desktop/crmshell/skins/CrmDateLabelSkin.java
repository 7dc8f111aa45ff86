/*
 * Shows a calendar icon next to the control's date, formatted with the shared short formatter, and
 * opens the base class's calendar popover on click. Clicks on the icon anchor the popover to the
 * icon, and clicks on the row anchor it to the label.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.CrmDateLabel;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class CrmDateLabelSkin extends CrmDateControlSkinBase<CrmDateLabel> {
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatters.Date.SHORT_FORMATTER;

    private final FontIcon calendarIcon;
    private final Label label = new Label();

    public CrmDateLabelSkin(CrmDateLabel control) {
        super(control);

        calendarIcon = new FontIcon(MaterialDesign.MDI_CALENDAR);
        calendarIcon.setOnMouseClicked(evt -> showPopOver(calendarIcon));

        StackPane.setAlignment(calendarIcon, Pos.CENTER);

        StackPane wrapper = new StackPane(calendarIcon);
        wrapper.getStyleClass().add("ikonli-wrapper");
        
        HBox hBox = new HBox(wrapper, label);
        hBox.setOnMouseClicked(evt -> showPopOver(label));
        hBox.getStyleClass().add("crm-date-label-container");
        hBox.setAlignment(Pos.CENTER_LEFT);

        getChildren().add(hBox);

        // Every value change reformats the label, so dates picked in the popover show up at once.
        control.valueProperty().addListener((InvalidationListener) observable -> updateText());

        updateText();
    }

    /**
     * A null value clears the text instead of formatting, which leaves only the icon visible.
     */
    private void updateText() {
        LocalDate date = getSkinnable().getValue();
        if (date != null) {
            label.setText(DATE_TIME_FORMATTER.format(date));
        } else {
            label.setText(null);
        }
    }
}
