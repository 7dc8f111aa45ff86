/*
 * Renders one gas meter reading as a grid of date, MPRN, register value and optional additional
 * information. A single listener rebuilds the grid whenever the item or the meter register
 * changes, and does nothing while no register is set. The register decides which of the reading's
 * register values is shown, and opening reads are drawn inside a titled frame.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TraditionalGasMeterReadingItemView extends MeterReadingItemViewBase<TraditionalGasMeterReading> {

    public TraditionalGasMeterReadingItemView() {
        // The early return keeps the previous grid content until a register arrives. A null item
        // clears the grid and adds nothing.
        InvalidationListener invalidationListener = it -> {
            if (getMeterRegister() == null) {
                return;
            }

            GridPane gridPane = getGridPane();
            gridPane.getChildren().clear();

            TraditionalGasMeterReading reading = getItem();

            if (reading != null) {

                if (reading.isFirstRead()) {
                    setFrameTitle("Opening Read");
                    setShowFrame(true);
                } else {
                    setShowFrame(false);
                }
                // A reading without a timestamp shows "Unknown" instead of a date.
                ViewItem dateItem = new ViewItem("DATE", reading.getReadingDateAndTime() != null ? DateTimeFormatters.DateTime.SHORT_FORMATTER.format(reading.getReadingDateAndTime()) : "Unknown");
                ViewItem mprnItem = new ViewItem("MPRN", reading.getMprn());
                ViewItem additionalInfoItem = new ViewItem("ADDITIONAL INFO", reading.getAdditionalInformation(), true);

                MeterRegisterView meterRegisterView = new MeterRegisterView();
                meterRegisterView.numberOfDigitsProperty().bind(numberOfDigitsProperty());

                // The value shown is the one whose register id equals the selected register's id;
                // with no match the view shows zero.
                Optional<RegisterReading> optionalRegisterReading = reading.getRegisterReadings().stream().filter(registerReading -> registerReading.getRegisterId().equals(getMeterRegister().getRegisterId())).findAny();

                if (optionalRegisterReading.isPresent()) {
                    long value = optionalRegisterReading.get().getRegisterReading();
                    // The digit count only grows, to fit the value. With five digits, a value of
                    // 1234567 raises it to seven, and the bound register view widens to match.
                    setNumberOfDigits(Math.max(getNumberOfDigits(), Long.toString(value).length()));
                    meterRegisterView.setValue(value);
                } else {
                    meterRegisterView.setValue(0L);
                }

                meterRegisterView.setEditable(false);

                GridPane.setFillWidth(dateItem, true);
                GridPane.setFillWidth(mprnItem, true);
                GridPane.setFillWidth(meterRegisterView, true);
                GridPane.setFillWidth(additionalInfoItem, true);

                GridPane.setHgrow(dateItem, Priority.ALWAYS);
                GridPane.setHgrow(mprnItem, Priority.ALWAYS);
                GridPane.setHgrow(meterRegisterView, Priority.ALWAYS);
                GridPane.setHgrow(additionalInfoItem, Priority.ALWAYS);

                manageVisibility(additionalInfoItem);

                // Row 0 holds date and MPRN side by side and row 1 the register view. Row 2 holds
                // the information, spanning three columns, only when it is not blank.
                int row = 0;

                gridPane.add(dateItem, 0, row);
                gridPane.add(mprnItem, 1, row++);

                gridPane.add(meterRegisterView, 0, row);

                if (StringUtils.isNotBlank(reading.getAdditionalInformation())) {
                    row++;
                    // A zero preferred width keeps the text from widening the grid; the span and
                    // grow settings size it instead.
                    additionalInfoItem.setPrefWidth(0);
                    gridPane.add(additionalInfoItem, 0, row);
                    GridPane.setColumnSpan(additionalInfoItem, 3);
                }
            }
        };

        itemProperty().addListener(invalidationListener);
        meterRegisterProperty().addListener(invalidationListener);

    }
}
