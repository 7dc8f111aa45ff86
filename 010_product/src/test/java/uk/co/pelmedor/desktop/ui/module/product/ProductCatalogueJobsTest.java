/*
 * Drives the product management module the way a user would, through the helpers of
 * ProductJobTest, and checks each result both on screen and through ProductsService.
 * ProductsService calls are run synchronously with execute(), so a test can read the stored state
 * as soon as a screen action has finished. Most tests create their own device with newDevice so
 * they don't depend on each other's data; one test reads the seeded subscription SUB-1. Creation
 * goes through run: it starts a module job with a callback, fills and submits the dialog that job
 * opens, then waits for the callback's value. Lists and saves update later than the call that
 * starts them, so tests poll with await instead of reading the result straight away.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.FilterView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.ProductTypeSummary;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.ui.module.product.browse.DevicesListView;
import uk.co.pelmedor.desktop.ui.module.product.browse.ProductCategoriesView;
import uk.co.pelmedor.desktop.ui.module.product.form.CreateProductFormView;
import uk.co.pelmedor.desktop.ui.module.product.form.CreateTariffFormView;
import uk.co.pelmedor.desktop.ui.module.product.form.EditBillingDetails;
import uk.co.pelmedor.desktop.ui.module.product.util.MultiProductStatus;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductStatusButton;

/** Products: create a device and a subscription, refuse a nameless tariff, browse by status and creation date, open, rename, change status, delete, billing details. */
class ProductCatalogueJobsTest extends ProductJobTest {

    /**
     * Looked up in the context on each call; tests use it to read or change server data directly,
     * apart from the screens.
     */
    private ProductsService products() {
        return context.getInstance(ProductsService.class);
    }

    /**
     * Takes the first product type the server lists for the category, so getFirst throws when that
     * list is empty.
     */
    private ProductType type(String category) throws IOException {
        return products().getProductTypesForCategoryByCategoryName(category).execute().body().getFirst();
    }

    /**
     * Fills the fields that the create forms share. Sales start is today, sales end one year later
     * and expiry two years later, so the three dates follow one another; only the name is compared
     * later.
     */
    private void describe(String name, CreateProductFormView form) {
        form.productNameProperty().set(name);
        form.productDescriptionProperty().set("Made by a job test");
        form.salesStartDateProperty().set(LocalDate.now());
        form.salesEndDateProperty().set(LocalDate.now().plusYears(1));
        form.productExpirationDateProperty().set(LocalDate.now().plusYears(2));
    }

    /**
     * Runs the create job under the first Devices type and submits the wizard with describe's
     * values. Because run waits for the callback, the device returned already exists on the
     * server.
     */
    private Device newDevice(String name) throws IOException {
        ProductType thermostat = type("Devices");
        return run(done -> module.createDevice(thermostat, done), () -> fill((CreateProductFormView form) -> describe(name, form)));
    }

    /**
     * Reads the new device back from the server to show that the entered name was stored and that
     * a device starts in NEW status.
     */
    @Test
    void createsADevice() throws IOException {
        Device device = newDevice("Heat Pump Monitor");
        Device stored = products().getDevice(device.getId()).execute().body();
        assertEquals("Heat Pump Monitor", stored.getName());
        assertEquals(ProductStatus.NEW, stored.getProductStatus());
    }

    /**
     * Same flow as for devices, under the first Subscriptions type, checked by name on the server.
     */
    @Test
    void createsASubscription() throws IOException {
        ProductType boilerCover = type("Subscriptions");
        Subscription subscription = run(done -> module.createSubscription(boilerCover, done),
                () -> fill((CreateProductFormView form) -> describe("Boiler Cover Plus", form)));
        assertEquals("Boiler Cover Plus", products().getSubscription(subscription.getId()).execute().body().getName());
    }

    /**
     * Opens seeded SUB-1 and clicks its first empty discount slot once; the dialog that opens must
     * offer a descriptor labelled Loyalty discount.
     */
    @Test
    void offersTheDiscountsOfSubscriptions() throws IOException {
        Subscription subscription = products().getSubscription("SUB-1").execute().body();
        interact(() -> module.loadSubscription(subscription));
        DiscountsContainer.DiscountItemField slot = node(DiscountsContainer.DiscountItemField.class, f -> !f.isFilled());
        click(slot, 1);
        await(() -> dialog().getContent() instanceof DiscountsContainer.DiscounterFormView);
        DiscountsContainer.DiscounterFormView form = (DiscountsContainer.DiscounterFormView) dialog().getContent();
        assertTrue(form.getDescriptors().stream().anyMatch(d -> "Loyalty discount".equals(d.getLabel())));
    }

    /**
     * A tariff with an empty name must not get past the first step. The wizard stays at index 0,
     * this dialog is the only one open, and the callback never receives a tariff.
     */
    @Test
    void refusesATariffWithAnEmptyName() {
        AtomicReference<ElectricityTariff> created = new AtomicReference<>();
        interact(() -> module.createElectricityTariff(created::set));
        CreateTariffFormView form = (CreateTariffFormView) dialog().getContent();
        interact(() -> describeTariff("", form));
        // The wizard's forward button may read NEXT or SUBMIT, depending on how many steps it
        // shows, so either label is accepted.
        Button next = showing(Button.class, b -> List.of("NEXT", "SUBMIT").contains(b.getText()));
        interact(next::fire);
        assertEquals(0, form.getWizard().getCurrentStepIndex());
        assertEquals(List.of(dialog()), shell.getDialogPane().getDialogs());
        assertNull(created.get());
    }

    /**
     * Like describe, plus the values only tariffs have: an exit fee of 30, and MONTHLY as the
     * single frequency, since setAll replaces any already chosen.
     */
    private void describeTariff(String name, CreateTariffFormView form) {
        form.productNameProperty().set(name);
        form.productDescriptionProperty().set("Made by a job test");
        form.salesStartDateProperty().set(LocalDate.now());
        form.salesEndDateProperty().set(LocalDate.now().plusYears(1));
        form.productExpirationDateProperty().set(LocalDate.now().plusYears(2));
        form.exitFeesProperty().set(30d);
        form.getFrequencyList().setAll(Value.create().withId("MONTHLY"));
    }

    /**
     * The new device is NEW, yet it must appear when Devices is opened with the PENDING_APPROVAL
     * filter. Every listed device must be NEW or PENDING_APPROVAL.
     */
    @Test
    void browsesDevicesByStatus() throws IOException {
        Device device = newDevice("Pending Thermostat");
        ProductTypeSummary devices = products().getProductBrowserSummaries().execute().body().getProductCategorySummaries()
                .get("Devices").getProductTypeSummaries().getFirst();
        ProductCategoriesView categories = showing(ProductCategoriesView.class);

        // Calls the categories view's show-product-type handler directly with the Devices summary
        // and the status.
        interact(() -> categories.getOnShowProductType().accept(devices, MultiProductStatus.PENDING_APPROVAL));
        ListView<?> list = within(showing(DevicesListView.class), ListView.class);
        await(() -> list.getItems().contains(device));
        assertTrue(list.getItems().stream().allMatch(d -> List.of(ProductStatus.NEW, ProductStatus.PENDING_APPROVAL).contains(((Device) d).getProductStatus())));
    }

    /**
     * Two devices are created. One gets a creation time late on the previous day, and the Today
     * filter must drop it while keeping the other.
     */
    @Test
    void showsOnlyTheDevicesCreatedToday() throws IOException {
        Device device = newDevice("Fresh Monitor");
        // a device created yesterday at 23:00 here
        JsonObject fields = SeedData.GSON.toJsonTree(newDevice("Late Monitor")).getAsJsonObject();
        // 23:00 in the system zone on yesterday's date tests the calendar day, not a 24-hour
        // window. On a run at 01:00 that instant is only two hours old, yet it must still be
        // filtered out.
        fields.addProperty("createdDate", LocalDate.now().minusDays(1).atTime(23, 0).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
        // The server's answer to updateDevice is kept, because that is the object the list is
        // expected to contain.
        Device yesterday = products().updateDevice(SeedData.GSON.fromJson(fields, Device.class)).execute().body();
        DevicesListView view = devicesList();
        @SuppressWarnings("unchecked") ListView<Device> list = within(view, ListView.class);
        // Both devices must be listed before filtering, so the later absence of the older one can
        // only come from the filter.
        await(() -> list.getItems().contains(device) && list.getItems().contains(yesterday));

        @SuppressWarnings("unchecked") FilterView<Device> filters = within(view, FilterView.class);
        // Searches the Created group for its Today filter; orElseThrow fails the test if the list
        // view offers no such filter.
        FilterView.Filter<Device> today = filters.getFilterGroups().stream().filter(g -> "Created".equals(g.getName()))
                .flatMap(g -> g.getFilters().stream()).filter(f -> "Today".equals(f.getName())).findFirst().orElseThrow();
        // Adding the filter to the FilterView's active filters applies it to the list.
        interact(() -> filters.getFilters().add(today));
        await(() -> list.getItems().contains(device) && !list.getItems().contains(yesterday));
    }

    /** The list of all devices, as the product categories open it. */
    private DevicesListView devicesList() throws IOException {
        ProductTypeSummary devices = products().getProductBrowserSummaries().execute().body().getProductCategorySummaries()
                .get("Devices").getProductTypeSummaries().getFirst();
        ProductCategoriesView categories = showing(ProductCategoriesView.class);
        // A null status opens the list without a status filter, unlike browsesDevicesByStatus.
        interact(() -> categories.getOnShowProductType().accept(devices, null));
        return showing(DevicesListView.class);
    }

    /**
     * Opens the device page, renames it through the header's edit dialog, sets it ACTIVE and
     * saves, then reads the stored device back.
     */
    @Test
    void opensRenamesChangesStatusAndSavesADeviceInOneTab() throws IOException {
        Device device = newDevice("Smart Plug");
        interact(() -> module.loadDevice(device));
        // The second load of the same device must reuse the open session, so only one session
        // exists afterwards.
        interact(() -> module.loadDevice(device));
        await(() -> module.getSelectedDeviceSession() != null);
        assertEquals(1, module.getSessions().size());

        // Waits until the header shows this device's name, so the edit handler acts on this page
        // and not on an earlier one.
        await(() -> showing(EntityOverviewHeader.class, h -> "Smart Plug".equals(h.getEntityName())) != null);
        EntityOverviewHeader header = showing(EntityOverviewHeader.class);
        interact(() -> header.getOnEdit().run());
        enter("Smart Plug Pro");
        ProductStatusButton status = showing(ProductStatusButton.class);
        interact(() -> status.setStatus(ProductStatus.ACTIVE));
        interact(() -> module.getSelectedDeviceSession().save());
        // isDirty turning false marks the end of the save, so the server is queried only after
        // that.
        await(() -> !module.getSelectedDeviceSession().isDirty());

        Device stored = products().getDevice(device.getId()).execute().body();
        assertEquals("Smart Plug Pro", stored.getName());
        assertEquals(ProductStatus.ACTIVE, stored.getProductStatus());
    }

    /**
     * The currency chosen in the billing details form must be written to the Device object passed
     * in; no server read is made.
     */
    @Test
    void editsTheBillingDetailsOfANewDevice() throws IOException {
        Device device = newDevice("Energy Display");
        interact(() -> module.editBillingDetails(device, () -> { }));
        fill((EditBillingDetails form) -> form.setCurrency("EURO"));
        assertEquals("EURO", device.getCurrencyCode());
    }

    /**
     * Deletes through the list's menu and its Yes prompt; success is the server answering 404 for
     * the device's id.
     */
    @Test
    void deletesADeviceFromTheList() throws IOException {
        Device device = newDevice("Old Hub");
        DevicesListView view = devicesList();
        @SuppressWarnings("unchecked") ListView<Device> list = within(view, ListView.class);
        await(() -> list.getItems().contains(device));

        interact(() -> list.getSelectionModel().select(device));
        interact(() -> within(view, MenuButton.class)
                .getItems().stream().filter(i -> "Delete".equals(i.getText())).findFirst().orElseThrow().fire());
        press("Yes");
        // Polled because the delete ends later. code() reads the response status, so a missing
        // device yields 404 and not a thrown error.
        await(() -> products().getDevice(device.getId()).execute().code() == 404);
    }

    /**
     * Clearing the second date in the device's property view must clear the session's sales end
     * date and mark the session dirty, without a save.
     */
    @Test
    void clearsTheSalesEndOfADevice() throws IOException {
        Device device = newDevice("Open Ended Monitor");
        interact(() -> module.loadDevice(device));
        // The view is picked by having exactly two items, and its second item is the one expected
        // to hold the sales end date.
        await(() -> module.getSelectedDeviceSession() != null && showing(PropertyView.class, v -> v.getItems().size() == 2) != null);
        PropertyView dates = showing(PropertyView.class, v -> v.getItems().size() == 2);
        interact(() -> dates.getItems().get(1).setValue(null));
        assertNull(module.getSelectedDeviceSession().getModelObject().getSalesEndDate());
        assertTrue(module.getSelectedDeviceSession().isDirty());
    }

    /**
     * describe sets every date, then sales end and expiry are cleared before submitting; the
     * stored device must keep both null.
     */
    @Test
    void createsADeviceWithoutSalesEndAndExpiryDates() throws IOException {
        ProductType thermostat = type("Devices");
        Device device = run(done -> module.createDevice(thermostat, done), () -> fill((CreateProductFormView form) -> {
            describe("Open Ended Thermostat", form);
            form.salesEndDateProperty().set(null);
            form.productExpirationDateProperty().set(null);
        }));
        Device stored = products().getDevice(device.getId()).execute().body();
        assertEquals("Open Ended Thermostat", stored.getName());
        assertNull(stored.getSalesEndDate());
        assertNull(stored.getExpiryDate());
    }
}
