/*
 * Injectable singleton view that hands the shell to its FXML-backed base class and exposes its
 * presenter as the weather controller.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.weather;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class WeatherView extends PelmedorFXMLView {

    @Inject
    public WeatherView(CrmShell shell) {
        super(shell);
    }

    public WeatherController getController() {
        return (WeatherController) getPresenter();
    }
}
