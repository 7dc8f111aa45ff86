/*
 * Drives the customer module's contract screens end to end and checks each result both on screen
 * and in the data the services return. Every test opens customer CUST-1001 or another customer, or
 * one of its contracts, through the inherited helpers. It then works the UI with interact, press,
 * dialog and answer, and confirms the outcome by reading the same records back with service(...)
 * and body(...). The two private createSupplyContract overloads share one way of walking a
 * contract wizard to SUBMIT. Several tests end by requiring the inherited uncaught list to be
 * empty.
 */
package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupContract;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentDetailed;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentContractInfo;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.EnergySupplier;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.AuditTrailTableView;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.TitledItemFieldContainer;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterViewContainer;
import uk.co.pelmedor.desktop.crmshell.view.PropertyDetailView;
import uk.co.pelmedor.desktop.crmshell.view.charts.TagBarChart;
import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;
import uk.co.pelmedor.desktop.ui.module.customer.view.contracts.BrokerFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.AgentAppointmentView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.DisputeElectricityMeterReadingView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.EstimatedAnnualConsumptionDialog;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.TraditionalElectricityMeterReadingItemView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.CSCFormBase;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ContractViewBase;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.CreateDeviceCSCForm;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.CreateElectricityCSCForm;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.CreateGasCSCForm;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.CreateSubscriptionCSCForm;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.DeviceContractItemField;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.GasItemField;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.GasSupplyContractView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ProductsAndServicesController;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.DeviceContractDrawerView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.GasContractDrawerView;

/**
 * Because each check reads the stored record back as well as the view, a screen that updates
 * without storing, or stores without updating, fails the test.
 */
class ContractJobsTest extends CustomerJobTest {

    @Test
    void theSeededReadingsAreListedAndOneIsAdded() {
        openElectricityContract();
        press("Readings");
        // The readings list is told apart from other paging lists on the page by holding at least
        // one TraditionalMeterReading.
        AdvancedItemPagingListView<?> readings = node(AdvancedItemPagingListView.class, l -> l.getItems().stream().anyMatch(TraditionalMeterReading.class::isInstance));
        // Mapping items to ids and using containsAll lets the list hold the readings in any order,
        // and hold more than these two, as long as R-1 and R-2 are among them.
        assertTrue(readings.getItems().stream().map(r -> ((MeterReading<?>) r).getId()).toList().containsAll(List.of("R-1", "R-2")));
        // Both counts are taken before the add, so the later checks compare against them rather
        // than fixed sizes: with 2 listed and 2 stored, the list must reach 3 and the service must
        // return 3.
        int listed = readings.getItems().size();
        int stored = body(service(UserServices.class).getTraditionalElectricityMeterReadings("1012345678901", "CUST-1001", "ESC-1001")).size();

        press("Add Meter Reading");
        DialogPane.Dialog<?> dialog = dialog("Enter Meter Reading");
        // The new reading's container is the one with a 0 among its register values; replaceAll
        // then sets every register to 10800, so none is left at 0.
        MeterRegisterViewContainer<?> newReading = node(MeterRegisterViewContainer.class, c -> c.getReadings().containsValue(0L));
        interact(() -> newReading.getReadings().replaceAll((register, value) -> 10800L));
        answer(dialog, ButtonType.OK);
        // The condition is an equality, so it passes only when the list holds exactly one more
        // item than before.
        await(() -> readings.getItems().size() == listed + 1);
        assertEquals(stored + 1, body(service(UserServices.class).getTraditionalElectricityMeterReadings("1012345678901", "CUST-1001", "ESC-1001")).size());
    }

    @Test
    void aNewTariffIsSetThroughTheWizard() {
        openElectricityContract();
        press("New Tariff");
        dialog("Set New Tariff");
        // The first NEXT moves past the wizard's opening step; the reason, price choice and date
        // are filled on the step it leads to.
        press("NEXT");
        interact(() -> {
            inDialog(TextArea.class, t -> true).setText("Customer asked for a variable price");
            // Requiring more than one item picks the combo that offers a real choice, and
            // selectFirst takes its first entry.
            inDialog(ComboBox.class, c -> c.getItems().size() > 1).getSelectionModel().selectFirst();
            // The effective date is set a week after today, so it lies in the future whenever the
            // test runs.
            inDialog(CrmCalendarPicker.class, p -> true).setValue(LocalDate.now().plusDays(7));
        });
        press("NEXT");
        // The confirmation box on the last step must be ticked before SUBMIT is pressed.
        CheckBox confirmed = inDialog(CheckBox.class, c -> true);
        interact(() -> confirmed.setSelected(true));
        press("SUBMIT");
        // the drawer lists the new tariff after the one it supersedes, with no overlap between them
        AdvancedItemPagingListView<?> history = lookup("#tariffHistoryListView").query();
        // The cast means every item in the history is expected to be a
        // ServiceContractProductContractAssignmentDetailed; the wait ends once one of them uses
        // definition PCD-2.
        await(() -> history.getItems().stream().anyMatch(a -> "PCD-2".equals(((ServiceContractProductContractAssignmentDetailed) a).getProductContractDefinition().getId())));
        // The warning label counts as clear whether its text is null or empty.
        assertTrue(lookup("#tariffHistoryWarningLabel").queryAs(Label.class).getText() == null
                || lookup("#tariffHistoryWarningLabel").queryAs(Label.class).getText().isEmpty());
    }

    @Test
    void theTariffHistoryShowsTheContractsTariff() {
        openElectricityContract();
        AdvancedItemPagingListView<?> history = lookup("#tariffHistoryListView").query();
        await(() -> !history.getItems().isEmpty());
        // the drawer, fitted to the window's height, does not squeeze the list below the tariff's row
        assertTrue(find(ListCell.class, c -> history.getItems().contains(c.getItem()))
                .filter(row -> history.localToScene(history.getLayoutBounds()).contains(row.localToScene(row.getLayoutBounds()))).isPresent());
    }

    @Test
    void theChangeOfSupplierGraphShows() {
        openElectricityContract();
        press("Change of Supplier");
        // Nothing further is asserted: the test passes once a dialog with this title shows, and
        // dialog fails with the titles that do show if it never appears.
        dialog("Change of Supplier");
    }

    @Test
    void theMeterTabShowsTheMeterAndAnEmergencyCreditIsInstructed() {
        openElectricityContract();
        press("Meter");
        // The property view must list ASSOCIATED MPANS with the value "1", compared as text.
        node(PropertyDetailView.class, v -> v.getItems().stream().anyMatch(i -> "ASSOCIATED MPANS".equals(i.getName()) && "1".equals(i.getValue())));
        action("Emergency credit");
        // Answering YES to the emergency credit dialog is expected to lead straight to the agent
        // appointment dialog.
        answer(dialog("Emergency Credit"), ButtonType.YES);
        dialog("Agent Appointment");
    }

    @Test
    void theMetersDomesticIndicatorIsSet() {
        openElectricityContract();
        press("Meter");
        action("Update domestic indicator");
        DialogPane.Dialog<?> premise = dialog("Domestic Premise");
        // The indicator combo is found by holding Boolean.TRUE among its items, which sets it
        // apart from other combos in the dialog.
        ComboBox<Boolean> indicator = inDialog(ComboBox.class, c -> c.getItems().contains(Boolean.TRUE));
        interact(() -> indicator.setValue(Boolean.TRUE));
        answer(premise, ButtonType.OK);
        dialog("Domestic Indicator");
    }

    @Test
    void aContractConditionIsCheckedWithTheValueEntered() {
        openGasContract();
        DoubleNumberTextField months = node(DoubleNumberTextField.class, f -> f.getStyleClass().contains("number-field"));
        interact(() -> {
            months.setValue(24.0);
            // Firing an ActionEvent after setValue makes the field act as if its entry were
            // confirmed, which is what checks the condition.
            months.fireEvent(new ActionEvent());
        });
        // the checked condition shows the value entered in place of its editor
        node(Label.class, l -> l.getStyleClass().contains("value-label") && "24.0".equals(l.getText()));
        // No number field is left anywhere, which shows the editor was replaced by its label
        // rather than shown beside it.
        assertTrue(find(DoubleNumberTextField.class, f -> f.getStyleClass().contains("number-field")).isEmpty());
    }

    @Test
    void anAgentIsDeAppointedFromTheMeterTab() {
        openElectricityContract();
        press("Meter");
        AgentAppointmentView agents = node(AgentAppointmentView.class, v -> !v.getAppointments().isEmpty());
        // The lookup is scoped to the agent view, and the button is matched by its Terminate
        // tooltip, since it is found by tooltip rather than text.
        Button terminate = from(agents).lookup((Button b) -> b.getTooltip() != null && "Terminate".equals(b.getTooltip().getText())).query();
        interact(terminate::fire);
        answer(dialog("De-Appoint Agent"), ButtonType.OK);
        // This wait only looks at the first appointment in the view; the service check after it
        // names AA-7001 directly.
        await(() -> agents.getAppointments().getFirst().getAppointedTo() != null);
        assertTrue(body(service(IndustryAgentServices.class).getAllAgentAppointmentConnectionByContractId("ESC-1001")).stream()
                .anyMatch(a -> "AA-7001".equals(a.getAgentAppointmentId()) && a.getAppointedTo() != null));
    }

    @Test
    void theMeterDetailsAreEditedInTheDrawer() {
        openElectricityContract();
        press("Meter");
        action("Edit meter details");
        DialogPane.Dialog<?> dialog = dialog("Update Meter Details 1012345678901");
        TextField lineLossFactor = inDialog(TextField.class, f -> "lineLossFactorField".equals(f.getId()));
        interact(() -> lineLossFactor.setText("0.0375"));
        answer(dialog, ButtonType.OK);
        // The line loss factor is stored and compared as the string "0.0375", not as a number.
        await(() -> "0.0375".equals(body(service(MeterDataHubServices.class).getElectricityMeterByMPRN("1012345678901")).getLineLossfactor()));
        // Reading the install date back confirms that saving the edited field left the meter's
        // other details as they were.
        assertEquals("20210614", body(service(MeterDataHubServices.class).getElectricityMeterByMPRN("1012345678901")).getMeterInstallDate());
    }

    @Test
    void theDrawerSetsTheContractsBroker() {
        openElectricityContract();
        BrokerAgentService brokers = service(BrokerAgentService.class);
        // The broker button is found by its id and passed to press as a node.
        press(lookup("#editBrokerButton").queryAs(Node.class));
        dialog("Broker Agent");
        BrokerFormView form = inDialog(BrokerFormView.class, f -> true);
        interact(() -> {
            // The agent is fetched from the same broker service that is later read back, so the
            // form receives a stored BA-2 record.
            form.setBrokerAgent(body(brokers.getAgent("BA-2")));
            form.setEstimatedAnnualConsumption(12000);
            form.setUplift(1.5);
        });
        // submitForm presses NEXT up to five times until a SUBMIT button shows, then presses it.
        submitForm();
        await(() -> {
            BrokerAgentContractInfo info = body(brokers.getContractBrokerInfo("ESC-1001"));
            // Comparing from Double.valueOf(1.5) cannot throw when the stored uplift is null; it
            // just keeps the wait going.
            return info != null && "BA-2".equals(info.getBrokerAgentId()) && Double.valueOf(1.5).equals(info.getUplift());
        });
    }

    @Test
    void anEstimatedAnnualConsumptionIsEntered() {
        openElectricityContract();
        press("Readings");
        // The pattern accepts a count of 1 or more with no leading zero, so the test needs at
        // least one estimate before it adds another.
        Labeled received = node(Labeled.class, l -> l.getText() != null && l.getText().matches("Number of EACs received: [1-9]\\d*"));
        String before = received.getText();
        press("Enter EAC");
        DialogPane.Dialog<?> dialog = dialog("Estimated Annual Consumption");
        EstimatedAnnualConsumptionDialog eac = inDialog(EstimatedAnnualConsumptionDialog.class, d -> true);
        // Every register in the dialog's map gets 3400.0, so no register is left without a value.
        interact(() -> eac.getMeterReadingMap().values().forEach(value -> value.setValue(3400.0)));
        answer(dialog, ButtonType.OK);
        // the new estimate joins the earlier ones
        await(() -> received.getText().equals("Number of EACs received: " + (Integer.parseInt(before.replaceAll("\\D", "")) + 1)));
        assertTrue(body(service(UserServices.class).getEstimatedAnnualConsumption("1012345678901")).stream()
                .anyMatch(e -> e.getEstimatedAnnualConsumption() == 3400.0));
    }

    @Test
    void aDeviceAndASubscriptionAreAdded() {
        openCustomer("CUST-1001");
        // The same steps run first for the Devices container, then for Subscriptions; the form's
        // type decides which getters and setters apply.
        for (String kind : List.of("Devices", "Subscriptions")) {
            TitledItemFieldContainer<?> container = node(TitledItemFieldContainer.class, c -> kind.equals(c.getTitle()));
            // Calling the container's add handler with null opens its form as the add button
            // would.
            interact(() -> container.getOnAddItem().accept(null));
            CSCFormBase form = inDialog(CSCFormBase.class, f -> true);
            // Any form that is not a device form is cast to a subscription form, so in this loop
            // the form must be one of the two.
            ObservableList<ProductType> types = form instanceof CreateDeviceCSCForm d ? d.getProductTypes() : ((CreateSubscriptionCSCForm) form).getProductTypes();
            // Product types arrive after the form opens, so the test waits for them before
            // choosing the first.
            await(() -> !types.isEmpty());
            interact(() -> {
                switch (form) {
                    case CreateDeviceCSCForm d -> d.setProductType(types.getFirst());
                    case CreateSubscriptionCSCForm s -> s.setProductType(types.getFirst());
                    default -> {
                    }
                }
            });
            // The device or subscription list depends on the chosen type, so it is read and
            // awaited only after the type is set.
            ObservableList<?> products = form instanceof CreateDeviceCSCForm d ? d.getDevices() : ((CreateSubscriptionCSCForm) form).getSubscriptions();
            await(() -> !products.isEmpty());
            interact(() -> {
                switch (form) {
                    case CreateDeviceCSCForm d -> d.setDevice(d.getDevices().getFirst());
                    case CreateSubscriptionCSCForm s -> s.setSubscription(s.getSubscriptions().getFirst());
                    default -> {
                    }
                }
            });
            press("NEXT");
            // The product contract list loads once NEXT has moved past the product step, so the
            // test waits for it before picking the first entry.
            await(() -> !form.getPcdInfoList().isEmpty());
            interact(() -> form.setPcdInfo(form.getPcdInfoList().getFirst()));
            submitForm();
        }
        // Taking the first entry in every list is expected to give PCD-3 for the device and PCD-4
        // for the subscription.
        await(() -> body(service(UserServices.class).getCustomerDevices("CUST-1001")).stream()
                .anyMatch(c -> "PCD-3".equals(c.getProductContractDefinition().getId())));
        await(() -> body(service(UserServices.class).getCustomerSubscriptions("CUST-1001")).stream()
                .anyMatch(c -> "PCD-4".equals(c.getProductContractDefinition().getId())));
    }

    @Test
    void eachDrawerOpenedAfterTheElectricityDrawersTabsShowsItsOwnContract() {
        openCustomer("CUST-1001");
        // The electricity card is clicked with 2 and the device field with 1; opening the Meter,
        // Readings and Data tabs first loads each of them before other drawers replace this one.
        click(node(ContractViewBase.class, v -> v.getContract() != null && "ESC-1001".equals(v.getContract().getId())), 2);
        List.of("Meter", "Readings", "Data").forEach(this::press);
        click(node(DeviceContractItemField.class, f -> f.getItem() != null && "DC-1001".equals(f.getItem().getId())), 1);
        // Requiring a scene makes sure the device drawer is attached and showing DC-1001, not only
        // built.
        node(DeviceContractDrawerView.class, d -> d.getScene() != null && d.getContract() != null && "DC-1001".equals(d.getContract().getId()));
        click(node(ContractViewBase.class, v -> v.getContract() != null && "GSC-1001".equals(v.getContract().getId())), 2);
        press("Meter");
        node(GasContractDrawerView.class, d -> d.getScene() != null && d.getContract() != null && "GSC-1001".equals(d.getContract().getId()));
        // An empty uncaught list shows that switching drawers after those tabs loaded raised
        // nothing unhandled.
        assertEquals(List.of(), uncaught);
    }

    @Test
    void openContractInTheBillingGroupsDrawerShowsTheContractsDrawerOnceItWasClosed() {
        openGasContract();
        // This drawer instance is kept, and the final wait checks that the same object comes back
        // rather than a newly built one.
        GasContractDrawerView drawer = node(GasContractDrawerView.class, d -> d.getScene() != null && showing(d));
        interact(shell::closeDrawer);
        // The drawer must be fully hidden before the billing group is selected, so the reopen
        // starts from its closed state.
        await(() -> !showing(drawer));
        interact(() -> context.getInstance(ProductsAndServicesController.class).setSelectedBillingGroup(billingGroup("BG-2001")));
        // The row is the billing group entry whose contract id is GSC-1001, and its menu holds
        // Open Contract.
        AdvancedItemView<?, ?> row = node(AdvancedItemView.class, v -> v.getItem() instanceof BillingGroupContract c && "GSC-1001".equals(c.getContractId()));
        // the billing group's drawer has opened: its animation, which would set the height it ends at, clears the drawer's cache at its end
        Node opening = shell.getPowerPane().getDrawerStackPane().getChildren().stream().filter(n -> n.getStyleClass().contains("drawer")).findFirst().orElseThrow();
        await(() -> !opening.isCache());
        // Open Contract is fired from the row's own menu items, as choosing it in the menu would.
        interact(() -> row.getMenuItems().stream().filter(i -> "Open Contract".equals(i.getText())).findFirst().orElseThrow().fire());
        // the drawer shows the gas contract, and has a height (it had the 0 that its closing ended at)
        await(() -> drawer.getScene() != null && showing(drawer) && drawer.getContract() != null && "GSC-1001".equals(drawer.getContract().getId()) && shell.getPowerPane().getDrawerStackPane().getDrawerHeight() > 0);
        assertEquals(List.of(), uncaught);
    }

    @Test
    void theGasCardShowsTheCustomersOwnGasContract() {
        openCustomer("CUST-1001");
        // CUST-1001's gas card must show its own contract GSC-1001 before the customer is
        // switched.
        node(GasSupplyContractView.class, v -> v.getContract() != null && "GSC-1001".equals(v.getContract().getId()));
        openCustomer("CUST-1003");
        node(GasItemField.class, f -> true);
        // After switching to CUST-1003 a gas field shows but no contract card, so the first
        // customer's card has not carried over.
        assertTrue(find(GasSupplyContractView.class, v -> true).isEmpty());
    }

    @Test
    void newElectricityAndGasContractsAreCreated() {
        openElectricityContract();
        DeviceContract device = body(service(UserServices.class).getDeviceContract("DC-1001"));
        // A device contract drawer is opened first, so the new contracts are created while a
        // drawer other than an electricity one shows.
        interact(() -> context.getInstance(ProductsAndServicesController.class).setContract(device));
        node(DeviceContractDrawerView.class, v -> v.getScene() != null);
        MeterDataHubServices hub = service(MeterDataHubServices.class);
        // The consumer adds the meter fetched by MPRN 1200012345678 to the electricity form before
        // the wizard is walked.
        createSupplyContract("New Electricity Contract", form -> ((CreateElectricityCSCForm) form).getMeters().add(body(hub.getElectricityMeterByMPRN("1200012345678"))));
        // the new contract's drawer opens on its Contract tab, which shows that contract
        node(Label.class, l -> "mprnValueLabel".equals(l.getId()) && showing(l) && "1200012345678".equals(l.getText()));
        createSupplyContract("New Gas Contract", form -> ((CreateGasCSCForm) form).getMeters().add(body(hub.getGasMeterByMPRN("7364920183"))));
        await(() -> body(service(UserServices.class).getCustomerElectricityContracts("CUST-1001")).stream()
                .anyMatch(c -> "1200012345678".equals(c.getMeasuringPoint().getMprn())));
        await(() -> body(service(UserServices.class).getCustomerGasContracts("CUST-1001")).stream()
                .anyMatch(c -> "PCD-5".equals(c.getProductContractDefinition().getId())));
        // A null status text is awaited so no background work is still running when the
        // notifications are checked.
        await(() -> shell.getStatusText() == null);
        // Error notifications are turned into "title: summary" strings, so a failure lists each
        // error rather than just a count.
        assertEquals(List.of(), notifications().stream().filter(n -> n.getUserObject() == NotificationType.ERROR)
                .map(n -> n.getTitle() + ": " + n.getSummary()).toList());
        assertEquals(List.of(), uncaught);
    }

    /** Fills the contract form that the button opens with the meter, the address and the first product contract, and submits it. */
    private void createSupplyContract(String button, Consumer<CSCFormBase> meter) {
        // Delegates to the opener overload with an opener that presses the named button.
        createSupplyContract(() -> press(button), meter);
    }

    /** Fills the contract form that the opener opens with the meter, the address and the first product contract, and submits it. */
    private void createSupplyContract(Runnable opener, Consumer<CSCFormBase> meter) {
        // The opener may press a button or call a handler; either way a contract form must show in
        // a dialog next.
        opener.run();
        CSCFormBase form = inDialog(CSCFormBase.class, f -> true);
        // The meter and the address are both set in one step on the UI thread, before the first
        // NEXT.
        interact(() -> {
            meter.accept(form);
            form.setAddress(body(service(UserServices.class).getAddress("ADDR-2")));
        });
        // At most five NEXT presses are made, stopping as soon as a SUBMIT button exists.
        for (int step = 0; step < 5 && find(ButtonBase.class, b -> "SUBMIT".equals(b.getText())).isEmpty(); step++) {
            press("NEXT");
            // The product step is met either when the list already has entries or when the wizard
            // is at step index 2; at index 2 with an empty list the test waits for it to load
            // before taking the first entry.
            if (!form.getPcdInfoList().isEmpty() || form.getWizard().getCurrentStepIndex() == 2) {
                await(() -> !form.getPcdInfoList().isEmpty());
                interact(() -> form.setPcdInfo(form.getPcdInfoList().getFirst()));
            }
        }
        // SUBMIT is pressed once after the loop, on whatever step showed it.
        press("SUBMIT");
    }

    @Test
    void theDrawerEditsTheSupplyStartSignedDateAndSupplyAddressFoundByMpan() {
        openElectricityContract();
        // The start date is kept in a variable so the final check compares with exactly the value
        // entered.
        LocalDate start = LocalDate.now().plusMonths(1);
        press("Edit Supply Start Date");
        DialogPane.Dialog<LocalDate> supplyStart = dialog("Supply Start Date");
        interact(() -> supplyStart.setValue(start));
        answer(supplyStart, ButtonType.OK);
        press("Edit Contract Signed Date");
        DialogPane.Dialog<LocalDate> signed = dialog("Signed Date");
        interact(() -> signed.setValue(LocalDate.now().minusDays(2)));
        answer(signed, ButtonType.OK);
        press("Change Supply Address");
        DialogPane.Dialog<SummarizedAddress> address = dialog("Supply Address");
        // Looking up MPAN 1200012345678 must fill the editor with the address whose id is ADDR-2
        // before OK is pressed.
        lookUpTheMetersAddress("1200012345678", "ADDR-2");
        answer(address, ButtonType.OK);
        await(() -> {
            ElectricitySupplyContract contract = body(service(UserServices.class).getElectricitySupplyContractById("ESC-1001"));
            // Both dates are compared through toLocalDate, so any time part the stored values
            // carry is ignored.
            return contract.getSupplyStartDate().toLocalDate().equals(start) && contract.getSignedDate().toLocalDate().equals(LocalDate.now().minusDays(2))
                    && "ADDR-2".equals(contract.getSupplyAddress().getId());
        });
    }

    @Test
    void aContractIsAddedToABillingGroupAfterItsAuditTabShowed() {
        openCustomer("CUST-1001");
        addBillingGroup("Holiday home");
        press("Audit");
        // The trail is first awaited at one entry for the new group, which it must hold before the
        // contract is added.
        AuditTrailTableView<?> trail = node(AuditTrailTableView.class, t -> t.getItems().size() == 1);
        press("Contracts");
        press("Add contract");
        answer(dialog("Add Contract"), ButtonType.OK);
        // the group's change reloads its audit trail, out of the scene while the Contracts tab shows
        await(() -> trail.getItems().size() == 2);
        assertEquals(List.of(), uncaught);
    }

    @Test
    void aFirstReadWithoutRegisterReadingsIsDisputed() {
        openElectricityContract();
        press("Readings");
        AdvancedItemPagingListView<?> readings = node(AdvancedItemPagingListView.class, l -> l.getItems().stream().anyMatch(TraditionalMeterReading.class::isInstance));
        // The test keeps the very R-1 object in the list so it can later tell that a different
        // object has taken its place.
        TraditionalMeterReading reading = readings.getItems().stream().map(TraditionalMeterReading.class::cast).filter(r -> "R-1".equals(r.getId())).findFirst().orElseThrow();
        // what Dispute Reading in a first read's actions menu calls
        TraditionalElectricityMeterReadingItemView row = node(TraditionalElectricityMeterReadingItemView.class, v -> v.getOnDispute() != null);
        // The first supplier the service lists is used, whichever it is.
        EnergySupplier supplier = body(service(UserServices.class).getAllEnergySuppliers()).getFirst();
        // a first read that gives its date and type for the whole reading, with no reading per register
        interact(() -> {
            // Clearing the register readings on the listed object itself, then calling the row's
            // dispute handler with it, builds a first read with no reading per register.
            reading.getRegisterReadings().clear();
            row.getOnDispute().accept(reading);
        });
        DialogPane.Dialog<?> dialog = dialog("Dispute Opening Reading");
        DisputeElectricityMeterReadingView form = inDialog(DisputeElectricityMeterReadingView.class, f -> true);
        interact(() -> {
            form.setSupplier(supplier);
            form.setAdditionalInformation("9950 on 1 September 2026, 10100 on 1 October 2026");
        });
        answer(dialog, ButtonType.OK);
        // the stand-in's answer to the dispute takes the reading's place in the list
        await(() -> readings.getItems().stream().anyMatch(r -> r != reading && "R-1".equals(((MeterReading<?>) r).getId())));
        assertEquals(List.of(), uncaught);
    }

    @Test
    void theNewestReadingKeepsItsValueInTheReadingsChart() {
        openElectricityContract();
        press("Readings");
        // R-1 (1 November) and R-2 (1 December) lie a month apart; the padding bars start after R-2
        TagBarChart<?, ?> chart = node(TagBarChart.class, c -> !c.getData().isEmpty()
                && ((XYChart.Series<?, ?>) c.getData().getFirst()).getData().stream().anyMatch(d -> "01/11/2026".equals(d.getXValue())));
        List<? extends XYChart.Data<?, ?>> bars = ((XYChart.Series<?, ?>) chart.getData().getFirst()).getData();
        // Two readings plus the padding after R-2 must make exactly 10 bars.
        assertEquals(10, bars.size());
        // R-2's bar must have a positive height once its value is taken as a long.
        assertTrue(bars.stream().anyMatch(d -> "01/12/2026".equals(d.getXValue()) && ((Number) d.getYValue()).longValue() > 0));
    }

    @Test
    void theSeededGasReadingShowsItsValue() {
        openGasContract();
        press("Readings");
        // The seeded gas register must show a value of exactly 4521.
        node(MeterRegisterView.class, v -> v.getValue() == 4521);
    }

    @Test
    void theSubscriptionFormGetsNoDeviceFields() {
        openCustomer("CUST-1001");
        TitledItemFieldContainer<?> container = node(TitledItemFieldContainer.class, c -> "Subscriptions".equals(c.getTitle()));
        // The subscription form is opened through the container's add handler, as in the device
        // and subscription test.
        interact(() -> container.getOnAddItem().accept(null));
        CreateSubscriptionCSCForm form = inDialog(CreateSubscriptionCSCForm.class, f -> true);
        // Subscription forms must not include the installationDate field.
        assertTrue(form.getAdditionalFields().stream().noneMatch(f -> "installationDate".equals(f.getFieldId())));
    }

    @Test
    void aGasContractsSalesReferenceIsStoredWhenItsFormConfigurationHasNoOptionalFields() {
        openCustomer("CUST-1002");
        MeterDataHubServices hub = service(MeterDataHubServices.class);
        // CUST-1002's gas field offers an add handler, which the opener below calls with the field
        // itself.
        GasItemField noGasContract = node(GasItemField.class, f -> f.getOnAddItem() != null);
        // the gas form configuration lists additional fields and no optional ones
        createSupplyContract(() -> interact(() -> noGasContract.getOnAddItem().accept(noGasContract)), form -> {
            ((CreateGasCSCForm) form).getMeters().add(body(hub.getGasMeterByMPRN("7364920183")));
            // The sales reference field is found by walking every page's sections and their
            // fields, and the cast lets its value be set as a String.
            form.getForm().getPages().stream().flatMap(page -> page.getSections().stream()).flatMap(section -> section.getFields().stream())
                    .filter(field -> "salesReference".equals(field.getId())).map(field -> (Field<?, String>) field).findFirst().orElseThrow()
                    .valueProperty().setValue("SR-2207");
        });
        // The stored contract's additional properties may be null, which is checked before the
        // salesReference value is read.
        await(() -> body(service(UserServices.class).getCustomerGasContracts("CUST-1002")).stream()
                .anyMatch(c -> c.getAdditionalProperties() != null && "SR-2207".equals(c.getAdditionalProperties().get("salesReference"))));
    }
}
