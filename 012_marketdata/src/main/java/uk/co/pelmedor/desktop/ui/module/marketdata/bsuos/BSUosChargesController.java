/*
 * Wires the BSUoS page once FXML injection is done: it fills the market segment with two toggle
 * buttons, sets the chart's next and previous handlers, connects the header's back action to the
 * module launch pad, and then fills the chart. Chart data comes from a generator utility, not from
 * a data source.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.bsuos;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import uk.co.pelmedor.desktop.crmshell.CrmSegmentedButton;
import uk.co.pelmedor.desktop.crmshell.CrmToggleButton;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

@Singleton
public class BSUosChargesController implements Initializable {
    @FXML
    private CrmSegmentedButton marketSegment;
    @FXML
    private BSUosChargesChartView bsuChartView;
    @FXML
    private PageHeader pageHeader;
    @Inject
    private MarketDataModule module;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // This runs before loadData, so the chart's controls are configured before any points are
        // drawn.
        initSettings();
        pageHeader.setOnBack(() -> module.showLaunchPad());
        pageHeader.setUpdatable(true);
        loadData();
    }

    private void initSettings() {
        marketSegment.getButtons().setAll(
                new CrmToggleButton("Actuals"),
                new CrmToggleButton("Forecast")
        );

        // For now both navigation handlers only print to standard output and leave the chart data
        // unchanged.
        bsuChartView.setOnNext(() -> System.out.println("next"));
        bsuChartView.setOnPrevious(() -> System.out.println("prev"));
    }

    public void loadData() {
        bsuChartView.getDataSeries().getData().clear();

        // The 24 points match the 24 hourly positions on the chart's hour axis.
        bsuChartView.getDataSeries().getData().setAll(
                GenerateTestDataUtil.generateMultiData(24, 50, 350)
        );
    }
}
