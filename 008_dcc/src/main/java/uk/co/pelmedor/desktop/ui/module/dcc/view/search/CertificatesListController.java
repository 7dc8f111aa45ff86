/*
 * Drives a screen that lists organisational certificates and offers actions on them from an action
 * menu. On initialisation it sets up a filter view over one shared observable list and passes the
 * filtered result to a paging list view. It then fills that list through the key services, and a
 * newly created certificate is appended to the same list. The menu actions send single or batched
 * CSR files to the SMKI services after a confirmation dialog, show downloaded revocation lists in
 * a text dialog, or open an input form. A nested item view draws each certificate as a card and
 * opens the full certificate on request.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.search;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.ResizableTextArea;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.common.security.CertificateUtils;
import uk.co.pelmedor.crm.dcc.services.client.DCCInterfaceServices;
import uk.co.pelmedor.crm.dcc.services.client.DCCWebServices;
import uk.co.pelmedor.crm.dcc.services.client.SMKIAdhocServices;
import uk.co.pelmedor.crm.dcc.services.client.SMKIBatchServices;
import uk.co.pelmedor.crm.dcc.services.client.SMKIServices;
import uk.co.pelmedor.crm.dcc.smki.api.adhoc.services.DeviceCertificateSigningRequest;
import uk.co.pelmedor.crm.dcc.smki.api.batch.services.DeviceCSR;
import uk.co.pelmedor.crm.dcc.smki.api.batch.services.SubmitCSRBatch;
import uk.co.pelmedor.crm.key.management.service.client.KeyServices;
import uk.co.pelmedor.crm.market.model.SecPartyRole;
import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.crm.security.framework.model.CertificateDataLite;
import uk.co.pelmedor.crm.security.framework.model.CertificateStatus;
import uk.co.pelmedor.crm.security.framework.model.CertificateType;
import uk.co.pelmedor.crm.security.framework.model.InfrastructureType;
import uk.co.pelmedor.crm.security.framework.model.KeyUsageType;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.dcc.DCCModule;
import uk.co.pelmedor.desktop.ui.module.dcc.util.CertificateRoleUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.CertificateStatusUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.CertificateTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.InfrastructureTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.KeyUsageTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.SecPartyRoleUtil;

/**
 * The class is a singleton, so one instance and one certificate list back the screen, and
 * refresh() reloads that same list.
 */
@Singleton
public class CertificatesListController implements Initializable {

    /**
     * This field and the next two are set by the FXML loader, not by injection, so they are only
     * usable from initialize() onwards.
     */
    @FXML
    private SectionPaneWithFilterView<CertificateDataLite> sectionPane;

    @FXML
    private LoadingPane loadingPane;

    @FXML
    private AdvancedItemPagingListView<CertificateDataLite> listView;

    @Inject
    private CrmShell shell;

    @Inject
    private KeyServices keyServices;

    @Inject
    private SMKIServices smkiServices;

    @Inject
    private CertificateStatusUtil certificateStatusUtil;

    @Inject
    private CertificateTypeUtil certificateTypeUtil;

    @Inject
    private CertificateRoleUtil certificateRoleUtil;

    @Inject
    private InfrastructureTypeUtil infrastructureTypeUtil;

    @Inject
    private KeyUsageTypeUtil keyUsageTypeUtil;

    @Inject
    private SecPartyRoleUtil secPartyRoleUtil;

    @Inject
    private DCCModule module;

    /**
     * The source list for the filter view. It is replaced as a whole by loadCertificates() and
     * grows by one item when a certificate is created; the list view only sees it through the
     * filter.
     */
    private final ObservableList<CertificateDataLite> organisationalCertificates = FXCollections.observableArrayList();

    /**
     * Created lazily by whichever of adhocRequest() or batchRequest() runs first, then shared by
     * both. Its title and extension filter stay as that first caller set them.
     */
    private FileChooser fileChooser;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The action menu is placed in the section pane's extras area next to the filter view.
        MenuButton menuButton = createActionMenu();
        sectionPane.setExtras(menuButton);

        ShellFilterView<CertificateDataLite> filterView = sectionPane.getFilterView();
        filterView.setShell(shell);
        filterView.setFilterViewId("dcc-certificates");
        // The search field matches when the text is blank or is a case-insensitive substring of
        // the certificate name. For example, "org" matches "MyOrgCert", and an empty field lets
        // every certificate through.
        filterView.setTextFilterProvider(text -> certificateDataLite -> StringUtils.isBlank(text) || StringUtils.containsIgnoreCase(certificateDataLite.getName(), text));
        filterView.getFilterGroups().setAll(createFilterGroups());
        // The filter view must get the source list before the list view is bound to its filtered
        // items on the next lines. Loading comes last, so arriving certificates flow through the
        // filter into the list view.
        filterView.setItems(organisationalCertificates);

        listView.setItemViewFactory(view -> new CertificateDataLiteItemView());
        listView.setItems(filterView.getFilteredItems());
        loadCertificates();
    }

    /**
     * Each menu item only delegates to a private action method. The two style classes and the
     * unbounded max height let the button fill the height of the extras area.
     */
    private MenuButton createActionMenu() {
        MenuButton menuButton = new MenuButton("Action");
        menuButton.getStyleClass().add("action-menu-button");
        menuButton.setMaxHeight(Double.MAX_VALUE);
        menuButton.getStyleClass().add("last");

        MenuItem createOrgCertificateItem = new MenuItem("Create Organisation Certificate");
        createOrgCertificateItem.setOnAction(evt -> createOrgCertificate());
        menuButton.getItems().add(createOrgCertificateItem);

        MenuItem downloadCRLItem = new MenuItem("Download Certificate Revocation List");
        downloadCRLItem.setOnAction(evt -> downloadCRL());
        menuButton.getItems().add(downloadCRLItem);

        MenuItem downloadARLItem = new MenuItem("Download Authority Revocation List");
        downloadARLItem.setOnAction(evt -> downloadARL());
        menuButton.getItems().add(downloadARLItem);

        MenuItem adhocCertificateItem = new MenuItem("AdHoc Certificate Request");
        adhocCertificateItem.setOnAction(evt -> adhocRequest());
        menuButton.getItems().add(adhocCertificateItem);

        MenuItem batchCertificateItem = new MenuItem("Batch Certificate Request");
        batchCertificateItem.setOnAction(evt -> batchRequest());
        menuButton.getItems().add(batchCertificateItem);

        return menuButton;
    }

    /**
     * Loads one CSR file, shows its text for confirmation, and submits it as an ad hoc device CSR.
     * The result or error is then shown in a dialog.
     */
    private void adhocRequest() {

        try {
            // Any Throwable raised while the service client is obtained, or later outside the
            // inner file catch, reaches the outer handler. That handler tells the user the DCC
            // certificate portal may not be reachable.
            DCCInterfaceServices dccInterfaceServices = new DCCInterfaceServices();
            SMKIAdhocServices smkiAdhocServices = dccInterfaceServices.getServicesForType(DCCWebServices.AD_HOC_DEVICE_CSR_SERVICE, SMKIAdhocServices.class);

            if (fileChooser == null) {
                fileChooser = new FileChooser();
                fileChooser.setTitle("Choose Certificate File");

                FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("Certificate Signing Requests", "*.csr");
                fileChooser.getExtensionFilters().add(extensionFilter);
                fileChooser.setSelectedExtensionFilter(extensionFilter);
            }

            File file = fileChooser.showOpenDialog(shell.getScene().getWindow());

            // A null file means the dialog was cancelled, so nothing is sent.
            if (file == null) {
                return;
            }

            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                byte[] bytes = IOUtils.toByteArray(fileInputStream);

                // The bytes are decoded with the platform default charset. The raw text, including
                // its PEM header and footer, is what the user sees before confirming.
                String confirmationText = new String(bytes) + "\n\n";

                shell.showConfirmation("AdHoc Certificate Request", "Send the following certificate?\n\n" + confirmationText).onClose(buttonType -> {
                    // Both OK and YES count as consent, because the confirmation dialog may offer
                    // either button.
                    if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {

                        DeviceCertificateSigningRequest request = new DeviceCertificateSigningRequest();
                        // The request ID is "ID" followed by a random long, for example "ID42",
                        // and the version is fixed at "1.0".
                        request.setID("ID" + RandomUtils.nextLong());
                        // Only the stripped CSR body is sent, not the PEM text shown in the
                        // confirmation.
                        request.setCertificateSigningRequest(stripDown(new String(bytes)));
                        request.setVersion("1.0");

                        shell.execute(ServiceInvocation.create("AdHoc certificate request ...", () -> smkiAdhocServices.submitAdhocCSR(request).execute()).onSuccess(response -> {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Response received from DCC:\n\n");
                            sb.append("Build: " + response.getBuild() + "\n");
                            sb.append("ID: " + response.getID() + "\n");
                            sb.append("Status: " + response.getStatus() + "\n");
                            sb.append("Version: " + response.getVersion() + "\n");

                            // The fully qualified name is needed because the ad hoc and batch APIs
                            // each have their own Error type.
                            uk.co.pelmedor.crm.dcc.smki.api.adhoc.services.Error error = response.getError();

                            if (error != null) {
                                sb.append("\n\n");
                                sb.append("---- ERROR ---------------------\n");
                                sb.append("\n");
                                sb.append("Error: " + error.getErrorCode() + "\n");
                                sb.append("Message: " + error.getErrorText() + "\n\n");
                            }

                            // When a certificate is present it is decoded to X509 and its
                            // toString() output is appended. If decoding fails, the error is only
                            // logged and the report goes on without certificate text.
                            if (response.getCertificate() != null && response.getCertificate().getValue() != null) {
                                try {
                                    X509Certificate x509Certificate = CertificateUtils.convertToX509Certificate(response.getCertificate().getValue());
                                    sb.append(x509Certificate.toString());
                                } catch (Exception e1) {
                                    LoggingDomain.VIEW.error("error when trying to convert to X509 certificate", e1);
                                }
                            } else {
                                sb.append("Certificate: (missing)\n");
                            }

                            // The transaction ID is appended in every case, after the certificate
                            // section or the "(missing)" line.
                            sb.append("Transaction ID: " + response.getTransactionId() + "\n");

                            shell.showInformation("AdHoc Result", sb.toString());
                        }).onException((title, ex) -> shell.showError("AdHoc Request Error", ex.getMessage())));

                    }
                });
            } catch (Exception e) {
                // Catches failures while reading the file or opening the confirmation. These are
                // only logged, so the user sees no dialog for them.
                LoggingDomain.VIEW.error("error when trying to load certificate file", e);
            }
        } catch (Throwable t) {
            shell.showError("AdHoc Certificate Request", "Sending an AdHoc request is not possible. Please make sure that this computer allows access to the DCC certificate portal.", t);
        }


    }

    /**
     * Loads several CSR files, confirms by count, and submits all of them as one batch. The batch
     * response summary is shown in a dialog.
     */
    private void batchRequest() {
        try {
            DCCInterfaceServices dccInterfaceServices = new DCCInterfaceServices();
            // As in adhocRequest(), a failure to get the service client falls through to the
            // Throwable handler at the end.
            SMKIBatchServices smkiBatchServices = dccInterfaceServices.getServicesForType(DCCWebServices.BATCHED_DEVICE_CSR_SERVICE, SMKIBatchServices.class);

            if (fileChooser == null) {
                fileChooser = new FileChooser();
                fileChooser.setTitle("Choose Certificate Files");

                FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("Certificate Signing Requests", "*.csr");
                fileChooser.getExtensionFilters().add(extensionFilter);
                fileChooser.setSelectedExtensionFilter(extensionFilter);
            }

            // Uses the same shared file chooser, this time in multi-select mode. It returns null
            // when cancelled.
            List<File> files = fileChooser.showOpenMultipleDialog(shell.getScene().getWindow());

            // Both a cancelled dialog and an empty selection end the action without asking for
            // confirmation.
            if (files == null || files.isEmpty()) {
                return;
            }

            shell.showConfirmation("Batch Certificate Request", "Send " + files.size() + " certificate files?").onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {

                    // The batch and every entry each get their own "ID"+random-long identifier.
                    // The files are read only after the user confirms.
                    SubmitCSRBatch batch = new SubmitCSRBatch();
                    batch.setID("ID" + RandomUtils.nextLong());
                    batch.setVersion("1.0");

                    files.forEach(file -> {
                        DeviceCSR deviceCSR = new DeviceCSR();
                        deviceCSR.setID("ID" + RandomUtils.nextLong());

                        try (FileInputStream fileInputStream = new FileInputStream(file)) {
                            byte[] bytes = IOUtils.toByteArray(fileInputStream);
                            // Each file is decoded with the default charset and stripped of its
                            // PEM header, footer and CRLF pairs.
                            deviceCSR.setValue(stripDown(new String(bytes)));
                        } catch (Exception ex) {
                            LoggingDomain.VIEW.error("error while loading CSR file " + file.getAbsolutePath(), ex);
                        }

                        // The entry is added even when reading failed, in which case it carries an
                        // ID but no value. Three selected files therefore always give three
                        // entries.
                        batch.getDeviceCSRs().add(deviceCSR);

                    });

                    shell.execute(ServiceInvocation.create("Batch certificate request ...", () -> smkiBatchServices.submitBatchCSR(batch).execute()).onSuccess(response -> {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Response received from DCC:\n\n");
                        sb.append("Build: " + response.getBuild() + "\n");
                        sb.append("ID: " + response.getID() + "\n");
                        sb.append("Batch ID: " + response.getBatchId() + "\n");
                        sb.append("Batch Status: " + response.getBatchStatus() + "\n");
                        sb.append("Version: " + response.getVersion() + "\n");

                        uk.co.pelmedor.crm.dcc.smki.api.batch.services.Error error = response.getError();

                        if (error != null) {
                            sb.append("\n\n");
                            sb.append("---- ERROR ---------------------\n");
                            sb.append("\n");
                            sb.append("Error: " + error.getErrorCode() + "\n");
                            sb.append("Message: " + error.getErrorText() + "\n\n");
                        }

                        // Unlike the ad hoc report, this one carries batch ID and batch status and
                        // has no certificate section.
                        shell.showInformation("Batch Result", sb.toString());
                    }).onException((title, ex) -> shell.showError("Batch Request Error", ex.getMessage())));

                }
            });
        } catch (Throwable t) {
            shell.showError("Batch Certificate Request", "Sending a batch request is not possible. Please make sure\nthat this computer allows access to the DCC certificate portal.", t);
        }
    }

    // removes the PEM header, footer and line breaks from a CSR
    private String stripDown(String content) {
        // Only "\r\n" pairs are removed, so a file with bare "\n" line endings keeps those
        // characters. The marker strings contain no regex metacharacters, so replaceAll matches
        // them literally.
        return content.replaceAll("-----BEGIN CERTIFICATE REQUEST-----", "").replaceAll("-----END CERTIFICATE REQUEST-----", "").replaceAll("\r\n", "");
    }

    /**
     * Fetches the authority revocation list through the SMKI services and shows it as text. Any
     * exception is shown as an error dialog with its message.
     */
    private void downloadARL() {
        shell.execute(ServiceInvocation.create("Downloading authority revocation list ...", () -> smkiServices.downloadAuthorityRevocationList().execute()).onSuccess(text -> showText("Authority Revocation List", text)).onException((title, ex) -> shell.showError("Download Error", ex.getMessage())));
    }

    /**
     * Same flow as downloadARL(), but for the certificate revocation list.
     */
    private void downloadCRL() {
        shell.execute(ServiceInvocation.create("Downloading certificate revocation list ...", () -> smkiServices.downloadCertificateRevocationList().execute()).onSuccess(text -> showText("Certificate Revocation List", text)).onException((title, ex) -> shell.showError("Download Error", ex.getMessage())));
    }

    /**
     * Wraps the text in a resizable area sized for about 80 columns by 40 rows, so long revocation
     * lists can be scrolled and resized.
     */
    private void showText(String title, String text) {
        ResizableTextArea textArea = new ResizableTextArea(text);
        textArea.setPrefColumnCount(80);
        textArea.setPrefRowCount(40);

        shell.showNode(DialogPane.Type.INFORMATION, title, textArea);
    }

    /**
     * Shows the injected creation form as an input dialog. Only OK, not YES, leads to a service
     * call.
     */
    private void createOrgCertificate() {
        CreateOrgCertificateView view = shell.getInstance(CreateOrgCertificateView.class);

        shell.showNode(DialogPane.Type.INPUT, "New Organisation Certificate", view.getView()).onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {

                // A full CertificateData is built, though it is held through the lite type. The
                // certificate type is always ORGANISATION_CERTIFICATE, and the other fields are
                // copied from the form's controller.
                CertificateDataLite data = new CertificateData();
                data.setCertificateType(CertificateType.ORGANISATION_CERTIFICATE);

                CreateOrgCertificateController controller = view.getController();
                data.setName(controller.getName());
                data.setInfrastructureType(controller.getInfrastructureType());
                data.setCertificateRole(controller.getCertificateRole());
                data.setSecPartyRole(controller.getSecPartyRole());
                data.setSecPartyEuiRef(controller.getEuiID());
                data.setKeyUsages(controller.getKeyUsageTypes());

                // The returned certificate is appended to the shared list, so it appears, subject
                // to the active filters, without a reload. Exceptions have no handler here.
                shell.execute(ServiceInvocation.create("Creating organisation certificate ...", () -> keyServices.createOrganisationalCertificate(data).execute()).onSuccess(organisationalCertificates::add));

            }
        });
    }

    /**
     * Builds one filter per constant of each enum, labelled with that enum's display name. For
     * example, each CertificateStatus value becomes one checkable filter in the "Status" group.
     */
    private List<FilterView.FilterGroup<CertificateDataLite>> createFilterGroups() {
        FilterView.FilterGroup<CertificateDataLite> typeGroup = new FilterView.FilterGroup<>("Type");
        for (CertificateType type : CertificateType.values()) {
            typeGroup.getFilters().add(new FilterView.Filter<>(certificateTypeUtil.getDisplayName(type)) {
                @Override
                public boolean test(CertificateDataLite certificate) {
                    return type.equals(certificate.getCertificateType());
                }
            });
        }

        FilterView.FilterGroup<CertificateDataLite> infrastructureGroup = new FilterView.FilterGroup<>("Infrastructure");
        for (InfrastructureType type : InfrastructureType.values()) {
            infrastructureGroup.getFilters().add(new FilterView.Filter<>(infrastructureTypeUtil.getDisplayName(type)) {
                @Override
                public boolean test(CertificateDataLite certificate) {
                    return type.equals(certificate.getInfrastructureType());
                }
            });
        }

        FilterView.FilterGroup<CertificateDataLite> statusGroup = new FilterView.FilterGroup<>("Status");
        for (CertificateStatus type : CertificateStatus.values()) {
            statusGroup.getFilters().add(new FilterView.Filter<>(certificateStatusUtil.getDisplayName(type)) {
                @Override
                public boolean test(CertificateDataLite certificate) {
                    return type.equals(certificate.getStatus());
                }
            });
        }

        FilterView.FilterGroup<CertificateDataLite> keyUsageGroup = new FilterView.FilterGroup<>("Key Usage");
        for (KeyUsageType type : KeyUsageType.values()) {
            keyUsageGroup.getFilters().add(new FilterView.Filter<>(keyUsageTypeUtil.getDisplayName(type)) {
                @Override
                public boolean test(CertificateDataLite certificate) {
                    // Unlike the other groups, which compare a single field, key usage matches
                    // when the certificate's usage list contains the type, so one certificate can
                    // match several usage filters.
                    return certificate.getKeyUsages().contains(type);
                }
            });
        }

        FilterView.FilterGroup<CertificateDataLite> secPartyRoleGroup = new FilterView.FilterGroup<>("Sec Party Role");
        for (SecPartyRole role : SecPartyRole.values()) {
            secPartyRoleGroup.getFilters().add(new FilterView.Filter<>(secPartyRoleUtil.getDisplayName(role)) {
                @Override
                public boolean test(CertificateDataLite certificate) {
                    return role.equals(certificate.getSecPartyRole());
                }
            });
        }

        // The returned order, with Status first, is the order the groups appear in, and it differs
        // from the order they are built in above.
        return Lists.newArrayList(statusGroup, typeGroup, infrastructureGroup, keyUsageGroup, secPartyRoleGroup);
    }

    /**
     * Public entry point for other code to reload the list; it replaces the current contents
     * rather than adding to them.
     */
    public void refresh() {
        loadCertificates();
    }

    private void loadCertificates() {
        // Switches the loading pane to its busy state. Each outcome below clears it: success, a
        // service failure message, or an exception.
        loadingPane.load();
        shell.execute(ServiceInvocation.create("Loading certificates ...", () -> keyServices.getAllOrganisationalCertificates().execute()).onSuccess(certificates -> {
            // setAll swaps in the whole result in one change, so the filter and list view update
            // once.
            organisationalCertificates.setAll(certificates);
            loadingPane.success();
        }).onFailure((title, message) -> loadingPane.error(message)).onException((title, ex) -> loadingPane.error(ex)));
    }

    /**
     * Card view for one certificate. It reuses the inherited title, status and created fields and
     * adds five labelled value columns below them.
     */
    private class CertificateDataLiteItemView extends AdvancedItemView<CertificateDataLite, CertificateStatus> {

        /**
         * These five labels are created by the create*Box methods in the constructor and updated
         * by the item listener.
         */
        private Label infrastructureLabel;

        private Label keyUsageLabel;

        private Label certificateRoleLabel;

        private Label secPartyRoleLabel;

        private Label euiIdLabel;

        public CertificateDataLiteItemView() {
            setInnerAlignment(Pos.TOP_LEFT);
            setIcon(MaterialDesign.MDI_CERTIFICATE);

            // The listener only fires when the item changes, which is after the constructor has
            // created all the labels it writes to.
            itemProperty().addListener(observable -> {
                CertificateDataLite certificate = getItem();
                setSuperTitle(certificate.getId());
                setTitle(certificate.getName());
                setSubtitle(certificateTypeUtil.getDisplayName(certificate.getCertificateType()));
                setStatus(certificate.getStatus());
                setCreatedOn(certificate.getCreatedDate());
                setCreatedBy(certificate.getCreatedByUserLogin());

                infrastructureLabel.setText(infrastructureTypeUtil.getDisplayName(certificate.getInfrastructureType()));
                // The key usage display names are joined without any separator, so two usages "A"
                // and "B" show as "AB".
                keyUsageLabel.setText(certificate.getKeyUsages().stream().map(usage -> keyUsageTypeUtil.getDisplayName(usage)).collect(Collectors.joining()));
                certificateRoleLabel.setText(certificateRoleUtil.getDisplayName(certificate.getCertificateRole()));
                secPartyRoleLabel.setText(secPartyRoleUtil.getDisplayName(certificate.getSecPartyRole()));
                euiIdLabel.setText(certificate.getSecPartyEuiRef());

            });

            // The grid is laid out as column 0 for created on and created by, column 1 for
            // infrastructure, role and key usage, and column 2 for sec party and EUI ID. Each add
            // call passes the column index before the row index.
            getGridPane().setVgap(20);
            getGridPane().add(createCreatedOnBox(), 0, 0);
            getGridPane().add(createCreatedByBox(), 0, 1);
            getGridPane().add(createInfrastructureTypeBox(), 1, 0);
            getGridPane().add(createCertificateRoleBox(), 1, 1);
            getGridPane().add(createKeyUsageBox(), 1, 2);
            getGridPane().add(createSecPartyRoleBox(), 2, 0);
            getGridPane().add(createEuiIdBox(), 2, 1);

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();
            // The widths 33, 33 and 34 add up to 100 percent, so the three columns fill the card.
            col1.setPercentWidth(33);
            col2.setPercentWidth(33);
            col3.setPercentWidth(34);

            getGridPane().getColumnConstraints().setAll(col1, col2, col3);

            // Opening a card fetches the full certificate by the lite item's ID and hands it to
            // the module to display. The list item itself is not passed on.
            setOnOpenItem(item -> shell.execute(ServiceInvocation.create("Loading certificate ...", () -> keyServices.getOrganisationalCertificate(item.getId()).execute()).onSuccess(certificate -> {
                module.showCertificate(certificate);
            })));

        }

        /**
         * Each create*Box method makes a title label and a value label, stores the value label in
         * its field for the item listener, and returns both in a column box.
         */
        private VBox createInfrastructureTypeBox() {
            Label titleLabel = createFieldTitleLabel("INFRASTRUCTURE");
            infrastructureLabel = createFieldValueLabel();
            return createColumnBox(titleLabel, infrastructureLabel);
        }

        private VBox createKeyUsageBox() {
            Label titleLabel = createFieldTitleLabel("KEY USAGE");
            keyUsageLabel = createFieldValueLabel();
            // The extra style class marks this label as the last row in its column.
            keyUsageLabel.getStyleClass().add("bottom-field-value");
            return createColumnBox(titleLabel, keyUsageLabel);
        }

        private VBox createCertificateRoleBox() {
            Label titleLabel = createFieldTitleLabel("ROLE");
            certificateRoleLabel = createFieldValueLabel();
            return createColumnBox(titleLabel, certificateRoleLabel);
        }

        private VBox createSecPartyRoleBox() {
            Label titleLabel = createFieldTitleLabel("SEC PARTY");
            secPartyRoleLabel = createFieldValueLabel();
            return createColumnBox(titleLabel, secPartyRoleLabel);
        }

        private VBox createEuiIdBox() {
            Label titleLabel = createFieldTitleLabel("EUIID");
            euiIdLabel = createFieldValueLabel();
            // EUI ID is the last row of column 2, so it gets the same bottom style class as key
            // usage.
            euiIdLabel.getStyleClass().add("bottom-field-value");
            return createColumnBox(titleLabel, euiIdLabel);
        }
    }


}
