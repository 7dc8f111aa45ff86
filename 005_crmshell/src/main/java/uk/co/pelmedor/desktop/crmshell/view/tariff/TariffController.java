/*
 * Holds a tariff definition and shows its name in tariffNameLabel each time a different tariff is
 * set. The rate and charge labels are injected from FXML, but this code writes no text to them.
 */
package uk.co.pelmedor.desktop.crmshell.view.tariff;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;

public class TariffController implements Initializable {

    @FXML
    private Label tariffNameLabel;

    @FXML
    private Label electricityUnitRateLabel;

    @FXML
    private Label electricityStandingChargeLabel;

    @FXML
    private Label gasUnitRateLabel;

    @FXML
    private Label gasStandingChargeLabel;

    private final ObjectProperty<ProductContractDefinition> tariff = new SimpleObjectProperty<>(this, "tariff");

    public void setTariff(ProductContractDefinition tariff) {
        this.tariff.set(tariff);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // initialize does no first fill, so the name label changes only on a later setTariff with
        // a different definition.
        tariff.addListener((InvalidationListener) it -> tariffNameLabel.setText(tariff.get().getName()));
    }
}
