/*
 * These tests drive the DCC module's organisation certificates: the list and its filters, creating
 * certificates, a certificate's page with signing requests and repository fetches, the two
 * revocation lists, and ad-hoc and batch certificate requests. Lookups start from `shell` through
 * `find` and `from(shell)`, so windows left open by earlier tests are not searched. Dialogs are
 * found by title in the shell's dialog pane. Results are checked against `KeyServices` through
 * `stored`, which reads every organisational certificate and picks one by name.
 */
package uk.co.pelmedor.desktop.ui.module.dcc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextInputControl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.pelmedor.crm.key.management.service.client.KeyServices;
import uk.co.pelmedor.crm.market.model.SecPartyRole;
import uk.co.pelmedor.crm.security.framework.model.CertificateDataLite;
import uk.co.pelmedor.crm.security.framework.model.CertificateStatus;
import uk.co.pelmedor.crm.security.framework.model.InfrastructureType;
import uk.co.pelmedor.crm.security.framework.model.KeyUsageType;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.EntityTitlePane;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;

class DCCJobsTest extends ProgramTest {

    /**
     * The name of a certificate in the seeded data. The list, filter and detail tests assume it is
     * present.
     */
    private static final String SEED_CERTIFICATE = "Supplier digital signing";

    private AdvancedItemPagingListView<CertificateDataLite> openCertificates() {
        openModule(DCCModule.class);
        // The test waits for a non-empty list so that callers can read names or double-click
        // entries at once.
        AdvancedItemPagingListView<CertificateDataLite> list = find(AdvancedItemPagingListView.class);
        await(() -> !list.getItems().isEmpty());
        return list;
    }

    /** The first node of the type in the program's window (earlier tests' windows stay open). */
    private <T extends Node> T find(Class<? super T> type) {
        // The cast selects the `Predicate` form of `lookup` for the method reference. `query` then
        // returns the first match.
        return from(shell).lookup((Predicate<Node>) type::isInstance).query();
    }

    private List<String> names(AdvancedItemPagingListView<CertificateDataLite> list) {
        return list.getItems().stream().map(CertificateDataLite::getName).toList();
    }

    private void action(String text) {
        MenuButton menu = from(shell).lookup(".action-menu-button").query();
        // The menu item is matched on its exact text and fired. `orElseThrow` fails the test if
        // the menu has no such item.
        interact(() -> menu.getItems().stream().filter(item -> text.equals(item.getText())).findFirst().orElseThrow().fire());
    }

    private DialogPane.Dialog<?> dialog(String title) {
        // The dialog list is read through `waitForAsyncFx` on the FX thread, waiting up to 5000 ms
        // per read. `await` repeats the read until a dialog with this title exists, and the read
        // is run once more to return it.
        Callable<Optional<DialogPane.Dialog<?>>> shown = () -> shell.getDialogPane().getDialogs().stream().filter(d -> title.equals(d.getTitle())).findFirst();
        await(() -> WaitForAsyncUtils.waitForAsyncFx(5000, shown).isPresent());
        return WaitForAsyncUtils.waitForAsyncFx(5000, shown).orElseThrow();
    }

    private void press(String title, ButtonType button) {
        DialogPane.Dialog<?> dialog = dialog(title);
        // This looks up the dialog's button for the given type and fires it on the FX thread.
        interact(() -> dialog.getButton(button).fire());
    }

    /** The text that the dialog with this title shows. */
    private String text(String title) {
        // The texts of all labels and text inputs in the dialog's content are joined with newlines
        // in lookup order. Tests then check this text with `contains`.
        return from(dialog(title).getContent()).lookup((Predicate<Node>) node -> node instanceof Labeled || node instanceof TextInputControl).queryAll().stream()
                .map(node -> node instanceof Labeled labeled ? labeled.getText() : ((TextInputControl) node).getText()).collect(Collectors.joining("\n"));
    }

    private CertificateDataLite stored(String name) throws IOException {
        return context.getInstance(KeyServices.class).getAllOrganisationalCertificates().execute().body().stream()
                .filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
    }

    /**
     * A filter text that matches nothing empties the list, and "digital" leaves only the seed
     * certificate. Picking DCCKI under Infrastructure then empties the list again.
     */
    @Test
    void browsesSearchesAndFiltersTheCertificates() {
        AdvancedItemPagingListView<CertificateDataLite> list = openCertificates();
        assertTrue(names(list).contains(SEED_CERTIFICATE));

        ShellFilterView<?> filterView = find(ShellFilterView.class);
        interact(() -> filterView.setFilterText("nothing like it"));
        assertTrue(list.getItems().isEmpty());
        interact(() -> filterView.setFilterText("digital"));
        assertEquals(List.of(SEED_CERTIFICATE), names(list));

        clickOn(from(shell).lookup("Infrastructure").<Node>query()).clickOn("DCCKI");
        assertTrue(list.getItems().isEmpty());
    }

    private void createCertificate(String name, SecPartyRole role) {
        // The dialog is awaited first, so that the field lookups below find its controls.
        action("Create Organisation Certificate");
        dialog("New Organisation Certificate");
        ComboBox<SecPartyRole> roleBox = from(shell).lookup("#secPartyRoleBox").queryComboBox();
        ComboBox<String> euiIdBox = from(shell).lookup("#euiIdBox").queryComboBox();
        interact(() -> {
            from(shell).lookup("#nameField").queryTextInputControl().setText(name);
            from(shell).lookup("#infrastructureTypeBox").<InfrastructureType>queryComboBox().setValue(InfrastructureType.SMKI);
            from(shell).lookup("#keyUsageTypeListView").<ListView<KeyUsageType>>query().getSelectionModel().select(KeyUsageType.keyAgreement);
            roleBox.setValue(role);
        });
        // The EUI id box becomes enabled only after a role is chosen. The first of its offered ids
        // is then taken.
        await(() -> !euiIdBox.isDisabled());
        interact(() -> euiIdBox.setValue(euiIdBox.getItems().getFirst()));
        press("New Organisation Certificate", ButtonType.OK);
    }

    @Test
    void createsTwoCertificatesWithTheEuiIdsOfTheirPartyRoles() throws IOException {
        AdvancedItemPagingListView<CertificateDataLite> list = openCertificates();

        createCertificate("Supplier key agreement", SecPartyRole.IMPORT_ELECTRICITY_SUPPLIER);
        createCertificate("Other user key agreement", SecPartyRole.OTHER);

        await(() -> names(list).containsAll(List.of("Supplier key agreement", "Other user key agreement")));
        assertEquals("00-DB-12-34-56-78-90-A1", stored("Supplier key agreement").getSecPartyEuiRef());
        assertEquals("00-DB-12-34-56-78-90-B2", stored("Other user key agreement").getSecPartyEuiRef());
    }

    private EntityTitlePane openSeedCertificate() {
        openCertificates();
        return openCertificate(SEED_CERTIFICATE);
    }

    // as a double click on the certificate in the list does
    private EntityTitlePane openCertificate(String name) {
        // Both the text lookup and the double click go through `shell`, so only the current
        // window's list is used.
        await(() -> from(shell).lookup(name).tryQuery().isPresent()); // a lookup while the list still changes can fail
        doubleClickOn(from(shell).lookup(name).<Node>query());
        await(() -> from(shell).lookup((Predicate<Node>) EntityTitlePane.class::isInstance).tryQuery().isPresent());
        return find(EntityTitlePane.class);
    }

    @Test
    void opensTheDetailsOfACertificate() {
        // The seed certificate's page must show the organisation certificate title and the
        // infrastructure's full name as its subtitle.
        EntityTitlePane title = openSeedCertificate();
        assertEquals("Organisation Certificate", title.getTitle());
        assertEquals("Smart Metering Key Infrastructure", title.getSubTitle());
    }

    @Test
    void opensACreatedCertificateRequestsItsSigningAndFetchesItFromTheRepository() throws IOException {
        AdvancedItemPagingListView<CertificateDataLite> list = openCertificates();
        createCertificate("Supplier key agreement", SecPartyRole.IMPORT_ELECTRICITY_SUPPLIER);
        await(() -> names(list).contains("Supplier key agreement"));

        openCertificate("Supplier key agreement");
        AdvancedItemPagingListView<?> requests = from(shell).lookup("#requestsListView").query();
        clickOn(from(shell).lookup("Create Signing Request").<Node>query());
        press("Create Signing Request", ButtonType.YES);
        await(() -> requests.getItems().size() == 1);

        clickOn(from(shell).lookup("Fetch from DCC Repository").<Node>query());
        String serial = context.getInstance(KeyServices.class).getOrganisationalCertificate(stored("Supplier key agreement").getId()).execute().body().getSerialNumber();
        // The dialog title ends with a space, and `dialog` matches titles exactly, so the space is
        // required.
        assertTrue(text("DCC Repository Certificate ").contains("Serial:" + serial));
        press("DCC Repository Certificate ", ButtonType.YES);
        dialog("Refresh Certificate");
        assertEquals(CertificateStatus.SIGNED, stored("Supplier key agreement").getStatus());
    }

    @Test
    void followsRefreshOnACertificatePageRestoredAfterSigningInAgain() throws IOException {
        openSeedCertificate();
        DCCModule module = context.getInstance(DCCModule.class);
        CertificateSession closed = module.getSelectedCertificateSession();

        signOutAndIn();
        await(() -> module.getSelectedCertificateSession() != closed);
        // a signing request made elsewhere, which Refresh brings in
        context.getInstance(KeyServices.class).createCertificateSigningRequest(stored(SEED_CERTIFICATE).getId()).execute();
        // `showing` picks the refresh button of the page on screen.
        press(from(shell).lookup(".refresh-button").match(this::showing).<Node>query());

        AdvancedItemPagingListView<?> requests = from(shell).lookup("#requestsListView").query();
        await(() -> requests.getItems().size() == 1);
    }

    // the repository's revoked certificates and the issuing authority among them, and one in use
    private static final List<String> REVOKED_CERTIFICATES = List.of("2b7e1516", "28aed2a6");
    private static final String REVOKED_AUTHORITY = "0a1b2c3d";
    private static final String IN_USE = "5f3a91c2";

    @Test
    void downloadsTheCertificateRevocationList() {
        openCertificates();
        action("Download Certificate Revocation List");
        String shown = text("Certificate Revocation List");
        // The certificate list must include both revoked certificates but neither the authority
        // nor the certificate in use.
        assertTrue(REVOKED_CERTIFICATES.stream().allMatch(shown::contains));
        assertFalse(shown.contains(REVOKED_AUTHORITY) || shown.contains(IN_USE));
    }

    @Test
    void downloadsTheAuthorityRevocationList() {
        openCertificates();
        action("Download Authority Revocation List");
        String shown = text("Authority Revocation List");
        assertTrue(shown.contains(REVOKED_AUTHORITY));
        // The authority list must include only the authority, with neither revoked certificate nor
        // the certificate in use.
        assertFalse(REVOKED_CERTIFICATES.stream().anyMatch(shown::contains) || shown.contains(IN_USE));
    }

    /**
     * Picks the file in the native file dialog that the certificates page's action opens.
     */
    private void chooseFile(String action, Path file) {
        // The certificates page is opened first so that the action menu exists. The `ProgramTest`
        // overload then fires the named menu item and answers the native dialog with `file`.
        openCertificates();
        MenuButton menu = from(shell).lookup(".action-menu-button").query();
        chooseFile(() -> menu.getItems().stream().filter(item -> action.equals(item.getText())).findFirst().orElseThrow().fire(), file);
    }

    /**
     * JUnit gives each test a fresh temporary folder for its request files.
     */
    @TempDir
    Path folder;

    @Test
    void sendsAnAdHocCertificateRequest() throws IOException {
        // The file holds one request between the PEM begin and end lines. Confirming it must
        // produce a result dialog that shows "Status: Received".
        chooseFile("AdHoc Certificate Request", Files.writeString(folder.resolve("device.csr"),
                "-----BEGIN CERTIFICATE REQUEST-----\nMIHHMG8CAQAwDTELMAkGA1UECwwCMDgw\n-----END CERTIFICATE REQUEST-----\n"));
        press("AdHoc Certificate Request", ButtonType.YES);
        assertTrue(text("AdHoc Result").contains("Status: Received"));
    }

    @Test
    void refusesAnEmptyAdHocCertificateRequest() throws IOException {
        // A zero-byte file is sent as the request. The result dialog must report it as empty
        // instead of accepting it.
        chooseFile("AdHoc Certificate Request", Files.createFile(folder.resolve("empty.csr")));
        press("AdHoc Certificate Request", ButtonType.YES);
        assertTrue(text("AdHoc Result").contains("Message: The certificate signing request is empty"));
    }

    @Test
    void sendsABatchCertificateRequest() throws IOException {
        // The batch file holds the encoded body alone, without PEM lines. The result must report
        // one request received.
        chooseFile("Batch Certificate Request", Files.writeString(folder.resolve("meter.csr"), "MIHHMG8CAQAwDTELMAkGA1UECwwCMDgw"));
        press("Batch Certificate Request", ButtonType.YES);
        assertTrue(text("Batch Result").contains("Batch Status: Received 1 requests"));
    }
}
