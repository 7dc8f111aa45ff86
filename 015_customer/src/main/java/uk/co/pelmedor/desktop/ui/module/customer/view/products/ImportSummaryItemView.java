/*
 * Shows one customer import summary as an item with a title, subtitle and date line, and offers a
 * menu action to cancel the import. Cancelling calls the import service with the current item's
 * id. On success it puts the returned summary back as the item, which makes the item listener
 * refresh the text.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.time.OffsetDateTime;
import java.util.UUID;

import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.customer.importer.model.ImportSummary;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class ImportSummaryItemView extends AdvancedItemView<ImportSummary, Status> {

    @Inject
    private CustomerImportFacadeServices customerImportFacadeServices;

    @Inject
    public ImportSummaryItemView(final CrmShell CrmShell) {
        final Label statusLabel = new Label();

        getGridPane().add(statusLabel, 0, 0);

        final MenuItem cancelMenuItem = new MenuItem("Cancel Import");

        // Reads the item at click time, so the id belongs to whichever summary is shown when the
        // menu is used.
        cancelMenuItem.setOnAction(evt -> {
            final ImportSummary importSummary = getItem();

            final UUID importId = importSummary.importId();

            CrmShell.execute(ServiceInvocation.create("Cancel Import ...", () -> customerImportFacadeServices.cancelImporter(importId.toString()).execute()).onSuccess(updatedImportSummary -> setItem(updatedImportSummary)));
        });

        getMenuItems().add(cancelMenuItem);

        // A null item leaves the previous title, subtitle and super-title in place.
        itemProperty().addListener((Observable) -> {
            final ImportSummary importSummary = getItem();

            if (importSummary != null) {

                setTitle(importSummary.fileName());
                setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_SHOW);
                setSubtitle(importSummary.importId().toString());
                final OffsetDateTime dateTime = importSummary.createDateTime();
                // Falls back to a fixed text so the super-title line is neither empty nor left
                // from an earlier item when the summary has no creation time.
                if (dateTime != null) {
                    setSuperTitle(DateTimeFormatters.DateTime.MEDIUM_FORMATTER.format(dateTime));
                } else {
                    setSuperTitle("Missing date & time information");
                }
            }
        });
    }
}
