/*
 * Base for contract sessions. Each instance adds and shows a single "Details" page in its
 * constructor. The service fields are filled by field injection, which happens after construction,
 * so they are still null inside the constructor.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;

public abstract class ContractSession<T, SELF extends ContractSession<T, SELF>> extends Session<T, SELF> {

    private final SessionPage detailsPage;

    @Inject
    protected ProductsService productsService;

    @Inject
    protected ProductContractsService productContractsService;

    protected ContractSession() {
        detailsPage = new SessionPage("Details");
        getPages().addAll(detailsPage);

        showPage(detailsPage);
    }

    public SessionPage getDetailsPage() {
        return detailsPage;
    }

    public void showDetails() {
        detailsPage.setVisible(true);
    }
}
