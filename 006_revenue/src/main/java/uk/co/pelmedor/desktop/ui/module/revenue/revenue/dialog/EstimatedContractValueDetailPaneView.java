package uk.co.pelmedor.desktop.ui.module.revenue.revenue.dialog;

import com.airhacks.afterburner.views.FXMLView;

public class EstimatedContractValueDetailPaneView extends FXMLView {

    /**
     * Get controller (also known as presenter for this {@link FXMLView})
     *
     * @return {@link EstimatedContractValueDetailPaneController}
     */
    public EstimatedContractValueDetailPaneController getController() {
        // The cast relies on the matching FXML declaring
        // EstimatedContractValueDetailPaneController as its controller.
        return (EstimatedContractValueDetailPaneController) getPresenter();
    }
}
