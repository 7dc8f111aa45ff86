package uk.co.pelmedor.desktop.ui.module.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSession;

/** The seed rate plan's page showing the seed quotation Q-1001, as the sales module opens it. */
class QuotationJobsTest extends ProductJobTest {

    private final AtomicBoolean newQuotationAsked = new AtomicBoolean();

    @BeforeEach
    void openQuotation() throws IOException {
        ElectricityRatePlan ratePlan = context.getInstance(RatePlansService.class).getElectricityRatePlanById("ERP-1").execute().body();
        ElectricityQuotation quotation = context.getInstance(QuotationService.class).getElectricityQuotation("Q-1001").execute().body();
        interact(() -> module.showProduct(ratePlan));
        await(() -> module.getSelectedElectricityRatePlanSession() != null);
        ElectricityRatePlanSession session = module.getSelectedElectricityRatePlanSession();
        interact(() -> {
            session.setQuotation(quotation);
            session.setOnNewQuotation(() -> newQuotationAsked.set(true));
        });
    }

    @Test
    void startsANewQuotation() {
        press("New Quotation");
        await(newQuotationAsked::get);
    }

    @Test
    void makesASupplyContractForTheQuotedCustomerAndMeter() throws IOException {
        AtomicReference<ServiceContract> opened = new AtomicReference<>();
        shell.registerOpenHandler(ServiceContract.class, opened::set);
        press("Create Service Contract");
        await(() -> opened.get() != null);

        ElectricitySupplyContract contract = (ElectricitySupplyContract) opened.get();
        assertNotNull(contract.getId());
        assertEquals("CUST-1002", contract.getCustomerId());
        assertEquals("1200012345678", contract.getMeasuringPoint().getMprn());
        assertEquals(contract.getId(), context.getInstance(UserServices.class).getCustomerElectricityContracts("CUST-1002").execute().body()
                .stream().filter(c -> contract.getId().equals(c.getId())).findFirst().orElseThrow().getId());
    }
}
