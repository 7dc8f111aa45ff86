/*
 * Runs the certificate detail screen: loadData fills a title pane, the signing-request list and a
 * property grid from one CertificateData, and toolbar and card actions call remote services
 * through the shell. Creating a signing request or changing a request's status sends the change to
 * KeyServices, and on success the returned certificate replaces the session's model object.
 * Fetching from the DCC repository asks SMKIServices for the certificate by serial number, parses
 * the first returned body as X.509, asks the user to confirm and then uploads that body to
 * KeyServices. Each signing request is drawn by the inner card view, which also offers status
 * changes, saving to disk and copying the PEM text.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.inject.Inject;

import jakarta.inject.Singleton;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.dcc.services.client.DCCServicesConnectionFactory;
import uk.co.pelmedor.crm.dcc.services.client.DCCWebServices;
import uk.co.pelmedor.crm.dcc.services.client.SMKIServices;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateDataRequest;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateDataResponse;
import uk.co.pelmedor.crm.dcc.smki.api.repo.services.CertificateResponse;
import uk.co.pelmedor.crm.key.management.service.client.KeyServices;
import uk.co.pelmedor.crm.security.framework.model.CertificateData;
import uk.co.pelmedor.crm.security.framework.model.SigningRequest;
import uk.co.pelmedor.crm.security.framework.model.SigningRequestStatus;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.EntityTitlePane;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.CertificateSession;
import uk.co.pelmedor.desktop.ui.module.dcc.util.CertificateRoleUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.CertificateTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.DCCCertificateRoleUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.DCCCertificateStatusUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.DCCCertificateUsageUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.InfrastructureTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.KeyUsageTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.SecPartyRoleUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.SigningRequestStatusUtil;

/**
 * Singleton scope makes the injector hand out one controller, so loadData refills the same list
 * and property view for every certificate shown.
 */
@Singleton
public class CertificateDetailController extends AbstractCertificateController {

    /**
     * FXML-injected controls are null until the FXML loader has run, so initialize and loadData
     * both depend on loading having finished.
     */
    @FXML
    private AdvancedItemPagingListView<SigningRequest> requestsListView;

    @FXML
    private PropertyView propertyView;

    @FXML
    private EntityTitlePane entityTitlePane;

    /**
     * Display-name helpers that turn model enum values into label text.
     */
    @Inject
    private CertificateTypeUtil certificateTypeUtil;

    @Inject
    private InfrastructureTypeUtil infrastructureTypeUtil;

    @Inject
    private CertificateRoleUtil certificateRoleUtil;

    @Inject
    private KeyUsageTypeUtil keyUsageTypeUtil;

    @Inject
    private SecPartyRoleUtil secPartyRoleUtil;

    @Inject
    private SigningRequestStatusUtil signingRequestStatusUtil;

    @Inject
    private DCCCertificateStatusUtil dccCertificateStatusUtil;

    @Inject
    private DCCCertificateUsageUtil dccCertificateUsageUtil;

    @Inject
    private DCCCertificateRoleUtil dccCertificateRoleUtil;

    /**
     * Remote services for the actions below; every call is wrapped in a ServiceInvocation and run
     * through shell.execute with a progress message.
     */
    @Inject
    private KeyServices keyServices;

    @Inject
    private SMKIServices smkiServices;

    public void initialize(URL location, ResourceBundle resources) {
        // Makes each entry in the request list a SigningRequestAdvancedItemView card.
        requestsListView.setItemViewFactory(it -> new SigningRequestAdvancedItemView());
    }

    @Override
    protected void loadData(CertificateData certificate) {
        entityTitlePane.setIcon(new FontIcon(MaterialDesign.MDI_CERTIFICATE));
        entityTitlePane.setTitle(certificateTypeUtil.getDisplayName(certificate.getCertificateType()) + " Certificate");
        entityTitlePane.setSubTitle(infrastructureTypeUtil.getLongDisplayName(certificate.getInfrastructureType()));
        entityTitlePane.setExtraName("Expires on:");
        entityTitlePane.setExtraValue(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(certificate.getExpiryDate()));
        // toDays truncates toward zero, so a certificate expiring in 36 hours shows "1 days" and
        // one that expired 36 hours ago shows "-1 days".
        entityTitlePane.setBadge(Duration.between(ZonedDateTime.now(), certificate.getExpiryDate()).toDays() + " days");

        // setAll replaces the previous certificate's requests, since this single controller is
        // reused across certificates.
        requestsListView.getItems().setAll(certificate.getSigningRequests());

        // The placeholder message appears only when the certificate has no signing requests and is
        // cleared otherwise.
        if (requestsListView.getItems().isEmpty()) {
            requestsListView.setPlaceholder(new DesertView("No signing requests found."));
        }
        else {
            requestsListView.setPlaceholder(null);
        }

        updatePropertyView(certificate);
    }

    /**
     * Rebuilds the property grid on each load: five fixed rows, plus a creation row only when both
     * the creator login and the created date are present.
     */
    private void updatePropertyView(CertificateData certificate) {
        PropertyView.StringItem roleItem = new PropertyView.StringItem("CERTIFICATE ROLE:", certificateRoleUtil.getDisplayName(certificate.getCertificateRole()), false);
        // Key usages are mapped to display names and concatenated in list order by
        // Collectors.joining().
        PropertyView.StringItem keyUsageItem = new PropertyView.StringItem("KEY USAGE :",
                certificate.getKeyUsages().stream().map(keyUsageTypeUtil::getDisplayName).collect(Collectors.joining()), false);
        PropertyView.StringItem secPartyRoleItem = new PropertyView.StringItem("SEC PARTY:", secPartyRoleUtil.getDisplayName(certificate.getSecPartyRole()), false);
        PropertyView.StringItem euiidItem = new PropertyView.StringItem("EUIID:", certificate.getSecPartyEuiRef(), false);
        // the serial number is the only editable property, edits are written back to the certificate
        PropertyView.StringItem serialNumberItem = new PropertyView.StringItem("SERIAL NUMBER:", certificate.getSerialNumber(), true);
        // The listener only updates the in-memory model object; fetchFromDCCRepository later reads
        // this serial number for its lookup.
        serialNumberItem.valueProperty().addListener(it -> certificate.setSerialNumber(serialNumberItem.getValue()));

        propertyView.getItems().setAll(roleItem, keyUsageItem, secPartyRoleItem, euiidItem, serialNumberItem);

        if (certificate.getCreatedByUserLogin() != null && certificate.getCreatedDate() != null) {
            // Both values are formatted into one string, for example the login followed by " on "
            // and the long-format date.
            PropertyView.StringItem createdByItem = new PropertyView.StringItem("CREATED BY:", certificate.getCreatedByUserLogin() + " on " + DateTimeFormatters.Date.LONG_FORMATTER.format(certificate.getCreatedDate()));
            propertyView.getItems().add(createdByItem);
        }
    }

    @FXML
    private void onCreateSigningRequest() {
        // The session is captured before the dialog opens, so the callback works on the session
        // that was current when the action started.
        CertificateSession session = getSession();

        shell.showConfirmation("Create Signing Request", "Are you sure you want to create a new signing request for this certificate?")
                .onClose(it -> {
                    // Either OK or YES confirms, whichever the dialog offers; any other button
                    // closes without a request.
                    if (it.equals(ButtonType.OK) || it.equals(ButtonType.YES)) {
                        // On success the certificate returned by the service becomes the session's
                        // model object.
                        shell.execute(ServiceInvocation.create(
                                "Creating signing request ...",
                                () -> keyServices.createCertificateSigningRequest(session.getModelObject().getId()).execute()
                        ).onSuccess(session::setModelObject));
                    }
                });
    }

    @FXML
    private void fetchFromDCCRepository() {
        CertificateSession session = getSession();

        CertificateDataRequest certificateDataRequest = new CertificateDataRequest();
        certificateDataRequest.setCertificateSerial(session.getModelObject().getSerialNumber());

        shell.execute(ServiceInvocation.create("Fetching certificate from DCC repository ...", () -> smkiServices.retrieveCertificate(certificateDataRequest).execute())
                .onSuccess(certificateDataResponse -> {
                    // A parse failure in showCertificateResponse is reported in an error dialog
                    // and logged, and is not rethrown out of the success handler.
                    try {
                        showCertificateResponse(certificateDataResponse);
                    }
                    catch (CertificateException e) {
                        shell.showError("Certificate Error", "Error when fetching certificate from server.", e);
                        LoggingDomain.SERVICE.error("error when fetching certificate from server", e);
                    }
                }));
    }

    /**
     * Uses only the first certificate in the response; an empty list ends the method silently with
     * no dialog.
     */
    private void showCertificateResponse(CertificateDataResponse certificateDataResponse) throws CertificateException {
        if (!certificateDataResponse.getCertificateResponses().isEmpty()) {
            CertificateResponse certificateResponse = certificateDataResponse.getCertificateResponses().getFirst();

            // Parsed before the confirmation is built, so a body that is not a valid certificate
            // throws CertificateException and no dialog opens.
            X509Certificate certificateBody = convert(certificateResponse.getCertificateBody().getBytes());

            // The message ends with the parsed certificate's toString text, so its decoded fields
            // appear under the summary lines.
            String message = "Would you like to update the Northwind Key Management Service (SKMS)\n" +
                    "with the following signed certificate?\n\n" +
                    "Subject Name:" + certificateResponse.getCertificateSubjectName() + "\n" +
                    "Alt Subject Name:" + certificateResponse.getCertificateSubjectAltName() + "\n" +
                    "Status: " + dccCertificateStatusUtil.getDisplayName(certificateResponse.getCertificateStatus()) + "\n" +
                    "Usage:  " + dccCertificateUsageUtil.getDisplayName(certificateResponse.getCertificateUsage()) + "\n" +
                    "Serial:" + certificateResponse.getCertificateSerial() + "\n" +
                    "Role" + dccCertificateRoleUtil.getDisplayName(certificateResponse.getCertificateRole()) + "\n" +
                    "\n" +
                    certificateBody;

            shell.showConfirmation("DCC Repository Certificate ", message)
                    .onClose(it -> {
                        if (it.equals(ButtonType.YES) || it.equals(ButtonType.OK)) {
                            // The raw body string is uploaded, not the parsed certificate; it is
                            // passed both as the request body and as a form part named "file" with
                            // filename cert.crt.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), certificateResponse.getCertificateBody());
                            MultipartBody.Part part = MultipartBody.Part.createFormData("file", "cert.crt", requestBody);
                            shell.execute(ServiceInvocation.create("Updating certificate ...",
                                    () -> keyServices.updateWithSignedCertificate(requestBody, part).execute())
                                    .onSuccess(it2 -> shell.showInformation("Refresh Certificate", "The certificate was successfully updated!")));
                        }
                    });
        }
    }


    private X509Certificate convert(byte[] bytes) throws CertificateException {
        // The JDK X.509 CertificateFactory reads one certificate from the stream in DER or PEM
        // form, and the cast holds because this factory type produces X509Certificate objects.
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
    }

    /**
     * Card for one SigningRequest in the list; as an inner class it uses the outer controller's
     * shell, session and keyServices.
     */
    private class SigningRequestAdvancedItemView extends AdvancedItemView<SigningRequest, SigningRequestStatus> {

        /**
         * Assigned in createModifiedBox while the constructor runs, before any item is set, so the
         * item listener can write into it.
         */
        private Label lastModifiedLabel;
        /**
         * Created lazily on the first save and reused for later saves from the same card.
         */
        private FileChooser fileChooser;

        public SigningRequestAdvancedItemView() {
            getStyleClass().add("signing-request-summary-view");

            setInnerAlignment(Pos.TOP_LEFT);
            setIcon(MaterialDesign.MDI_FILE_SEND);
            setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_SHOW);

            // Refreshes the card's labels each time the cell is given a different item.
            itemProperty().addListener(it -> {
                SigningRequest request = getItem();

                // A null or blank ID shows "(ID is missing)"; otherwise the ID is prefixed with
                // "#", so ID 42 shows as "#42".
                setSuperTitle(StringUtils.isBlank(request.getId()) ? "(ID is missing)" : "#" + request.getId());
                setTitle(request.getName());
                setCreatedOn(request.getCreatedDate());
                setStatus(request.getSigningStatus());
                lastModifiedLabel.setText(format(request.getLastModifiedDate()));
            });

            // Opening an item shows its PEM text in an information dialog, with an extra button
            // that copies the text and opens the DCC enrolment page.
            setOnOpenItem(evt -> {
                SigningRequest item = getItem();
                // ButtonData.HELP lets the button bar place this button in its help slot, apart
                // from the standard dialog buttons.
                ButtonType copyButton = new ButtonType("Copy Certificate and go to DCC Website", ButtonBar.ButtonData.HELP);
                DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(CertificateDetailController.this.shell.getDialogPane(), DialogPane.Type.INFORMATION);
                dialog.getButtonTypes().add(copyButton);
                dialog.setSameWidthButtons(false);
                dialog.setTitle("PEM Encoded Text");
                dialog.setContent(new Label(item.getPemEncodedText()));
                dialog.setOnClose(buttonType -> {
                    if (buttonType.equals(copyButton)) {
                        UIUtil.copyToClipboard(CertificateDetailController.this.shell, item.getPemEncodedText());
                        LoggingDomain.VIEW.debug("Copying certificate data to clipboard");

                        try {
                            DCCWebServices dccWebServices = DCCWebServices.AD_HOC_DEVICE_CSR_SERVICE;
                            DCCServicesConnectionFactory instance = DCCServicesConnectionFactory.getInstance();
                            // The host comes from the connection factory for the ad hoc device CSR
                            // service, so the page opened follows the configured environment.
                            String result = instance.getHostForEnvironment(dccWebServices);

                            URL dccUrl = new URL(result + "/PortalSubscriberOrganisation/organisation/enrol.do");
                            Desktop.getDesktop().browse(dccUrl.toURI());
                        }
                        catch (URISyntaxException | IOException ex) {
                            LoggingDomain.VIEW.error("error while trying to open DCC website", ex);
                            CertificateDetailController.this.shell.showError("DCC Website", "An error occurred while trying to open the DCC website.", ex);
                        }
                    }
                });
                dialog.show();
            });

            // Lays out a two-by-two grid: created on and created by in column 0, last modified and
            // certificate ref in column 1.
            VBox createdOnBox = createCreatedOnBox();
            VBox createdByBox = createCreatedByBox();
            VBox lastModifiedBox = createModifiedBox();
            VBox certificateRefBox = createCertificateRefBox();

            getGridPane().add(createdOnBox, 0, 0);
            getGridPane().add(createdByBox, 0, 1);
            getGridPane().add(lastModifiedBox, 1, 0);
            getGridPane().add(certificateRefBox, 1, 1);

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();

            // Two 50 percent columns keep both halves the same width however long the values are.
            col1.setPercentWidth(50);
            col2.setPercentWidth(50);

            getGridPane().getColumnConstraints().setAll(col1, col2);

            createMenuItems();
        }

        private VBox createModifiedBox() {
            Label titleLabel = createFieldTitleLabel("LAST MODIFIED");
            lastModifiedLabel = createFieldValueLabel();

            return createColumnBox(titleLabel, lastModifiedLabel);
        }

        private VBox createCertificateRefBox() {
            Label titleLabel = createFieldTitleLabel("CERTIFICATE REF");
            Label certificateRefLabel = createFieldValueLabel();

            return createColumnBox(titleLabel, certificateRefLabel);
        }

        /**
         * Adds three fixed status shortcuts and a save action to the card's menu; each status item
         * passes its constant to updateStatus.
         */
        private void createMenuItems() {
            MenuItem setToNewItem = new MenuItem("Set to 'New'");
            setToNewItem.setOnAction(evt -> updateStatus(SigningRequestStatus.NEW));
            getMenuItems().add(setToNewItem);

            MenuItem setToPendingItem = new MenuItem("Set to 'Pending'");
            setToPendingItem.setOnAction(evt -> updateStatus(SigningRequestStatus.PENDING));
            getMenuItems().add(setToPendingItem);

            MenuItem setToCompleteItem = new MenuItem("Set to 'Complete'");
            setToCompleteItem.setOnAction(evt -> updateStatus(SigningRequestStatus.COMPLETE));
            getMenuItems().add(setToCompleteItem);

            MenuItem saveItem = new MenuItem("Save to Disk");
            saveItem.setOnAction(evt -> saveSigningRequest());
            getMenuItems().add(saveItem);
        }

        private void saveSigningRequest() {
            // The chooser is set up once with a single .csr filter that is preselected.
            if (fileChooser == null) {
                fileChooser = new FileChooser();
                fileChooser.setTitle("Save CSR");

                FileChooser.ExtensionFilter csrFilter = new FileChooser.ExtensionFilter("Certificate Signing Requests", "*.csr");
                fileChooser.getExtensionFilters().add(csrFilter);
                fileChooser.setSelectedExtensionFilter(csrFilter);
            }

            File file = fileChooser.showSaveDialog(getScene().getWindow());

            // Cancelling the save dialog returns null, and nothing is written.
            if (file != null) {
                try {
                    // Files.writeString encodes in UTF-8 and replaces any existing file content; a
                    // write failure is only logged, with no dialog.
                    Files.writeString(file.toPath(), getItem().getPemEncodedText());
                }
                catch (IOException e) {
                    LoggingDomain.VIEW.error("error while trying to save certificate signing request (CSR) to file", e);
                }
            }
        }

        /**
         * Sets the new status on the local item first, then sends the whole request with the
         * certificate ID, and on success installs the returned certificate as the session model.
         */
        private void updateStatus(SigningRequestStatus status) {
            var session = CertificateDetailController.this.getSession();
            SigningRequest signingRequest = getItem();
            signingRequest.setSigningStatus(status);

            CertificateDetailController.this.shell.execute(ServiceInvocation.create(
                    "Updating status on signing request ...",
                    () -> CertificateDetailController.this.keyServices.updateSigningRequest(signingRequest, session.getModelObject().getId()).execute()
            ).onSuccess(session::setModelObject));
        }
    }
}
