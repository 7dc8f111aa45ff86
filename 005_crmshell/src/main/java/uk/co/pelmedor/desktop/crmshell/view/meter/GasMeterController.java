/*
 * Shows one gas meter as read-only labels. Setting the meter refreshes the reference, type,
 * indicator and serial labels through updateLabels, and setting the number rewrites only the
 * heading. A null meter leaves the labels as they are, and initialize fills them once for any
 * meter already held.
 */
package uk.co.pelmedor.desktop.crmshell.view.meter;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.meter.data.common.GasMeter;

public class GasMeterController implements Initializable {

    @FXML
    private Label meterNameLabel;

    @FXML
    private Label meterTypeValueLabel;

    @FXML
    private Label mprnValueLabel;

    @FXML
    private Label igtValueLabel;

    @FXML
    private Label msnValueLabel;

    private final ObjectProperty<GasMeter> meter = new SimpleObjectProperty<>(this, "meter");

    private final IntegerProperty number = new SimpleIntegerProperty(this, "number");

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // updateLabels reads the property, which revalidates it, so each later set of a different
        // meter fires again; re-setting the same instance does not.
        meter.addListener((InvalidationListener) it -> updateLabels());

        number.addListener(it -> updateMeterNameLabel());

        updateLabels();
    }

    public void setMeter(GasMeter meter) {
        this.meter.set(meter);
    }

    public void setNumber(int number) {
        this.number.set(number);
    }

    private void updateMeterNameLabel() {
        // Setting 2 gives "Gas, Meter 2"; the heading is written only when the number changes.
        meterNameLabel.setText(MessageFormat.format("Gas, Meter {0}", number.get()));
    }

    private void updateLabels() {
        GasMeter meter = this.meter.get();

        if (meter == null) {
            return;
        }

        mprnValueLabel.setText(meter.getMprn());
        // A meter with no type shows "unknown type" rather than calling getDescription on null.
        meterTypeValueLabel.setText(meter.getGasMeterType() != null ? meter.getGasMeterType().getDescription() : "unknown type");
        // The indicator is shown as a single letter, Y for true and N for false.
        igtValueLabel.setText(meter.getIgtIndicator() ? "Y" : "N");
        msnValueLabel.setText(meter.getMeterSerialNumber());
    }
}
