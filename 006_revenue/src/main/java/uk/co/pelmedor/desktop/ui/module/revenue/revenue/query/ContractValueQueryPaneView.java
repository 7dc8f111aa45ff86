package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import com.airhacks.afterburner.views.FXMLView;

/**
 * View that provides a container for an view that shows filters for a value query
 */
public class ContractValueQueryPaneView extends FXMLView {
    /**
     * Get controller (also known as presenter for this {@link FXMLView})
     *
     * @return {@link ContractValueQueryPaneController}
     */
    public ContractValueQueryPaneController getController() {
        // The cast relies on the matching FXML declaring ContractValueQueryPaneController as its
        // controller.
        return (ContractValueQueryPaneController) super.getPresenter();
    }
}
