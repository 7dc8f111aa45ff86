package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;

class BillingJobsTest extends CustomerJobTest {

    @Test
    void aBillingGroupIsAddedRenamedAndRemoved() {
        openCustomer("CUST-1001");
        press("Add Billing Group");
        DialogPane.Dialog<String> add = dialog("New Billing Group");
        interact(() -> add.setValue("Holiday home"));
        answer(add, ButtonType.OK);
        AdvancedItemView<?, ?> row = node(AdvancedItemView.class, v -> v.getItem() instanceof BillingGroup g && "Holiday home".equals(g.getName()));
        assertTrue(groupNames().contains("Holiday home"));

        menu(row, "Rename...");
        DialogPane.Dialog<String> rename = dialog("Rename Billing Group");
        interact(() -> rename.setValue("Cottage"));
        answer(rename, ButtonType.OK);
        await(() -> groupNames().contains("Cottage"));

        menu(row, "Remove...");
        answer(dialog("Remove Billing Group"), ButtonType.YES);
        await(() -> !groupNames().contains("Cottage"));
        assertFalse(groupNames().contains("Holiday home"));
    }

    private void menu(AdvancedItemView<?, ?> row, String text) {
        MenuItem item = row.getMenuItems().stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
        interact(item::fire);
    }

    private List<String> groupNames() {
        return body(service(BillingServices.class).getBillingGroups("CUST-1001")).stream().map(BillingGroup::getName).toList();
    }
}
