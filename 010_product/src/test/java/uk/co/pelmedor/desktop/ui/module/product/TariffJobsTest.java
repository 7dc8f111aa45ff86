/*
 * Tests of the electricity tariff "ET-1" page in the product module. Each test drives the screen
 * as a user would, then checks the result by reading back through the product services or the
 * module's open tariff session. Setup fetches the tariff, shows it and waits for its session, so
 * every test starts on that page. JUnit runs the parent's openProducts first, so the module is
 * already open. The tests rely on seed data: ids "ET-1", "ERP-1" and "ERRP-1", plus at least one
 * product discounter.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

import org.controlsfx.control.CheckListView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterStatus;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.discount.management.model.StandardApplicabilities;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;
import uk.co.pelmedor.crm.product.management.model.TariffFeature;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.crmshell.view.TariffFeaturesContainer;
import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.product.contract.CreatePCDForm;
import uk.co.pelmedor.desktop.ui.module.product.tariff.TariffFeaturesSelectionView;
import uk.co.pelmedor.desktop.ui.module.product.tariff.electricity.ElectricityTariffDetailController.ElectricityRatePlanEntry;
import uk.co.pelmedor.desktop.ui.module.product.tariff.electricity.ElectricityTariffDetailController.RatePlanItemView;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanSelectionView;

/** The seed electricity tariff's page: rate plans, regions rate plans, features, discounts, contract definitions. */
class TariffJobsTest extends ProductJobTest {

    /**
     * The tariff as read from the service at setup, which is also the object handed to
     * showProduct.
     */
    private ElectricityTariff tariff;

    @BeforeEach
    void openTariff() throws IOException {
        // A synchronous service call, whose body is the tariff stored under id "ET-1".
        tariff = electricity().getElectricityProductById("ET-1").execute().body();
        interact(() -> module.showProduct(tariff));
        // A non-null tariff session is the signal that the page exists, so no test acts before it
        // does.
        await(() -> module.getSelectedElectricityTariffSession() != null);
    }

    private ElectricityProductsService electricity() {
        return context.getInstance(ElectricityProductsService.class);
    }

    /**
     * Re-reads the tariff from the service on every call instead of using the field, so an await
     * polling this sees assignments made after setup. It answers the ids of the rate plans in the
     * assignment map's values.
     */
    private List<String> assignedRatePlans() throws IOException {
        return electricity().getElectricityProductById("ET-1").execute().body().getRatePlanAssignments().values().stream()
                .map(RatePlanAssignment::getRatePlan).map(p -> p.getId()).toList();
    }

    @Test
    void addsAStandardRatePlan() throws IOException {
        press("Add Standard Rate Plan");
        ListView<?> ratePlans = within(showing(RatePlanSelectionView.class), ListView.class);
        // The list fills asynchronously, and selecting index 0 before items arrive would select
        // nothing.
        await(() -> !ratePlans.getItems().isEmpty());
        interact(() -> ratePlans.getSelectionModel().select(0));
        press("NEXT");
        // showing(Class) waits for a visible CheckListView and takes the last one found, which
        // here is the regions page just reached.
        CheckListView<?> regions = showing(CheckListView.class);
        interact(() -> regions.getCheckModel().check(0));
        press("NEXT");
        CheckListView<?> paymentMethods = showing(CheckListView.class);
        interact(() -> paymentMethods.getCheckModel().check(0));
        press("SUBMIT");
        // Expects the first listed rate plan to be "ERP-1", and retries until the service reports
        // it assigned.
        await(() -> assignedRatePlans().contains("ERP-1"));
    }

    @Test
    void addsARegionsRatePlan() throws IOException {
        ElectricityRegionsRatePlans regional = electricity().getElectricityRegionsRatePlans("ERRP-1").execute().body();
        // The status is set to ACTIVE through the service before the dialog is opened, so the
        // selection list is read after this update.
        regional.setStatus(ProductStatus.ACTIVE);
        electricity().updateElectricityRegionsRatePlans(regional).execute();
        press("Add Regions Rate Plans");
        ListView<?> ratePlans = within(showing(RatePlanSelectionView.class), ListView.class);
        await(() -> !ratePlans.getItems().isEmpty());
        interact(() -> ratePlans.getSelectionModel().select(0));
        press("OK");
        // the row of the rate plan assigned for the region: its chart loads, and Open Rate Plan opens that plan
        AdvancedItemPagingListView<ElectricityRatePlanEntry> rows = lookup("#ratePlanListView").query();
        // Picks the row view whose item carries the regional plan's name.
        RatePlanItemView row = node(RatePlanItemView.class, r -> r.getItem() != null && regional.getName().equals(r.getItem().getName()));
        ElectricityRatePlanEntry entry = row.getItem();
        interact(() -> rows.getSelectionModel().select(entry));
        // Waits for the rates load to finish, and then only SUCCESS passes.
        await(() -> module.getSelectedElectricityTariffSession().getRatesLoadingStatus() != LoadingPane.LoadingStatus.LOADING);
        assertEquals(LoadingPane.LoadingStatus.SUCCESS, module.getSelectedElectricityTariffSession().getRatesLoadingStatus());
        // No ERROR notification may have been raised while the rates loaded.
        assertTrue(notifications().stream().noneMatch(n -> n.getUserObject() == NotificationType.ERROR));
        // Fires the row's "Open Rate Plan" menu item, and orElseThrow fails the test if the row
        // has none.
        interact(() -> row.getMenuItems().stream().filter(m -> "Open Rate Plan".equals(m.getText())).findFirst().orElseThrow().fire());
        await(() -> module.getSelectedElectricityRatePlanSession() != null);
        ElectricityRatePlan opened = module.getSelectedElectricityRatePlanSession().getRatePlan();
        assertEquals(entry.getRatePlan().getId(), opened.getId());
        // Compares the effective base rate of the first PC_01 rate of the row region's plan with
        // that of the opened plan, which ties the opened plan to that region.
        assertEquals(regional.getRegionPlans().get(entry.getRegion()).getRates().get(ProfileClass.PC_01).getFirst().getEffectiveBaseRate(),
                opened.getRates().get(ProfileClass.PC_01).getFirst().getEffectiveBaseRate());
    }

    @Test
    void addsATariffFeature() {
        TariffFeaturesContainer features = showing(TariffFeaturesContainer.class);
        // Calls the container's add handler directly rather than pressing a button.
        interact(() -> features.getOnAddFeatures().run());
        TariffFeaturesSelectionView selection = (TariffFeaturesSelectionView) dialog().getContent();
        interact(() -> selection.getSelectedFeatures().setAll(TariffFeature.BUNDLE_REWARDS));
        press("OK");
        // List.copyOf gives a plain list, so equals compares only the elements; this checks the
        // session's model, not the service.
        assertEquals(List.of(TariffFeature.BUNDLE_REWARDS), List.copyOf(module.getSelectedElectricityTariffSession().getModelObject().getTariffFeatures()));
    }

    @Test
    void addsAProductContractDefinition() throws IOException {
        press("Add Contract Definition");
        // fill takes the dialog content as a CreatePCDForm, sets the values, presses NEXT while
        // one is showing, then presses SUBMIT.
        fill((CreatePCDForm form) -> {
            form.nameProperty().set("Green Fix contract");
            form.descriptionProperty().set("Made by a job test");
        });
        ProductContractsService contracts = context.getInstance(ProductContractsService.class);
        // Polls the service until a definition with this name that is linked to "ET-1" exists.
        await(() -> contracts.getAllProductContractDefinitions().execute().body().stream()
                .anyMatch(d -> "Green Fix contract".equals(d.getName()) && "ET-1".equals(d.getProduct().getId())));
    }

    @Test
    void addsAndRemovesADiscount() throws IOException {
        DiscounterApplicability applicability = new DiscounterApplicability();
        // Uses the first discounter the service lists for a PRODUCT target of "ElectricitySupply".
        applicability.setDescriptor(context.getInstance(ProductDiscountersService.class)
                .getDiscounters(DiscounterTarget.PRODUCT, "ElectricitySupply").execute().body().getFirst());
        applicability.setStatus(DiscounterStatus.ACTIVE);
        applicability.setApplicability(new StandardApplicabilities.EveryTime());
        DiscountsContainer discounts = showing(DiscountsContainer.class);
        // The list is taken before the add, and both awaits watch this same list.
        ObservableList<DiscounterApplicability> shown = module.getSelectedElectricityTariffSession().getDiscounterApplicabilities();
        interact(() -> discounts.getOnAddApplicability().accept(applicability));
        // Expecting exactly one entry requires the tariff to start with no discounts.
        await(() -> shown.size() == 1);

        interact(() -> discounts.getOnRemoveApplicability().accept(shown.getFirst()));
        // Removal asks for confirmation, which "Yes" gives.
        press("Yes");
        await(shown::isEmpty);
    }
}
