/*
 * Drives the system price page. Initialize sets the chart to today's London date, loads that day,
 * and wires Next and Previous to move one day at a time; every date change then reloads through
 * the dateProperty listener. Each load clears both series and runs the remote call through the
 * shell. On success it fills the series by settlement period and hides the sell line when it
 * matches buy. Failures and exceptions go to the shell's error dialog with the requested date.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.sysprice;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import uk.co.pelmedor.crm.market.data.hub.service.client.ElexonSystemBuyAndSellPricesServices;
import uk.co.pelmedor.crm.market.data.model.elexon.ElexonSystemBuySellPrice;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;

@Singleton
public class SysPriceController implements Initializable {

    @Inject
    private ElexonSystemBuyAndSellPricesServices elexonSystemBuyAndSellPricesServices;

    @FXML
    private SysPriceChartView sysPriceChartView;

    @FXML
    private PageHeader pageHeader;

    @Inject
    private MarketDataModule module;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        pageHeader.setOnBack(() -> module.showLaunchPad());
        pageHeader.setUpdatable(true);
        // The date is set before the listener at the end of this method is attached, so this set
        // does not trigger a load; the explicit loadData call does it once.
        sysPriceChartView.setDate(TimeUtils.LondonTime.currentLocalDate());
        loadData();

        sysPriceChartView.setOnNext(() -> {
            LocalDate date = sysPriceChartView.getDate();
            date = date.plusDays(1);
            sysPriceChartView.setDate(date);
        });

        // Next is disabled when the view shows today or later: today is after yesterday, so true;
        // yesterday is not, so Next stays enabled.
        sysPriceChartView.disableNextProperty().bind(Bindings.createBooleanBinding(() ->
                sysPriceChartView.getDate().isAfter(TimeUtils.LondonTime.currentLocalDate().minusDays(1)), sysPriceChartView.dateProperty()));

        sysPriceChartView.setOnPrevious(() -> {
            LocalDate date = sysPriceChartView.getDate();
            date = date.minusDays(1);
            sysPriceChartView.setDate(date);
        });

        // Next and Previous only call setDate, so this listener is what makes each step fetch new
        // data.
        sysPriceChartView.dateProperty().addListener((observable, oldValue, newValue) -> loadData());
    }

    public void loadData() {
        MultiAxisChart.Series<Number, Number> buyPriceSeries = sysPriceChartView.getBuyPriceSeries();
        MultiAxisChart.Series<Number, Number> sellPriceSeries = sysPriceChartView.getSellPriceSeries();

        // Clearing first leaves the chart empty while the request runs and if it fails.
        buyPriceSeries.getData().clear();
        sellPriceSeries.getData().clear();

        // The date is captured here for the success handler, so after quick steps through several
        // days only the response for the date now shown is drawn.
        LocalDate date = sysPriceChartView.getDate();

        ((CrmShell) module.getShell())
                .execute(
                        ServiceInvocation.create("Loading system buy and sell prices ...",
                                        () -> elexonSystemBuyAndSellPricesServices
                                                .getSystemBuySellPriceForDate(date)
                                                .execute())
                                .onSuccess(response -> {
                                    // A response for a date the view has moved away from is ignored.
                                    if (!date.equals(sysPriceChartView.getDate())) {
                                        return;
                                    }
                                    List<ElexonSystemBuySellPrice> priceList = response.elexonSystemBuySellPrices();

                                    // A null list throws before any data is set, so the series
                                    // stay cleared; an empty list passes and leaves the sell
                                    // series hidden, because the flag below stays true.
                                    if (priceList == null) {
                                        throw new RuntimeException("No data found");
                                    }

                                    List<MultiAxisChart.Data<Number, Number>> buyDataList = new ArrayList<>();
                                    List<MultiAxisChart.Data<Number, Number>> sellDataList = new ArrayList<>();

                                    // Starts true and turns false at the first period where buy
                                    // and sell differ: 50/50 then 60/60 keeps it true, 50/50 then
                                    // 60/55 makes it false.
                                    boolean dataAlwaysEquals = true;

                                    for (ElexonSystemBuySellPrice price: priceList) {
                                        double buyPrice = price.systemBuyPrice();
                                        double sellPrice = price.systemSellPrice();

                                        if (dataAlwaysEquals && buyPrice != sellPrice) {
                                            dataAlwaysEquals = false;
                                        }

                                        // The settlement period becomes the x value, lining points
                                        // up with the 1 to 48 axis.
                                        buyDataList.add(new MultiAxisChart.Data<>(price.settlementPeriod(), buyPrice));
                                        sellDataList.add(new MultiAxisChart.Data<>(price.settlementPeriod(), sellPrice));
                                    }

                                    buyPriceSeries.getData().setAll(buyDataList);
                                    sellPriceSeries.getData().setAll(sellDataList);

                                    ObservableList<MultiAxisChart.Series<Number, Number>> series = sysPriceChartView.getLineChart().getData();

                                    // the sell series is only shown when it differs from the buy series
                                    if (dataAlwaysEquals) {
                                        series.remove(sellPriceSeries);
                                    } else if (!series.contains(sellPriceSeries)) {
                                        series.add(sellPriceSeries);
                                    }

                                    sysPriceChartView.refresh();
                                })
                                .onFailure((title, error) -> ((CrmShell) module.getShell()).showError("Loading Error",
                                        "Failed to load system buy and sell prices for ["
                                                + DateTimeFormatters.Date.SHORT_FORMATTER.format(date) + "].", error))
                                .onException((title, exception) -> ((CrmShell) module.getShell()).showError("Exception Occurred",
                                        "An unexpected error occurred while loading prices for ["
                                                + DateTimeFormatters.Date.SHORT_FORMATTER.format(date) + "].", exception)));
    }

}
