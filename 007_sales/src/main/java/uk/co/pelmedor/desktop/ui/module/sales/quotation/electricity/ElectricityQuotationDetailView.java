/*
 * Wraps the electricity rate plan detail view and takes over its show-quotation-PDF action. The
 * PDF is fetched through the quotation service, written to a temporary file and shown in a drawer.
 * The constructor only connects the callback. The injected fields are used later, when the
 * callback runs.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanDetailView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.QuotationDrawerView;
import uk.co.pelmedor.desktop.ui.module.sales.SalesManagementModule;

@Singleton
public class ElectricityQuotationDetailView extends StackPane {

    private final ElectricityRatePlanDetailView wrappedView;
    private final CrmShell shell;

    @Inject
    private QuotationService quotationService;
    @Inject
    private Provider<QuotationDrawerView> quotationDrawerViewProvider;
    @Inject
    private SalesManagementModule module;

    @Inject
    public ElectricityQuotationDetailView(CrmShell shell) {
        this.shell = shell;
        // The wrapped view comes from the shell, and its view node is added as a child of this
        // pane.
        wrappedView = shell.getInstance(ElectricityRatePlanDetailView.class);
        wrappedView.getController().setOnShowQuotationPdf(this::showPDFWithPdfViewer);
        getChildren().add(wrappedView.getView());
    }

    /**
     * Runs the service call through the shell's execute. On success, the response bytes go into a
     * new temporary file, a fresh drawer view is loaded with the quotation and that file, and the
     * drawer opens under the sales module. An IOException is only logged, and no drawer opens.
     */
    private void showPDFWithPdfViewer(ElectricityQuotation quotation) {
        shell.execute(ServiceInvocation.create("Showing quotation PDF ...",
                () -> quotationService.getElectricityQuotationPdf(quotation.getId()).execute()
        ).onSuccess(response -> {
            try {
                File file = File.createTempFile("quotation", ".pdf");
                Files.write(file.toPath(), response.bytes());
                QuotationDrawerView quotationDrawerView = quotationDrawerViewProvider.get();
                quotationDrawerView.setQuotation(quotation);
                quotationDrawerView.load(quotation, file);

                shell.showDrawer(new Shell.Drawer(wrap(quotationDrawerView), module, "electricity.quotation.pdf.drawer"));
            } catch (IOException e) {
                LoggingDomain.VIEW.error("error while showing PDF file", e);
            }
        }));
    }

    /**
     * Adds 20 pixels of padding below the drawer content.
     */
    private Node wrap(Node node) {
        StackPane wrapper = new StackPane(node);
        wrapper.setPadding(new Insets(0, 0, 20, 0));
        return wrapper;
    }


    public ElectricityRatePlanDetailView getWrappedView() {
        return wrappedView;
    }
}
