/*
 * Lets the user pick a validity period, a valid-from date and a contract length, each from a
 * control bound bidirectionally to a property of this grid. Callers read and write the choices
 * only through the public getters and setters, and the controls follow them. Periods come from a
 * fixed list running from one day up to one month. Contract lengths are six months, one year and
 * two years. Labels sit in the first column and the controls in the second.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.time.LocalDate;
import java.time.Period;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLength;
import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLengthType;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class ValidityPeriodView extends GridPane {

    /**
     * Each property is the single source for its control: setting it updates the control, and a
     * pick in the control updates it.
     */
    private final ObjectProperty<LocalDate> validityFromDate = new SimpleObjectProperty<>();
    private final ObjectProperty<Period> validityPeriod = new SimpleObjectProperty<>();
    private final ObjectProperty<ContractLength> contractLength = new SimpleObjectProperty<>();

    public ValidityPeriodView() {
        getStyleClass().add("validity-period-view");

        Label periodLabel = new Label("Period");
        Label validFromLabel = new Label("Valid From");
        Label contractLengthLabel = new Label("Contract Length");

        ComboBox<Period> periodComboBox = new ComboBox<>();
        periodComboBox.setMaxWidth(Double.MAX_VALUE);
        periodComboBox.valueProperty().bindBidirectional(validityPeriodProperty());
        UIUtil.requestFocus(periodComboBox);

        // These instances are both the combo box items and the keys for the labels below, so they
        // must stay the same objects.
        Period oneDay = Period.ofDays(1);
        Period twoDays = Period.ofDays(2);
        Period oneWeek = Period.ofWeeks(1);
        Period twoWeeks = Period.ofWeeks(2);
        Period oneMonth = Period.ofMonths(1);

        // Labels are matched by identity, not equals, so only these five instances get text. An
        // equal Period created elsewhere and passed to setValidityPeriod shows as an empty string,
        // and so does null.
        periodComboBox.setConverter(new SimpleStringConverter<>(value -> {
            if (value == oneDay) {
                return "1 day";
            }
            if (value == twoDays) {
                return "2 days";
            }
            if (value == oneWeek) {
                return "1 week";
            }
            if (value == twoWeeks) {
                return "2 weeks";
            }
            if (value == oneMonth) {
                return "1 month";
            }
            return "";
        }, ""));

        CrmCalendarPicker validFromDatePicker = new CrmCalendarPicker();
        validFromDatePicker.valueProperty().bindBidirectional(validityFromDateProperty());

        ComboBox<ContractLength> contractLengthBox = new ComboBox<>();
        contractLengthBox.setMaxWidth(Double.MAX_VALUE);
        contractLengthBox.valueProperty().bindBidirectional(contractLengthProperty());

        // Listed shortest first, in the order the user sees them.
        periodComboBox.getItems().setAll(oneDay, twoDays, oneWeek, twoWeeks, oneMonth);

        // Each view builds its own ContractLength objects. The box shows them through their
        // toString, as no converter is set on it.
        ContractLength oneYear = new ContractLength();
        oneYear.setLength(1);
        oneYear.setContractLengthType(ContractLengthType.YEARS);
        ContractLength twoYears = new ContractLength();
        twoYears.setLength(2);
        twoYears.setContractLengthType(ContractLengthType.YEARS);
        ContractLength sixMonths = new ContractLength();
        sixMonths.setLength(6);
        sixMonths.setContractLengthType(ContractLengthType.MONTHS);
        contractLengthBox.getItems().setAll(oneYear, twoYears, sixMonths);

        // Row 0 holds the period, row 1 the date and row 2 the contract length, with labels in
        // column 0 and controls in column 1.
        add(periodLabel, 0, 0);
        add(validFromLabel, 0, 1);
        add(contractLengthLabel, 0, 2);

        add(periodComboBox, 1, 0);
        add(validFromDatePicker, 1, 1);
        add(contractLengthBox, 1, 2);

        // Lets each control fill column 1. The combo boxes can grow because their max width was
        // set to unbounded above.
        setFillWidth(periodComboBox, true);
        setFillWidth(validFromDatePicker, true);
        setFillWidth(contractLengthBox, true);
    }

    public LocalDate getValidityFromDate() {
        return validityFromDate.get();
    }

    /**
     * The property accessors are private, so outside code cannot bind to them and must use the
     * getter and setter instead.
     */
    private ObjectProperty<LocalDate> validityFromDateProperty() {
        return validityFromDate;
    }

    public void setValidityFromDate(LocalDate validityFromDate) {
        this.validityFromDate.set(validityFromDate);
    }

    public Period getValidityPeriod() {
        return validityPeriod.get();
    }

    private ObjectProperty<Period> validityPeriodProperty() {
        return validityPeriod;
    }

    public void setValidityPeriod(Period validityPeriod) {
        this.validityPeriod.set(validityPeriod);
    }

    public ContractLength getContractLength() {
        return contractLength.get();
    }

    private ObjectProperty<ContractLength> contractLengthProperty() {
        return contractLength;
    }

    public void setContractLength(ContractLength contractLength) {
        this.contractLength.set(contractLength);
    }
}
