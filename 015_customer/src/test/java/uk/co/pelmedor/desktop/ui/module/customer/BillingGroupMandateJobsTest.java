/*
 * Checks, through the Mandates page of billing group BG-2002, that a fallback mandate is added
 * only when one is picked and OK is pressed. Cancelling a dialog with CC-4002 selected adds
 * nothing, OK with nothing selected keeps the dialog open, and OK with CC-4002 selected puts it
 * among the group's fallback mandates.
 */
package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupPaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;

class BillingGroupMandateJobsTest extends CustomerJobTest {

    @Test
    void aFallbackMandateIsAddedOnceOneIsSelected() {
        openBillingGroup("BG-2002");
        press("Mandates");
        press("Add Fallback Mandate");
        DialogPane.Dialog<PaymentMandate> cancelled = dialog("Add Fallback Mandate");
        select("CC-4002");
        // Cancel closes the dialog and adds nothing
        answer(cancelled, ButtonType.CANCEL);
        assertFalse(fallbacks().contains("CC-4002"));

        press("Add Fallback Mandate");
        DialogPane.Dialog<PaymentMandate> add = dialog("Add Fallback Mandate");
        // OK with nothing selected leaves the dialog open
        Button ok = inDialog(Button.class, b -> "OK".equals(b.getText()));
        // Fired directly rather than through answer, which would wait for the dialog to close and
        // so never return here.
        interact(ok::fire);
        assertTrue(shell.getDialogs().contains(add));

        select("CC-4002");
        answer(add, ButtonType.OK);
        // Polled until the billing group, read again from the billing service, lists the mandate.
        await(() -> fallbacks().contains("CC-4002"));
    }

    private void select(String mandateId) {
        ListView<PaymentMandate> mandates = inDialog(ListView.class, l -> !l.getItems().isEmpty());
        // orElseThrow fails the test when no listed mandate has the id.
        interact(() -> mandates.getSelectionModel().select(mandates.getItems().stream().filter(m -> mandateId.equals(m.getMandateId())).findFirst().orElseThrow()));
    }

    private List<String> fallbacks() {
        // A group with no fallback entry yields an empty list rather than null.
        return billingGroup("BG-2002").getPaymentMandates().getOrDefault(MandateUsageMode.FALLBACK_ON_DEFAULT, List.of()).stream()
                .map(BillingGroupPaymentMandate::getMandateId).toList();
    }
}
