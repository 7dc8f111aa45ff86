/*
 * Singleton afterburner view that loads the carbon summary FXML and its controller.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.carbon;

import com.airhacks.afterburner.views.FXMLView;

import jakarta.inject.Singleton;

@Singleton
public class CarbonSummaryView extends FXMLView {
}
