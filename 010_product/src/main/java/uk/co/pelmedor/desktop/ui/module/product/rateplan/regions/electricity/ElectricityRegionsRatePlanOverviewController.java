/*
 * Delegates the overview of an electricity regions rate plan to a nested rate plan overview
 * controller injected from FXML. Its session is bound to this controller's session in initialize,
 * so both show the same session, and getRatePlanOverviewController exposes it. loadData does
 * nothing.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.RatePlanOverviewController;

@Singleton
public class ElectricityRegionsRatePlanOverviewController
        extends AbstractElectricityRegionsRatePlanSessionController {

    @FXML
    private RatePlanOverviewController ratePlanOverviewController;

    public void initialize(URL location, ResourceBundle resources) {
        ratePlanOverviewController.sessionProperty().bind(sessionProperty());
    }

    @Override
    protected void loadData(ElectricityRegionsRatePlans modelObject) {

    }

    public RatePlanOverviewController getRatePlanOverviewController() {
        return ratePlanOverviewController;
    }
}
