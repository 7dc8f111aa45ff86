/*
 * Exercises price factors on electricity rate plans whose prices are worked out, and on a regional
 * plan. Most tests call global, which creates a plan through the module's creation form, shows it,
 * keeps its session plan in the plan field, switches its strategy to AGILE and returns the view
 * titled "GLOBAL PRICE FACTORS". Dialog helpers then work on the open dialog's content: a pack
 * list, the price factor pane or a time blocks view, confirmed with OK. Some tests check the
 * result through RatePlansService via stored, some check the plan object held by the session, and
 * some check what is shown on screen.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorType;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactorDomain;
import uk.co.pelmedor.crm.product.management.model.PriceFactorMode;
import uk.co.pelmedor.crm.product.management.model.PriceFactorRequirement;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.desktop.crmshell.fields.PenceNumberTextField;
import uk.co.pelmedor.desktop.crmshell.view.RichItemSelectorView;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.ui.module.product.form.CreateRatePlanFormView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorDialogPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorsView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.TimeBlocksView;
import uk.co.pelmedor.desktop.ui.module.product.views.TimeBlockChooser;

/** Price factors of an electricity rate plan whose prices are worked out (not MANUAL), and of a region. */
class PriceFactorJobsTest extends ProductJobTest {

    /**
     * Set by global; stored reads the plan by this id, so it only works after global has run in
     * the same test.
     */
    private ElectricityRatePlan plan;

    private ElectricityPriceFactorsView global(String name) {
        // Creates the plan through the module's own creation form, filling in only the name and
        // the description.
        ElectricityRatePlan created = run(module::createElectricityRatePlan, () -> fill((CreateRatePlanFormView form) -> {
            form.ratePlanNameProperty().set(name);
            form.ratePlanDescriptionProperty().set("Made by a job test");
        }));
        interact(() -> module.showProduct(created));
        // The session appears only after showProduct has taken effect, so it is awaited before
        // use.
        await(() -> module.getSelectedElectricityRatePlanSession() != null);
        // The session's plan is kept rather than the created object; stored and the tier tests use
        // it.
        plan = module.getSelectedElectricityRatePlanSession().getRatePlan();
        // The global factors view is looked up only after this switch away from the plan's
        // starting strategy.
        agile();
        await(() -> showing(ElectricityPriceFactorsView.class, v -> "GLOBAL PRICE FACTORS".equals(v.getTitle())) != null);
        return showing(ElectricityPriceFactorsView.class, v -> "GLOBAL PRICE FACTORS".equals(v.getTitle()));
    }

    private void agile() {
        press("Change Strategy");
        PagingListView<?> strategies = within(dialog().getContent(), PagingListView.class);
        // Selects by ordinal, so it relies on the list showing the strategies in enum order.
        interact(() -> strategies.getSelectionModel().select(PricingStrategyMode.AGILE.ordinal()));
        press("OK");
    }

    /**
     * Reads the plan back from the service by id and returns its factor names in saved order.
     */
    private List<String> stored() throws IOException {
        return context.getInstance(RatePlansService.class).getElectricityRatePlanById(plan.getId()).execute().body()
                .getPriceFactors().stream().map(PriceFactor::getName).toList();
    }

    /**
     * The dialog content is the pack list; waits until it has loaded, then takes the first pack.
     */
    private void addPack(Runnable opener) {
        interact(opener);
        PagingListView<?> packs = (PagingListView<?>) dialog().getContent();
        await(() -> !packs.getItems().isEmpty());
        interact(() -> packs.getSelectionModel().select(0));
        press("OK");
    }

    /**
     * Fills every field of the price factor pane on the FX thread, presses OK, then waits until
     * the server holds the new factor, so adding a factor is saved without a separate save.
     */
    private void addLevy(ElectricityPriceFactorsView view) {
        interact(() -> view.getOnAddPriceFactor().run());
        ElectricityPriceFactorDialogPane pane = (ElectricityPriceFactorDialogPane) dialog().getContent();
        interact(() -> {
            pane.factorNameProperty().set("Green levy");
            pane.priceFactorTypeProperty().set(ElectricityPriceFactorType.VAT_FOR_INCLUSIVE_PRICE);
            pane.priceFactorDomainProperty().set(PriceFactorDomain.BOTH);
            pane.priceFactorModeProperty().set(PriceFactorMode.OVERRIDE);
            pane.priceFactorRequirementProperty().set(PriceFactorRequirement.STANDARD);
            pane.amountProperty().set(2.0);
        });
        press("OK");
        await(() -> stored().contains("Green levy"));
    }

    @Test
    void addsASinglePriceFactor() throws IOException {
        addLevy(global("Levy Saver"));
        // The new plan has no factors of its own, so the levy is the only one.
        assertEquals(List.of("Green levy"), stored());
    }

    @Test
    void showsTheEffectiveRateOnceSaved() {
        addLevy(global("Effective Saver"));
        press("Expand All");
        // Expand All brings the per-rate fields into the scene so that the base rate field can be
        // found by id.
        PenceNumberTextField baseRate = showing(PenceNumberTextField.class, f -> "baseRateField".equals(f.getId()));
        interact(() -> baseRate.setValue(10.0));
        save(module);
        // Searches every profile class's rates for the one saved with the base rate of 10.0.
        Rate rate = body(context.getInstance(RatePlansService.class).getElectricityRatePlanById(plan.getId())).getRates().values().stream()
                .flatMap(List::stream).filter(r -> Double.valueOf(10.0).equals(r.getBaseRate())).findFirst().orElseThrow();
        // The label must show that saved rate's effective base rate exactly as Double.toString
        // writes it.
        await(() -> showing(Label.class, l -> "effectiveBaseRateLabel".equals(l.getId()) && Double.toString(rate.getEffectiveBaseRate()).equals(l.getText())) != null);
    }

    @Test
    void addsAPriceFactorPack() throws IOException {
        ElectricityPriceFactorsView view = global("Pack Saver");
        addPack(() -> view.getOnAddPriceFactorPack().run());
        // The first pack in the list adds exactly these two factors, in this order.
        await(() -> stored().equals(List.of("DUoS", "TNUoS")));
    }

    @Test
    void editsAPriceFactor() {
        ElectricityPriceFactorsView view = global("Edit Saver");
        addLevy(view);
        // The levy is the first factor of the session's plan object, which the edit below changes
        // directly.
        ElectricityPriceFactor levy = module.getSelectedElectricityRatePlanSession().getRatePlan().getPriceFactors().getFirst();
        interact(() -> view.getOnEditPriceFactor().accept(view, levy));
        ElectricityPriceFactorDialogPane pane = (ElectricityPriceFactorDialogPane) dialog().getContent();
        interact(() -> pane.amountProperty().set(3.5));
        press("OK");
        // Checked at once, without waiting, on the same object: OK moves the amount from 2.0 to
        // 3.5.
        assertEquals(3.5, levy.getFactorValue());
    }

    @Test
    void deletesAPriceFactor() {
        ElectricityPriceFactorsView view = global("Delete Saver");
        addLevy(view);
        ElectricityPriceFactor levy = module.getSelectedElectricityRatePlanSession().getRatePlan().getPriceFactors().getFirst();
        interact(() -> view.getOnRemovePriceFactor().accept(view, levy));
        press("Yes");
        // Deletion is checked on the session's plan, not on the server.
        await(() -> module.getSelectedElectricityRatePlanSession().getRatePlan().getPriceFactors().isEmpty());
    }

    @Test
    void clearsThePriceFactors() {
        ElectricityPriceFactorsView view = global("Clear Saver");
        addLevy(view);
        interact(() -> view.getOnClearPriceFactors().run());
        press("Yes");
        // Clearing is checked on the server.
        await(() -> stored().isEmpty());
    }

    @Test
    void copiesThePriceFactorsOfATier() {
        global("Copy Factors Saver");
        ElectricityPriceFactor levy = new ElectricityPriceFactor();
        levy.setName("Tier levy");
        // The levy is put straight into the model on the first PC_02 rate, without the UI, before
        // the rate views are expanded.
        plan.getRates().get(ProfileClass.PC_02).getFirst().getPriceFactors().add(levy);
        press("Expand All");
        // A view counts as a tier's view when it has a copy handler set.
        await(() -> showing(ElectricityPriceFactorsView.class, v -> v.getOnCopyPriceFactors() != null) != null);
        ElectricityPriceFactorsView tier = showing(ElectricityPriceFactorsView.class, v -> v.getOnCopyPriceFactors() != null);
        interact(() -> tier.getOnCopyPriceFactors().run());
        // The dialog's combo boxes are taken in scene order: the test uses the first for the
        // target profile class and the last for the target tier.
        List<ComboBox<?>> targets = from(dialog().getContent()).lookup((java.util.function.Predicate<javafx.scene.Node>) ComboBox.class::isInstance).queryAllAs(ComboBox.class).stream().<ComboBox<?>>map(c -> c).toList();
        interact(() -> targets.getFirst().getSelectionModel().select(ProfileClass.PC_00.ordinal()));
        interact(() -> targets.getLast().getSelectionModel().select(0));
        press("OK");
        // The copied levy must be the only factor on the first PC_00 rate.
        assertEquals(List.of("Tier levy"), plan.getRates().get(ProfileClass.PC_00).getFirst().getPriceFactors().stream().map(PriceFactor::getName).toList());
    }

    @Test
    void addsAPriceFactorPackToARegion() throws IOException {
        ElectricityProductsService electricity = context.getInstance(ElectricityProductsService.class);
        // Loads the regional plan straight from the service so that the module can show it.
        ElectricityRegionsRatePlans regional = electricity.getElectricityRegionsRatePlans("ERRP-1").execute().body();
        interact(() -> module.showProduct(regional));
        RichItemSelectorView<?> regions = showing(RichItemSelectorView.class);
        await(() -> !regions.getItems().isEmpty());
        // The item type is hidden behind a wildcard, so select captures it as T to pass an item
        // back to the same view.
        interact(() -> select(regions));
        agile();
        // The region's factors view is whichever one is not titled as the global view.
        await(() -> showing(ElectricityPriceFactorsView.class, v -> !"GLOBAL PRICE FACTORS".equals(v.getTitle())) != null);
        ElectricityPriceFactorsView region = showing(ElectricityPriceFactorsView.class, v -> !"GLOBAL PRICE FACTORS".equals(v.getTitle()));
        addPack(() -> region.getOnAddPriceFactorPack().run());
        // Polls the server until the first region plan's regional factors include the pack's
        // "DUoS".
        await(() -> electricity.getElectricityRegionsRatePlans("ERRP-1").execute().body().getRegionPlans().values().iterator().next()
                .getRegionalPriceFactors().stream().map(PriceFactor::getName).toList().contains("DUoS"));
    }

    /**
     * Captures the wildcard type so that the view's own first item can be passed to
     * setSelectedItem.
     */
    private static <T> void select(RichItemSelectorView<T> regions) {
        regions.setSelectedItem(regions.getItems().getFirst());
    }

    @Test
    void confirmsAPriceFactorPackOnlyOnceOneIsSelected() {
        ElectricityPriceFactorsView view = global("Pack Choice Saver");
        interact(() -> view.getOnAddPriceFactorPack().run());
        PagingListView<?> packs = (PagingListView<?>) dialog().getContent();
        await(() -> !packs.getItems().isEmpty());
        // OK stays disabled while the loaded pack list has nothing selected.
        assertTrue(okButton().isDisabled());
        interact(() -> packs.getSelectionModel().select(0));
        assertFalse(okButton().isDisabled());
    }

    @Test
    void showsTheTimeBlocksOfANewList() {
        ElectricityPriceFactorsView view = global("Time Block Saver");
        interact(() -> view.getOnAddPriceFactor().run());
        ElectricityPriceFactorDialogPane pane = (ElectricityPriceFactorDialogPane) dialog().getContent();
        // Opens the time block editor from the pane; the dialog content is replaced by a
        // TimeBlocksView, and the result callback does nothing here.
        interact(() -> pane.editTimeBlocks(List.of(new TimeBlock(LocalTime.of(7, 0), LocalTime.of(9, 0))), blocks -> { }));
        await(() -> dialog().getContent() instanceof TimeBlocksView);
        TimeBlocksView blocks = (TimeBlocksView) dialog().getContent();
        interact(() -> blocks.setBlocks(FXCollections.observableArrayList(
                new TimeBlock(LocalTime.of(16, 0), LocalTime.of(19, 0)), new TimeBlock(LocalTime.of(18, 0), LocalTime.of(20, 0)))));
        // Two blocks give four choosers, two for each block.
        assertEquals(4, from(blocks).lookup((Node n) -> n instanceof TimeBlockChooser).queryAll().size());
        // With the overlapping blocks shown, OK stays disabled.
        assertTrue(okButton().isDisabled());
    }

    @Test
    void showsThePriceFactorsOfTheSelectedTier() {
        ElectricityRatePlan created = run(module::createElectricityRatePlan, () -> fill((CreateRatePlanFormView form) -> {
            form.ratePlanNameProperty().set("Tier Factors Saver");
            form.ratePlanDescriptionProperty().set("Made by a job test");
        }));
        // Here the strategy is set on the object directly, and the tiers are built in the model
        // before the plan is shown, so no dialog is used.
        created.setPricingStrategyMode(PricingStrategyMode.AGILE);
        ElectricityPriceFactor levy = new ElectricityPriceFactor();
        levy.setName("Default tier levy");
        // The UNIT_RATE domain is what should place this levy in the unit-rates factors view.
        levy.setPriceFactorDomain(PriceFactorDomain.UNIT_RATE);
        Rate defaultTier = new Rate();
        defaultTier.getPriceFactors().add(levy);
        Rate secondTier = new Rate();
        // Only the second tier is given an id; the first is left as the default tier.
        secondTier.setId(1);
        created.getRates().put(ProfileClass.PC_01, new ArrayList<>(List.of(defaultTier, secondTier)));

        interact(() -> module.showProduct(created));
        await(() -> module.getSelectedElectricityRatePlanSession() != null);
        press("Expand All");
        // Waits until some unit-rates factors view lists the default tier's levy.
        await(() -> lookup((ElectricityPriceFactorsView v) -> "unitRatesPriceFactorsView".equals(v.getId())).queryAllAs(ElectricityPriceFactorsView.class)
                .stream().anyMatch(v -> v.getPriceFactors().stream().anyMatch(f -> "Default tier levy".equals(f.getName()))));
    }
}
