/*
 * Controller for the gas rate plan overview panel that delegates to a nested
 * RatePlanOverviewController injected from FXML. initialize binds the nested controller's session
 * to this one's, so both always hold the same rate plan session.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.RatePlanOverviewController;

@Singleton
public class GasRatePlanOverviewController extends SessionController<GasRatePlan, GasRatePlanSession> {

    @FXML
    private RatePlanOverviewController ratePlanOverviewController;

    public void initialize(URL location, ResourceBundle resources) {
        ratePlanOverviewController.sessionProperty().bind(sessionProperty());
    }

    /**
     * This controller loads nothing itself; the nested controller receives the session through the
     * binding.
     */
    @Override
    protected void loadData(GasRatePlan modelObject) {
    }

    public RatePlanOverviewController getRatePlanOverviewController() {
        return ratePlanOverviewController;
    }
}
