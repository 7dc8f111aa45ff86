/*
 * Shows the fields of one energy transaction in a set of FXML labels. Setting the transaction
 * property redraws every label through updateView, which initialize subscribes once the labels are
 * injected. A null transaction blanks all of them.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.data.ingestion.source.dcc.model.EnergyTransaction;
import uk.co.pelmedor.crm.market.data.hub.service.client.DccServices;
import uk.co.pelmedor.crm.meter.data.hub.service.client.ConsumptionDataService;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

@Singleton
public class TransactionDetailsController implements Initializable {
    @FXML
    private Label receivedLabel;
    @FXML
    private Label mpanLabel;
    @FXML
    private Label energyPartyLabel;
    @FXML
    private Label flowLabel;
    @FXML
    private Label secPartyLabel;
    @FXML
    private Label statusLabel;
    @FXML
    private Label taskStartTimeLabel;
    @FXML
    private Label taskEndTimeLabel;
    @FXML
    private Label periodStartLabel;
    @FXML
    private Label periodEndLabel;
    @FXML
    private Label errorDetailLabel;
    @FXML
    private Label retryCountLabel;
    @FXML
    private Label expectedLabel;

    @Inject
    private CrmShell shell;

    @Inject
    private DccServices dccServices;

    @Inject
    private ConsumptionDataService consumptionDataService;

    @Inject
    private UserServices userServices;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // subscribe runs updateView at once with the current value, which is null at first, so the
        // labels start empty; it runs again on every later change.
        energyTransaction.subscribe(this::updateView);
    }

    /**
     * Holds the transaction on display; setting the same instance again does not redraw.
     */
    private final ObjectProperty<EnergyTransaction> energyTransaction = new SimpleObjectProperty<>();

    /**
     * Changing the transaction here triggers updateView through the subscription.
     */
    public void setEnergyTransaction(EnergyTransaction transaction) {
        energyTransaction.set(transaction);
    }

    public EnergyTransaction getEnergyTransaction() {
        return energyTransaction.get();
    }

    public ObjectProperty<EnergyTransaction> energyTransactionProperty() {
        return energyTransaction;
    }

    /**
     * Callers should set the property on the FX thread, because this method writes the labels
     * directly.
     */
    private void updateView(EnergyTransaction transaction) {
        // A null transaction clears all thirteen labels to empty text, unlike the --- shown for
        // absent fields of a present transaction.
        if (transaction == null) {
            mpanLabel.setText("");
            energyPartyLabel.setText("");
            flowLabel.setText("");
            secPartyLabel.setText("");
            statusLabel.setText("");
            taskStartTimeLabel.setText("");
            taskEndTimeLabel.setText("");
            periodStartLabel.setText("");
            periodEndLabel.setText("");
            errorDetailLabel.setText("");
            retryCountLabel.setText("");
            expectedLabel.setText("");
            receivedLabel.setText("");
        } else {
            // mpan and errorDetail are passed through as returned, with no --- substitute.
            mpanLabel.setText(transaction.mpan());
            energyPartyLabel.setText(transaction.energyParty() == null ? "---" : transaction.energyParty().name());
            flowLabel.setText(transaction.energyFlow() == null ? "---" : transaction.energyFlow().name());
            // Party id and role name are joined by one space, so id P1 with role R shows P1 R.
            secPartyLabel.setText(transaction.secParty() == null ? "---" : transaction.secParty().partyId() + " " + transaction.secParty().role().name());
            statusLabel.setText(transaction.status() == null ? "---" : transaction.status().name());
            // The four timestamps share the medium date-time formatter.
            taskStartTimeLabel.setText(transaction.taskStartTime() == null ? "---" : DateTimeFormatters.DateTime.MEDIUM_FORMATTER.format(transaction.taskStartTime()));
            taskEndTimeLabel.setText(transaction.taskEndTime() == null ? "---" : DateTimeFormatters.DateTime.MEDIUM_FORMATTER.format(transaction.taskEndTime()));
            periodStartLabel.setText(transaction.periodStart() == null ? "---" : DateTimeFormatters.DateTime.MEDIUM_FORMATTER.format(transaction.periodStart()));
            periodEndLabel.setText(transaction.periodEnd() == null ? "---" : DateTimeFormatters.DateTime.MEDIUM_FORMATTER.format(transaction.periodEnd()));
            errorDetailLabel.setText(transaction.errorDetail());
            // retryCount is printed without a null check.
            retryCountLabel.setText(Integer.toString(transaction.retryCount()));
            // A null expected value shows "---", like the other nullable fields.
            expectedLabel.setText(transaction.expected() == null ? "---" : Integer.toString(transaction.expected().intValue()));
            // Received shows the number of energy data entries, so 48 entries give 48, which can
            // be read against expected; intValue drops any fractional part of expected.
            receivedLabel.setText(transaction.energyData() == null ? "---" : Integer.toString(transaction.energyData().size()));
        }
    }
}
