/*
 * Exercises the rate plan screens of the product module. Tests create and open the four kinds of
 * plan, then rename, clone, choose a pricing strategy, and edit rates per profile class and
 * region. New plans come from run with the create wizard filled by named and are opened with
 * showProduct; other tests open the seeded regional plans ERRP-1 and GRRP-1 and depend on their
 * first rates. Changes that stay in memory are checked on the selected session's model object;
 * saved ones through RatePlansService or ElectricityProductsService, polling with await where the
 * change arrives later. Screen changes run through interact.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;

import org.controlsfx.control.CheckListView;
import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.GasProductsService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.ProductTypeSummary;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RatePlanType;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.desktop.crmshell.fields.PenceNumberTextField;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.crmshell.view.RichItemSelectorView;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.ui.module.product.browse.ProductCategoriesView;
import uk.co.pelmedor.desktop.ui.module.product.browse.RatePlanItemView;
import uk.co.pelmedor.desktop.ui.module.product.form.CreateRatePlanFormView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.DiscountedRatePlanFormView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.UpliftRatePlanRequestFormView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSession;

/** Rate plans: create and open each kind, rename, clone, strategy, profile classes, regions. */
class RatePlanJobsTest extends ProductJobTest {

    /**
     * Builds the steps that run performs once a create job has opened its wizard: set name and
     * description, then submit through the given test's fill.
     */
    private static Runnable named(String name, ProductJobTest test) {
        return () -> test.fill((CreateRatePlanFormView form) -> {
            form.ratePlanNameProperty().set(name);
            form.ratePlanDescriptionProperty().set("Made by a job test");
        });
    }

    /**
     * Creates and opens a new electricity plan, then returns the plan held by the selected
     * session. Later checks read that object, since the session's model is what the screen edits.
     */
    private ElectricityRatePlan openNewElectricityPlan(String name) {
        ElectricityRatePlan plan = run(module::createElectricityRatePlan, named(name, this));
        interact(() -> module.showProduct(plan));
        await(() -> module.getSelectedElectricityRatePlanSession() != null);
        // Expanding every section shows the rate fields of each profile class, which the tests
        // then look up.
        press("Expand All");
        return module.getSelectedElectricityRatePlanSession().getRatePlan();
    }

    /**
     * Returns null when the plan has no entry for the profile class.
     */
    private List<Rate> rates(ElectricityRatePlan plan, ProfileClass profileClass) {
        return plan.getRates().get(profileClass);
    }

    /**
     * Creates one plan of each kind and opens each one; four sessions must be open at the end, one
     * per plan.
     */
    @Test
    void createsEachKindOfRatePlanAndOpensItsPage() {
        ElectricityRatePlan electricity = run(module::createElectricityRatePlan, named("Flat Saver", this));
        GasRatePlan gas = run(module::createGasRatePlan, named("Gas Saver", this));
        ElectricityRegionsRatePlans electricityRegions = run(module::createElectricityRegionsRatePlans, named("Regional Saver", this));
        GasRegionsRatePlans gasRegions = run(module::createGasRegionsRatePlans, named("Regional Gas Saver", this));
        opens(() -> module.showProduct(electricity), "Flat Saver");
        opens(() -> module.showProduct(gas), "Gas Saver");
        opens(() -> module.showProduct(electricityRegions), "Regional Saver");
        opens(() -> module.showProduct(gasRegions), "Regional Gas Saver");
        assertEquals(4, module.getSessions().size());
    }

    /**
     * Opening counts as done once a header with the plan's name is shown.
     */
    private void opens(Runnable open, String name) {
        interact(open);
        await(() -> showing(EntityOverviewHeader.class, h -> name.equals(h.getEntityName())) != null);
    }

    /**
     * Renames through the header's edit dialog and saves, then polls the server until the stored
     * name is the new one.
     */
    @Test
    void renamesARatePlan() throws IOException {
        ElectricityRatePlan plan = openNewElectricityPlan("Night Saver");
        await(() -> showing(EntityOverviewHeader.class, h -> "Night Saver".equals(h.getEntityName())) != null);
        EntityOverviewHeader header = showing(EntityOverviewHeader.class, h -> "Night Saver".equals(h.getEntityName()));
        interact(() -> header.getOnEdit().run());
        enter("Night Saver Plus");
        interact(() -> module.getSelectedElectricityRatePlanSession().save());
        await(() -> "Night Saver Plus".equals(ratePlans().getElectricityRatePlanById(plan.getId()).execute().body().getName()));
    }

    /**
     * The server rejects the quotation update, so the save must not store the edited base rate and
     * the session must stay dirty.
     */
    @Test
    void keepsTheRatePlanWhenItsQuotationIsRejected() throws IOException {
        ElectricityRatePlan plan = openNewElectricityPlan("Quoted Saver");
        ElectricityRatePlanSession session = module.getSelectedElectricityRatePlanSession();
        // a quotation that the server no longer holds, whose update it answers with 404
        ElectricityQuotation quotation = body(context.getInstance(QuotationService.class).getElectricityQuotation("Q-1001"));
        // Only the id is changed; every other field of the quotation comes from seeded Q-1001.
        quotation.setId("Q-1099");
        await(() -> showing(PenceNumberTextField.class, f -> "baseRateField".equals(f.getId())) != null);
        PenceNumberTextField baseRate = showing(PenceNumberTextField.class, f -> "baseRateField".equals(f.getId()));
        interact(() -> baseRate.setValue(10.0));
        interact(() -> session.setQuotation(quotation));
        AtomicBoolean saved = new AtomicBoolean();
        // Marks the end of the save. When saving turns true, compareAndSet writes false and
        // nothing changes. When it turns false, the flag becomes true and can't be reset, since
        // compareAndSet only acts while it is false.
        interact(() -> session.savingProperty().addListener((obs, was, saving) -> saved.compareAndSet(false, !saving)));
        interact(() -> session.save());
        await(saved::get);
        // No stored rate in any profile class may hold 10.0, the value typed before the save.
        assertTrue(ratePlans().getElectricityRatePlanById(plan.getId()).execute().body().getRates().values().stream()
                .flatMap(List::stream).noneMatch(r -> Double.valueOf(10.0).equals(r.getBaseRate())));
        assertTrue(session.isDirty());
    }

    /**
     * Clones the open plan under the name typed into the dialog; the server must then list a plan
     * with that name.
     */
    @Test
    void clonesARatePlan() throws IOException {
        openNewElectricityPlan("Weekend Saver");
        press("Clone Rate Plan");
        enter("Weekend Saver Copy");
        await(() -> ratePlans().getAllElectricityRatePlans().execute().body().stream().anyMatch(p -> "Weekend Saver Copy".equals(p.getName())));
    }

    /**
     * Clones seeded ERRP-1 with 10 off its rates and 20 off its standing charges, each as a
     * percentage. Its first PC_01 rate starts at 25.1 and 55.0, so the clone must hold 25.1 × 0.9
     * = 22.59 and 55.0 × 0.8 = 44.0.
     */
    @Test
    void clonesARegionsRatePlanWithAPercentageDiscount() throws IOException {
        ElectricityRegionsRatePlans template = electricity().getElectricityRegionsRatePlans("ERRP-1").execute().body();
        interact(() -> module.showProduct(template));
        press("Clone With Percentage Discount");
        fill((DiscountedRatePlanFormView form) -> {
            form.nameProperty().set("Regional Discount 10");
            form.discountedRateFactorProperty().set(10);
            form.discountedStandingChargeProperty().set(20);
        });
        // Waiting for the selected session to show the clone's name ensures the clone exists
        // before the server is queried.
        await(() -> "Regional Discount 10".equals(module.getSelectedElectricityRegionsRatePlansSession().getModelObject().getName()));
        ElectricityRegionsRatePlans clone = electricity().getAllElectricityRegionsRatePlans().execute().body().stream()
                .filter(p -> "Regional Discount 10".equals(p.getName())).findFirst().orElseThrow();
        // Takes whichever region the map yields first. The expected values hold only if that
        // region starts from the same 25.1 and 55.0.
        Rate rate = clone.getRegionPlans().values().iterator().next().getRates().get(ProfileClass.PC_01).getFirst();
        // The 1e-9 tolerance absorbs floating point error, since 25.1 × 0.9 is not exactly 22.59
        // as a double.
        assertEquals(25.1 * 0.9, rate.getBaseRate(), 1e-9);
        assertEquals(55.0 * 0.8, rate.getStandingCharge(), 1e-9);
    }

    /**
     * Builds a single electricity plan from ERRP-1 with a name, an mpan value and an uplift of
     * 1.5. The uplift is expected to be added to the base rate, so PC_01's first 25.1 must become
     * 26.6.
     */
    @Test
    void createsARatePlanFromATemplate() throws IOException {
        ElectricityRegionsRatePlans template = electricity().getElectricityRegionsRatePlans("ERRP-1").execute().body();
        interact(() -> module.showProduct(template));
        press("New Rate Plan From Template");
        fill((UpliftRatePlanRequestFormView form) -> {
            form.nameProperty().set("London Uplift");
            form.mpanProperty().set("1200099988877");
            form.upliftProperty().set(1.5);
        });
        await(() -> ratePlans().getAllElectricityRatePlans().execute().body().stream().anyMatch(p -> "London Uplift".equals(p.getName())));
        ElectricityRatePlan plan = ratePlans().getAllElectricityRatePlans().execute().body().stream()
                .filter(p -> "London Uplift".equals(p.getName())).findFirst().orElseThrow();
        assertEquals(25.1 + 1.5, plan.getRates().get(ProfileClass.PC_01).getFirst().getBaseRate(), 1e-9);
    }

    /**
     * Selects AGILE by its ordinal, so this relies on the list showing the modes in enum order.
     * Both the label on screen and the plan object must change.
     */
    @Test
    void changesTheStrategy() {
        ElectricityRatePlan plan = openNewElectricityPlan("Agile Saver");
        press("Change Strategy");
        PagingListView<?> strategies = within(dialog().getContent(), PagingListView.class);
        interact(() -> strategies.getSelectionModel().select(PricingStrategyMode.AGILE.ordinal()));
        press("OK");
        await(() -> showing(Label.class, l -> "AGILE".equals(l.getText())) != null);
        assertEquals(PricingStrategyMode.AGILE, plan.getPricingStrategyMode());
    }

    /**
     * OK must stay disabled until a strategy is selected; okButton takes the last showing OK
     * button, which is the one in the dialog on top.
     */
    @Test
    void confirmsAStrategyOnlyOnceOneIsSelected() {
        openNewElectricityPlan("Steady Saver");
        press("Change Strategy");
        PagingListView<?> strategies = within(dialog().getContent(), PagingListView.class);
        assertTrue(okButton().isDisabled());
        interact(() -> strategies.getSelectionModel().select(PricingStrategyMode.AGILE.ordinal()));
        assertFalse(okButton().isDisabled());
    }

    /**
     * Add Tier must give PC_02 a second rate, and the two rates' ids must be 0 and 1.
     */
    @Test
    void addsATierToAProfileClass() {
        ElectricityRatePlan plan = openNewElectricityPlan("Tiered Saver");
        press("Add Tier");
        await(() -> rates(plan, ProfileClass.PC_02).size() == 2);
        assertEquals(List.of(0, 1), rates(plan, ProfileClass.PC_02).stream().map(Rate::getId).toList());
    }

    /**
     * Switches the rate type menu, which reads Flat, to its first item containing Time, then adds
     * one block. The first PC_02 rate must become time of use with exactly that block.
     */
    @Test
    void addsATimeOfUseBlock() {
        ElectricityRatePlan plan = openNewElectricityPlan("Peak Saver");
        MenuButton type = showing(MenuButton.class, m -> "Flat".equals(m.getText()));
        interact(() -> type.getItems().stream().filter(i -> i.getText().contains("Time")).findFirst().orElseThrow().fire());
        press("Add Time of Use Block");
        Rate rate = rates(plan, ProfileClass.PC_02).getFirst();
        assertEquals(RatePlanType.TIME_OF_USE, rate.getRatePlanType());
        assertEquals(1, rate.getRateBlocks().size());
    }

    /**
     * Sets 12.5 directly on PC_02's first rate, then duplicates to every offered profile class.
     * PC_00 must receive the same base rate.
     */
    @Test
    void duplicatesTheRatesOfAProfileClass() {
        ElectricityRatePlan plan = openNewElectricityPlan("Copy Saver");
        rates(plan, ProfileClass.PC_02).getFirst().setBaseRate(12.5);
        press("Duplicate Rates");
        CheckListView<?> targets = (CheckListView<?>) dialog().getContent();
        interact(() -> targets.getCheckModel().checkAll());
        press("OK");
        await(() -> Double.valueOf(12.5).equals(rates(plan, ProfileClass.PC_00).getFirst().getBaseRate()));
    }

    /**
     * Checks the first region offered for a new regions plan; the plan must then hold one region
     * whose PC_01 rates exist.
     */
    @Test
    void addsARegionToARegionsRatePlan() {
        ElectricityRegionsRatePlans plan = run(module::createElectricityRegionsRatePlans, named("Regional Starter", this));
        interact(() -> module.showProduct(plan));
        press("Add Regions");
        CheckListView<?> regions = within(dialog().getContent(), CheckListView.class);
        interact(() -> regions.getCheckModel().check(0));
        press("OK");
        await(() -> module.getSelectedElectricityRegionsRatePlansSession().getModelObject().getRegionPlans().size() == 1);
        assertNotNull(module.getSelectedElectricityRegionsRatePlansSession().getModelObject().getRegionPlans().values().iterator().next().getRates().get(ProfileClass.PC_01));
    }

    /**
     * Selects the first region of seeded ERRP-1 and edits the field showing 25.1. The new 26.0
     * must reach the session's model object without a save.
     */
    @Test
    void pricesARegionOfAnElectricityRegionsRatePlan() throws IOException {
        ElectricityRegionsRatePlans plan = electricity().getElectricityRegionsRatePlans("ERRP-1").execute().body();
        interact(() -> module.showProduct(plan));
        RichItemSelectorView<?> regions = showing(RichItemSelectorView.class);
        await(() -> !regions.getItems().isEmpty());
        interact(() -> select(regions));
        press("Expand All");
        PenceNumberTextField baseRate = showing(PenceNumberTextField.class, f -> Double.valueOf(25.1).equals(f.getValue()));
        interact(() -> baseRate.setValue(26.0));
        ElectricityRegionsRatePlans shown = module.getSelectedElectricityRegionsRatePlansSession().getModelObject();
        assertEquals(26.0, shown.getRegionPlans().values().iterator().next().getRates().get(ProfileClass.PC_01).getFirst().getBaseRate());
    }

    /**
     * Same as for electricity, on GRRP-1, where each region holds one gas plan whose base rate
     * shows 6.5. No Expand All is pressed here.
     */
    @Test
    void pricesARegionOfAGasRegionsRatePlan() throws IOException {
        GasRegionsRatePlans plan = context.getInstance(GasProductsService.class).getGasRegionsRatePlans("GRRP-1").execute().body();
        interact(() -> module.showProduct(plan));
        RichItemSelectorView<?> regions = showing(RichItemSelectorView.class);
        await(() -> !regions.getItems().isEmpty());
        interact(() -> select(regions));
        PenceNumberTextField baseRate = showing(PenceNumberTextField.class, f -> Double.valueOf(6.5).equals(f.getValue()));
        interact(() -> baseRate.setValue(7.0));
        GasRegionsRatePlans shown = module.getSelectedGasRegionsRatePlansSession().getModelObject();
        assertEquals(7.0, shown.getRegionPlans().values().iterator().next().getGasRatePlan().getBaseRate());
    }

    /**
     * Opens the RatePlans category without a status filter, then waits for seeded ERP-1's card to
     * show a label reading admin.
     */
    @Test
    void showsWhoCreatedARatePlanOnItsCard() throws IOException {
        ProductTypeSummary electricityPlans = context.getInstance(ProductsService.class).getProductBrowserSummaries().execute().body()
                .getProductCategorySummaries().get("RatePlans").getProductTypeSummaries().getFirst();
        ProductCategoriesView categories = showing(ProductCategoriesView.class);
        interact(() -> categories.getOnShowProductType().accept(electricityPlans, null));
        RatePlanItemView card = node(RatePlanItemView.class, c -> c.getItem() != null && "ERP-1".equals(c.getItem().getId()));
        await(() -> from(card).lookup((Label l) -> "admin".equals(l.getText())).tryQuery().isPresent());
    }

    /**
     * Generic, so the item taken from getItems can go back into setSelectedItem as the same T,
     * which a wildcard-typed view doesn't allow directly. Throws if the view has no items.
     */
    private static <T> void select(RichItemSelectorView<T> regions) {
        regions.setSelectedItem(regions.getItems().getFirst());
    }

    /**
     * Looked up in the context on each call, like the other services in these tests.
     */
    private RatePlansService ratePlans() {
        return context.getInstance(RatePlansService.class);
    }

    /**
     * Serves the electricity regions plans, both the seeded template and the clones.
     */
    private ElectricityProductsService electricity() {
        return context.getInstance(ElectricityProductsService.class);
    }
}
