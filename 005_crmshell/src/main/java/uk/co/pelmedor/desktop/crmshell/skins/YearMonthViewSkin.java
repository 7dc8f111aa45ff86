/*
 * Shows one year at a time over a 3-by-4 grid of month labels. The displayed year lives in the
 * skin's own year property, apart from the view's value, so the arrows browse years without
 * changing the value. A click on a month sets the value to that month of the shown year. Any
 * change to the year or to the value rebuilds the whole grid through updateMonths.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.time.Month;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Locale;

import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.YearMonthView;

/**
 * A year with buttons to the previous and next year over a grid of its twelve months; clicking a
 * month makes it the value.
 */
public class YearMonthViewSkin extends SkinBase<YearMonthView> {

    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    /**
     * Starts at the value's year, or the current year when the value is null. It is not moved when
     * the value changes from outside.
     */
    private final IntegerProperty year = new SimpleIntegerProperty();
    private final GridPane monthGrid = new GridPane();

    public YearMonthViewSkin(YearMonthView view) {
        super(view);

        YearMonth value = view.getValue();
        year.set(value != null ? value.getYear() : YearMonth.now().getYear());

        Button previousButton = new Button(null, new FontIcon(MaterialDesign.MDI_CHEVRON_LEFT));
        previousButton.setOnAction(evt -> year.set(year.get() - 1));
        Button nextButton = new Button(null, new FontIcon(MaterialDesign.MDI_CHEVRON_RIGHT));
        nextButton.setOnAction(evt -> year.set(year.get() + 1));

        Label yearLabel = new Label();
        yearLabel.getStyleClass().add("year-label");
        yearLabel.textProperty().bind(year.asString());

        // BorderPane arguments are center, top, right, bottom and left, so next sits on the right
        // and previous on the left.
        BorderPane header = new BorderPane(yearLabel, null, nextButton, null, previousButton);
        header.getStyleClass().add("header");
        BorderPane.setAlignment(yearLabel, Pos.CENTER);

        monthGrid.getStyleClass().add("month-grid");

        InvalidationListener updateListener = it -> updateMonths();
        year.addListener(updateListener);
        view.valueProperty().addListener(updateListener);
        updateMonths();

        getChildren().add(new BorderPane(monthGrid, header, null, null, null));
    }

    private void updateMonths() {
        monthGrid.getChildren().clear();
        for (Month month : Month.values()) {
            YearMonth yearMonth = YearMonth.of(year.get(), month);
            Label monthLabel = new Label(month.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            monthLabel.getStyleClass().add("month");
            monthLabel.setMaxWidth(Double.MAX_VALUE);
            monthLabel.setAlignment(Pos.CENTER);
            // Only the month equal to the value, in the shown year, is marked; browsing to another
            // year shows none selected.
            monthLabel.pseudoClassStateChanged(SELECTED, yearMonth.equals(getSkinnable().getValue()));
            monthLabel.setOnMouseClicked(evt -> getSkinnable().setValue(yearMonth));
            int index = month.ordinal();
            // Three columns by four rows: ordinal 7 (August) lands in column 7 % 3 = 1, row 7 / 3
            // = 2.
            monthGrid.add(monthLabel, index % 3, index / 3);
        }
    }
}
