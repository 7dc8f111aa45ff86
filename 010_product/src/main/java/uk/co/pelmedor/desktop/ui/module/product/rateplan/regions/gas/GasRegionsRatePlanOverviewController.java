/*
 * Controller for the gas regions rate plan overview that delegates to a RatePlanOverviewController
 * embedded from FXML. initialize binds the embedded controller's session to this controller's
 * session so both follow the same session, loadData does nothing, and the embedded controller is
 * exposed to callers.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.RatePlanOverviewController;

@Singleton
public class GasRegionsRatePlanOverviewController extends AbstractGasRegionsRatePlanSessionController {

    @FXML
    private RatePlanOverviewController ratePlanOverviewController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ratePlanOverviewController.sessionProperty().bind(sessionProperty());
    }

    @Override
    protected void loadData(GasRegionsRatePlans modelObject) {
    }

    public RatePlanOverviewController getRatePlanOverviewController() {
        return ratePlanOverviewController;
    }

}
