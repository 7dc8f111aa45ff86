package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.CreateElectricityCSCForm;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ProductsAndServicesController;

class ContractPageJobsTest extends CustomerJobTest {

    @Test
    void theSeededContractAndOneMadeInTheProgramOpenWithoutErrorNotifications() {
        openElectricityContract();
        loaded();

        press("New Electricity Contract");
        CreateElectricityCSCForm form = inDialog(CreateElectricityCSCForm.class, f -> true);
        interact(() -> {
            form.getMeters().add(body(service(MeterDataHubServices.class).getElectricityMeterByMPRN("1200012345678")));
            form.setAddress(body(service(UserServices.class).getAddress("ADDR-2")));
        });
        for (int step = 0; step < 2; step++) {
            press("NEXT");
        }
        await(() -> !form.getPcdInfoList().isEmpty());
        interact(() -> form.setPcdInfo(form.getPcdInfoList().getFirst()));
        submitForm();
        await(() -> made().isPresent());
        interact(() -> context.getInstance(ProductsAndServicesController.class).setContract(made().orElseThrow()));
        loaded();

        assertEquals(List.of(), notifications().stream().filter(n -> n.getUserObject() == NotificationType.ERROR)
                .map(n -> n.getTitle() + ": " + n.getSummary()).toList());
    }

    private Optional<ElectricitySupplyContract> made() {
        return body(service(UserServices.class).getCustomerElectricityContracts("CUST-1001")).stream()
                .filter(c -> "1200012345678".equals(c.getMeasuringPoint().getMprn())).findFirst();
    }

    /** Waits until the page's calls are answered. */
    private void loaded() {
        sleep(500);
        await(() -> shell.getStatusText() == null);
    }
}
