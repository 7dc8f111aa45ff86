/*
 * Lets the user drop or pick a CSV file and uploads it in the background, through the shell, for
 * the customer in customerProperty. While an upload runs, loading is true and the drop area is
 * disabled, and it is also disabled whenever no customer is set. A successful upload stores the
 * returned import id in importUUID, and setWizard binds the status label to the wizard's import
 * status.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FileDropArea;

/**
 * First page of the import wizard: a spreadsheet (CSV, one row per supply) dropped or chosen here
 * is uploaded for the customer, and the new import's id is handed to the wizard.
 */
public class UploadSpreadsheetFileView extends VBox {

    private final CrmShell shell;

    private final CustomerImportFacadeServices customerImportFacadeServices;

    private final Label statusLabel = new Label();

    @Inject
    public UploadSpreadsheetFileView(CrmShell shell, CustomerImportFacadeServices customerImportFacadeServices) {
        this.shell = shell;
        this.customerImportFacadeServices = customerImportFacadeServices;
        getStyleClass().add("upload-spreadsheet-file-view");

        FileDropArea fileDropArea = new FileDropArea();
        fileDropArea.setShowAttachmentsPane(false);
        fileDropArea.getSupportedExtensions().add("csv");
        fileDropArea.setOnUploadFile(this::upload);
        fileDropArea.disableProperty().bind(loading.or(customer.isNull()));

        statusLabel.getStyleClass().add("status-label");
        getChildren().setAll(fileDropArea, statusLabel);
    }

    private void upload(File file) {
        // The id is read on the calling thread before the background task starts, so changing the
        // customer during the upload does not change where the file goes.
        String customerId = getCustomer().getId();
        // Set before the invocation starts, so the drop area is disabled from the moment the
        // upload is queued.
        setLoading(true);
        shell.execute(ServiceInvocation.create("Uploading spreadsheet ...", () -> {
                    // The whole file is read into memory inside the background task, not on the
                    // calling thread.
                    RequestBody body = RequestBody.create(Files.readAllBytes(file.toPath()), MediaType.parse("text/csv"));
                    return customerImportFacadeServices.uploadFile(customerId,
                            MultipartBody.Part.createFormData("file", file.getName(), body)).execute();
                })
                .onSuccess(summary -> importUUID.set(summary.importId()))
                .onFinally(() -> setLoading(false)));
    }

    /**
     * Shows the import state that the wizard polls.
     */
    public void setWizard(ImportMultipleContractsWizard wizard) {
        // Recomputed each time importStatusProperty changes; the text is empty while there is no
        // status, and otherwise shows the state and row count, so a status with rows() of 12 reads
        // "<state>, 12 rows".
        statusLabel.textProperty().bind(Bindings.createStringBinding(() -> wizard.getImportStatus() == null ? ""
                : wizard.getImportStatus().state() + ", " + wizard.getImportStatus().rows() + " rows", wizard.importStatusProperty()));
    }

    private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");

    private CustomerLite getCustomer() {
        return customer.get();
    }

    public ObjectProperty<CustomerLite> customerProperty() {
        return customer;
    }

    private final ObjectProperty<UUID> importUUID = new SimpleObjectProperty<>(this, "importUUID");

    public ObjectProperty<UUID> importUUIDProperty() {
        return importUUID;
    }

    private final BooleanProperty loading = new SimpleBooleanProperty(this, "loading");

    public BooleanProperty loadingProperty() {
        return loading;
    }

    private void setLoading(boolean loading) {
        this.loading.set(loading);
    }
}
