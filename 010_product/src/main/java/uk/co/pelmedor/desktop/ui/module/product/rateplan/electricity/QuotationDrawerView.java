/*
 * Shows a quotation PDF in a section pane with controls for fit size, thumbnails and a PDF
 * download. Callers hand it a quotation and an already-fetched file through load, or reset it with
 * clear. The quotation property drives the pane title. The download action does not use the
 * displayed file: it fetches the electricity quotation PDF again from the quotation service
 * through the shell, then asks the user where to save it.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.pdfviewfx.PDFView;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import uk.co.pelmedor.crm.billingengine.model.BillStatus;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.crm.sales.management.model.quotation.Quotation;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.StatusLabel2;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class QuotationDrawerView extends SectionPane {

    private final PDFView pdfView = new PDFView();

    @Inject
    private QuotationService quotationService;

    @Inject
    private CrmShell shell;

    /**
     * Quotation currently shown. The listener in the constructor retitles the pane whenever it
     * changes, and downloadQuotation reads it when the menu item fires.
     */
    private final ObjectProperty<Quotation> quotation = new SimpleObjectProperty<>(this, "bill");

    public QuotationDrawerView() {
        getStyleClass().add("bill-view");

        // The toolbar is hidden because fit size, thumbnails and the action menu are supplied as
        // extras. showAll and thumbnails start on, so both check boxes below start checked.
        pdfView.setShowToolBar(false);
        pdfView.setShowAll(true);
        pdfView.setShowThumbnails(true);
        MenuButton menuButton = new MenuButton("Action");
        MenuItem downloadItem = new MenuItem("Download PDF");
        downloadItem.setOnAction(evt -> downloadQuotation());
        menuButton.getItems().add(downloadItem);

        CheckBox fitSize = new CheckBox("Fit Size");
        // Bidirectional, so the check box both shows and changes the viewer setting, and the same
        // holds for the thumbnails box below.
        fitSize.selectedProperty().bindBidirectional(pdfView.showAllProperty());

        CheckBox thumbnails = new CheckBox("Thumbnails");
        thumbnails.selectedProperty().bindBidirectional(pdfView.showThumbnailsProperty());


        HBox extrasBox = new HBox(20, fitSize, thumbnails, menuButton);
        extrasBox.setAlignment(Pos.CENTER_RIGHT);
        setExtras(extrasBox);

        StatusLabel2<BillStatus> statusLabel = new StatusLabel2<>();

        getNodes().setAll(statusLabel, pdfView);
        VBox.setVgrow(pdfView, Priority.ALWAYS);

        // A null quotation leaves the previous title in place, so clear does not reset it.
        quotationProperty().addListener(observable -> {
            Quotation quotation = getQuotation();
            if (quotation != null) {
                // For example, id 17 named Standard gives "Quotation #17 - Standard".
                setTitle("Quotation #%s - %s".formatted(quotation.getId(), quotation.getName()));
            }
        });
    }

    private void downloadQuotation() {
        Quotation quotation = getQuotation();
        // Runs the fetch through the shell as a service call with a status message. The save
        // dialog only opens from the success callback, after the bytes have arrived.
        shell.execute(ServiceInvocation.create("Downloading electricity quotation ...",
                        () -> quotationService.getElectricityQuotationPdf(quotation.getId()).execute())
                .onSuccess(data -> {
                    try {
                        List<FileChooser.ExtensionFilter> filters = Lists.newArrayList(
                                new FileChooser.ExtensionFilter("PDF Files", "*.pdf"));
                        // Offers the user's home directory and a name built from the id, for
                        // example Quote-17.pdf, with the PDF filter preselected.
                        File file = shell.showFileSaveDialog("Save Electricity Quotation",
                                new File(System.getProperty("user.home")),
                                "Quote-" + quotation.getId() + ".pdf",
                                filters,
                                filters.getFirst());

                        // A null file means the dialog was cancelled, so nothing is written.
                        if (file != null) {
                            // An existing file is replaced, as the save dialog has already
                            // confirmed overwriting it.
                            Files.copy(new ByteArrayInputStream(data.bytes()), file.toPath(),
                                    StandardCopyOption.REPLACE_EXISTING);
                        }
                    } catch (IOException e) {
                        // Write failures are only logged here; no error is shown to the user.
                        LoggingDomain.VIEW.error("error when accessing PDF file data", e);
                    }
                }));
    }

    /**
     * Removes both the quotation and the displayed document. The title stays as it was, because
     * the listener ignores null.
     */
    public void clear() {
        setQuotation(null);
        pdfView.setDocument(null);
    }

    /**
     * The viewer shows the given file as it is, and nothing is downloaded here. The quotation is
     * set first, so the title updates before the document loads.
     */
    public void load(ElectricityQuotation quotation, File file) {
        setQuotation(quotation);
        pdfView.load(file);
    }

    private Quotation getQuotation() {
        return quotation.get();
    }

    private ObjectProperty<Quotation> quotationProperty() {
        return quotation;
    }

    public void setQuotation(Quotation quotation) {
        this.quotation.set(quotation);
    }
}
