/*
 * Drives the market data module through its pages as a user would and checks the figures the views
 * end up holding. Each test opens the module, moves to a page through a module method, finds views
 * by type or style class, and waits with await for background loads before asserting. The helpers
 * share the module field and the program's injection context: weather reads the forecast held by
 * WeatherView's controller, and lastPriceOnItsAxis reads chart layout on the FX thread. Some
 * expected values depend on the current UTC hour.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.io.FileHandler;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.SearchField;

import uk.co.pelmedor.crm.market.data.model.nationalgrid.NationalGridRegion;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.ui.module.marketdata.carbon.CarbonChartView;
import uk.co.pelmedor.desktop.ui.module.marketdata.carbon.GenerationMixPane;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.CarbonIntensityTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.SysPriceTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.WeatherTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.WeatherForecast;
import uk.co.pelmedor.desktop.ui.module.marketdata.sysprice.SysPriceChartView;
import uk.co.pelmedor.desktop.ui.module.marketdata.weather.DailyWeatherBox;
import uk.co.pelmedor.desktop.ui.module.marketdata.weather.HourlyWeatherGridTableView;
import uk.co.pelmedor.desktop.ui.module.marketdata.weather.WeatherView;

/**
 * The market data jobs on the seed's records, which SeedDays dates from today.
 */
class MarketDataJobsTest extends ProgramTest {

    private MarketDataModule module;

    /**
     * The module is opened first because the page Runnable calls methods on it; that Runnable then
     * runs inside interact.
     */
    private void open(Runnable page) {
        module = openModule(MarketDataModule.class);
        interact(page);
    }

    /** A click as the user's mouse or key gives it; the window is larger than the test display. */
    private void click(Node node) {
        // Firing a ButtonBase runs its action without moving the pointer, so a button lying past
        // the display's edge still acts; any other node goes to the click(node, 1) overload.
        if (node instanceof ButtonBase button) {
            interact(button::fire);
        } else {
            click(node, 1);
        }
    }

    private void search(SearchField<String> field, String town) {
        // Typing, selecting and the ENTER release happen in one interact, so the field sees them
        // in this order with the ENTER release last.
        interact(() -> {
            field.getEditor().setText(town);
            field.select(town);
            Event.fireEvent(field.getEditor(), new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
        });
    }

    /**
     * Null until the view has loaded a forecast, which is why aTownTheSeedLacksFindsNothing awaits
     * a non-null value first.
     */
    private WeatherForecast weather() {
        return context.getInstance(WeatherView.class).getController().getWeatherForecast();
    }

    /** Opens the details of the London region, whose DUoS charges the seed holds. */
    private void showLondon() {
        open(() -> module.showCharges());
        // Picks the first region row that holds a London label; orElseThrow fails the test at once
        // if there is none.
        Node london = from(shell).lookup(".electricity-distribution-region-view").queryAll().stream()
                .filter(row -> from(row).lookup("London").tryQuery().isPresent()).findFirst().orElseThrow();
        click(from(london).lookup("Show details").query());
    }

    /** The tariffs of the DUoS charges the table lists. */
    private List<String> tariffs(TableView<DistributionNetworkCharge> table) {
        return table.getItems().stream().map(DistributionNetworkCharge::getDnoTariffName).sorted().toList();
    }

    /**
     * The price axis's tick marks put the value of the day's last buy price where its point lies
     * (read on the FX thread, which lays both out).
     */
    private boolean lastPriceOnItsAxis(SysPriceChartView chart, NumberAxis prices) throws Exception {
        return WaitForAsyncUtils.asyncFx(() -> {
            Axis.TickMark<Number> low = prices.getTickMarks().getFirst();
            Axis.TickMark<Number> high = prices.getTickMarks().getLast();
            MultiAxisChart.Data<Number, Number> last = chart.getBuyPriceSeries().getData().getLast();
            // Maps the price to a pixel by linear interpolation between the first and last ticks:
            // with low at value 0 and position 300 and high at value 100 and position 0, a price
            // of 75 gives 300 + 75 × (0 − 300) / 100 = 75. If both ticks carry the same value, the
            // division yields NaN or infinity and the check returns false.
            double y = low.getPosition() + (last.getYValue().doubleValue() - low.getValue().doubleValue())
                    * (high.getPosition() - low.getPosition()) / (high.getValue().doubleValue() - low.getValue().doubleValue());
            Node point = last.getNode();
            // The point's centre, its layout y plus half its height, must lie within one pixel of
            // that position.
            return Math.abs(point.getLayoutY() + point.getLayoutBounds().getHeight() / 2 - y) < 1;
        }).get();
    }

    @Test
    void theStartPageTilesShowTodaysLatestValues() {
        module = openModule(MarketDataModule.class);
        SysPriceTileView prices = from(shell).lookup(".system-price-tile-view").queryAs(SysPriceTileView.class);
        CarbonIntensityTileView carbon = from(shell).lookup((Node n) -> n instanceof CarbonIntensityTileView).query();
        WeatherTileView weather = from(shell).lookup((Node n) -> n instanceof WeatherTileView).query();
        // The three tiles load separately, so the test waits until each one has data before
        // reading any of them.
        await(() -> prices.getData() != null && carbon.getData() != null && weather.getData() != null);

        assertEquals(75.2, prices.getData().getPrice().getData());
        // The expected intensity is picked by quarter of the UTC day: at 14:00 the hour 14 divided
        // by 6 gives index 2, so 179 is expected.
        assertEquals(new double[] {132, 158, 179, 164}[LocalTime.now(ZoneOffset.UTC).getHour() / 6], carbon.getData().getPrice().getData());
        assertEquals(4.2, weather.getData().getWindSpeed());
    }

    @Test
    void theWeatherOfATownShowsItsDaysAndTheHoursOfTheDayChosen() {
        open(() -> module.showWeather());
        SearchField<String> search = from(shell).lookup((Node n) -> n instanceof SearchField).query();
        DailyWeatherBox days = from(shell).lookup((Node n) -> n instanceof DailyWeatherBox).query();
        HourlyWeatherGridTableView hours = from(shell).lookup((Node n) -> n instanceof HourlyWeatherGridTableView).query();
        search(search, "Birmingham");
        await(() -> "Birmingham".equals(weather().getLocation()) && days.getItems().size() == 2);
        // The hour table, read once the days are in, holds two entries before any day is chosen.
        assertEquals(2, hours.getItems().size());

        // reduce keeping the second of each pair returns the last day box; choosing it narrows the
        // hour table to that day's single entry.
        click(from(shell).lookup(".daily-weather-box > *").queryAll().stream().reduce((first, second) -> second).orElseThrow());
        assertEquals(1, hours.getItems().size());
        assertEquals(3.2, hours.getItems().getFirst().getTemperature());
    }

    @Test
    void aTownTheSeedLacksFindsNothing() {
        open(() -> module.showWeather());
        SearchField<String> search = from(shell).lookup((Node n) -> n instanceof SearchField).query();
        await(() -> weather() != null);
        search(search, "Atlantis");
        // A search that finds nothing leaves nothing to await, so the test pauses 500 ms, lets
        // await run once, and then expects the forecast still to be London's.
        sleep(500);
        await(() -> true);
        assertEquals("London", weather().getLocation());
    }

    @Test
    void theCarbonIntensityAndGenerationMixOfARegion() {
        open(() -> module.showCarbon());
        ComboBox<NationalGridRegion> regions = from(shell).lookup(".carbon-view .combo-box").query();
        CarbonChartView chart = from(shell).lookup((Node n) -> n instanceof CarbonChartView).query();
        GenerationMixPane mix = from(shell).lookup((Node n) -> n instanceof GenerationMixPane).query();
        // The region list fills in the background; two regions are expected, and the last is
        // chosen, after which the mix and the four-point forecast are awaited.
        await(() -> regions.getItems().size() == 2);

        interact(() -> regions.setValue(regions.getItems().getLast()));
        await(() -> !mix.getEnergyInfos().isEmpty() && mix.getEnergyInfos().getFirst().getProportion() == 0.298);
        await(() -> chart.getForecastSeries().getData().size() == 4);
        assertEquals(146, chart.getForecastSeries().getData().getFirst().getYValue().intValue());
    }

    @Test
    void theNetworkOperatorsAndTheDistributionAndTransmissionChargesOfARegion() {
        showLondon();
        assertEquals(14, from(shell).lookup(".electricity-distribution-region-view").queryAll().size());

        // Once the distribution charges show the Domestic Aggregated tariff, the TNoUS Charges tab
        // is opened and a 4.2 label must appear.
        await(() -> from(shell).lookup(".distribution-network-charges-view .tariff-label").queryAllAs(Label.class).stream()
                .anyMatch(label -> "Domestic Aggregated".equals(label.getText())));
        click(from(shell).lookup("TNoUS Charges").query());
        await(() -> from(shell).lookup("4.2").tryQuery().isPresent());
    }

    @Test
    void aRegionsDistributionChargesSearchedAndFilteredByYearAndTheFiltersSavedInTheWorkspace() throws Exception {
        showLondon();
        Node charges = from(shell).lookup(".distribution-network-charges-view").query();
        ShellFilterView<DistributionNetworkCharge> filters = from(charges).lookup((Node n) -> n instanceof ShellFilterView).query();
        TableView<DistributionNetworkCharge> table = from(charges).lookup((Node n) -> n instanceof TableView).query();
        // Four filter groups are expected, the first holding two year filters, one of which is
        // named 2026/2027.
        await(() -> filters.getFilterGroups().size() == 4 && filters.getFilterGroups().getFirst().getFilters().size() == 2);
        FilterView.Filter<DistributionNetworkCharge> year2026 = filters.getFilterGroups().getFirst().getFilters().stream()
                .filter(filter -> "2026/2027".equals(filter.getName())).findFirst().orElseThrow();
        // the charges listed on opening pass the filters selected by default (this year's, In Use)
        assertTrue(table.getItems().stream().allMatch(charge -> filters.getFilters().stream().allMatch(filter -> filter.test(charge))));

        // With no filter selected both tariffs show; the text "non" then keeps only Non-Domestic
        // Aggregated, so the test expects the text match to ignore case.
        click("Clear Filter");
        assertEquals(List.of("Domestic Aggregated", "Non-Domestic Aggregated"), tariffs(table));
        interact(() -> filters.setFilterText("non"));
        assertEquals(List.of("Non-Domestic Aggregated"), tariffs(table));
        // Clearing the text and selecting the 2026/2027 filter in one interact leaves only the
        // Domestic Aggregated charge.
        interact(() -> {
            filters.setFilterText("");
            filters.getFilters().add(year2026);
        });
        assertEquals(List.of("Domestic Aggregated"), tariffs(table));

        // written as the program's workspace file is written on each change
        File workspace = Files.createTempFile("acme-config", ".xml").toFile();
        // Saving the shell's configuration and loading it into a fresh XMLConfiguration checks the
        // selection as it reads back from the file: the 2026 year key true, the 2025 one false.
        new FileHandler(shell.getConfiguration()).save(workspace);
        XMLConfiguration saved = new XMLConfiguration();
        new FileHandler(saved).load(workspace);
        assertTrue(saved.getBoolean("filter-views.distribution-network-charges.groups.year.year-2026"));
        assertFalse(saved.getBoolean("filter-views.distribution-network-charges.groups.year.year-2025"));
    }

    @Test
    void theSystemPricesOfADayAndOfADayWithoutPrices() throws Exception {
        open(() -> module.showSystem());
        SysPriceChartView chart = from(shell).lookup((Node n) -> n instanceof SysPriceChartView).query();
        await(() -> chart.getBuyPriceSeries().getData().size() == 6);
        // looked up on the FX thread, as the axis's tick labels fade in and out of it
        NumberAxis prices = WaitForAsyncUtils.asyncFx(() -> from(chart).lookup(".axis").queryAllAs(NumberAxis.class).stream()
                .filter(axis -> axis.isAutoRanging()).findFirst().orElseThrow()).get();
        // Repeated by await until the point and the axis agree, since both are laid out on the FX
        // thread.
        await(() -> lastPriceOnItsAxis(chart, prices));

        click(from(shell).lookup(".sysprice-chart-view .previous-button").query());
        // One click back: twelve points are expected, the last at 88.9, and the last point must
        // again sit on the axis.
        await(() -> chart.getBuyPriceSeries().getData().size() == 12);
        assertEquals(88.9, chart.getBuyPriceSeries().getData().getLast().getYValue());
        await(() -> lastPriceOnItsAxis(chart, prices));

        click(from(shell).lookup(".sysprice-chart-view .previous-button").query());
        await(() -> chart.getBuyPriceSeries().getData().isEmpty());
        // On a day with no prices the series empties; the upper bound recorded at that moment must
        // be unchanged after a 300 ms pause, so the axis keeps its range.
        double upper = prices.getUpperBound();
        sleep(300);
        await(() -> true);
        assertEquals(upper, prices.getUpperBound());
    }
}
