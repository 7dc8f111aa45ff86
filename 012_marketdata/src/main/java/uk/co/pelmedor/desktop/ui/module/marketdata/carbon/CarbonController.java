/*
 * Drives the carbon intensity page, where the user picks a National Grid region and sees a
 * four-day summary, the current generation mix and a one-day chart of forecast and actual
 * intensity. The region property is the shared state: it is bound both ways to the region combo
 * box, and any change to it reloads all three views through loadData. Changing the chart date
 * reloads only the chart. Each load goes through the shell as a service invocation, and results
 * are written into the page's panes in callbacks. getCurrentData picks, for the summary and the
 * mix, the entry whose time slot holds the present clock time.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.carbon;

import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.market.data.hub.service.client.CarbonIntensityServices;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensity;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensityResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensitySummary;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.GenerationMixResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.GenerationMixes;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.NationalGridBaseResponse;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.NationalGridRegion;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.CarbonStatistics;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.CarbonSummary;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.EnergyInfo;

@Singleton
public class CarbonController implements Initializable {

    @FXML
    private SectionPane chartSectionPane;

    @FXML
    private PageHeader pageHeader;

    @FXML
    private CarbonChartView carbonChartView;

    @FXML
    private CarbonSummaryController carbonSummaryController;

    @FXML
    private GenerationMixPane generationMixPane;

    @FXML
    private ComboBox<NationalGridRegion> dnoRegionComboBoX;

    @Inject
    private MarketDataModule module;

    @Inject
    private CarbonIntensityServices carbonIntensityServices;

    @Inject
    private CrmShell shell;

    /**
     * Selected region, bound both ways to the combo box value, so a pick in the combo and a call
     * to setRegion update each other. It stays null until the region list has loaded and a value
     * has been chosen.
     */
    private final ObjectProperty<NationalGridRegion> region = new SimpleObjectProperty<>(this, "regionShortName");

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The title ends in an empty string while no region is selected, and it re-evaluates
        // whenever the region changes.
        chartSectionPane.titleProperty().bind(Bindings.createStringBinding(() -> "Carbon Intensity for " + (getRegion() != null ? getRegion().shortName() : ""), regionProperty()));
        // Only GB has actual values, and only for days before today in London time. The text
        // therefore depends on both the region and the chart date, and both are listed as
        // dependencies.
        chartSectionPane.subtitleProperty().bind(Bindings.createStringBinding(() -> {
            String regionShortName = getRegionShortName();
            if (Objects.equals("GB", regionShortName)) {
                LocalDate date = carbonChartView.getDate();
                if (date.isBefore(TimeUtils.LondonTime.currentLocalDate())) {
                    return "Chart contains forecast and actual data.";
                } else {
                    return "Chart contains only forecast data as it is showing today's date.";
                }
            }
            return "Chart contains forecast data only. Actual data is only available for region GB.";
        }, regionProperty(), carbonChartView.dateProperty()));
        // The region binding and subscription are set up before the final loadData call. That call
        // does nothing if the region list has not yet filled the combo; the later region change
        // triggers the first real load instead.
        initPageHeader();
        initChart();
        loadData();
    }

    private void initPageHeader() {
        pageHeader.setOnBack(() -> module.showLaunchPad());
        pageHeader.setUpdatable(true);
        // The combo button shows only the short name, while the drop-down cells show the short
        // name and the DNO region.
        dnoRegionComboBoX.setConverter(new SimpleStringConverter<>(item -> item.shortName()));
        dnoRegionComboBoX.setCellFactory(listView -> new NationalGridRegionListCell());
        fillDnoRegionComboBox();
        regionProperty().bindBidirectional(dnoRegionComboBoX.valueProperty());
        // Any later change to the region reloads the summary, the mix and the chart together.
        regionProperty().subscribe(this::loadData);
    }

    /**
     * Replaces the combo items with the fetched regions and selects GB by default, falling back to
     * the first region if none is named GB. A null result leaves the combo as it was. An empty
     * list clears the items but does not change the value.
     */
    private void fillDnoRegionComboBox() {
        shell.execute(ServiceInvocation.create("Loading national grid regions ...", () -> {
                    return carbonIntensityServices.getNationalGridRegions().execute();
                }).onSuccess(regions -> {
                    if (regions != null) {
                        dnoRegionComboBoX.getItems().setAll(regions);
                        if (!regions.isEmpty()) {
                            regions.forEach(region -> {
                                // If several regions are called GB, each one is set in turn, so
                                // the last one stays selected.
                                if (StringUtils.equals("GB", region.shortName())) {
                                    dnoRegionComboBoX.setValue(region);
                                }
                            });
                            if (dnoRegionComboBoX.getValue() == null) {
                                dnoRegionComboBoX.setValue(regions.getFirst());
                            }
                        }
                    }
                })
        );
    }

    private void initChart() {
        // Only the chart follows the date. The summary and the mix always show data around the
        // present day.
        carbonChartView.dateProperty().addListener((observable, oldDate, newDate) -> loadCarbonChartData());
        // Previous and next move the date by one day, which fires the listener above and reloads
        // the chart.
        carbonChartView.setOnPrevious(() -> carbonChartView.setDate(carbonChartView.getDate().minusDays(1)));
        carbonChartView.setOnNext(() -> carbonChartView.setDate(carbonChartView.getDate().plusDays(1)));
    }

    /**
     * Starts three independent loads without waiting for any of them. With no region selected it
     * does nothing.
     */
    public void loadData() {
        if (getRegion() != null) {
            loadSummaryData();
            loadCarbonMixData();
            loadCarbonChartData();
        }
    }

    /**
     * Fetches three things at the same time and combines them once all have finished: daily
     * summaries from two days ago to tomorrow, and today's and yesterday's half-hour intensities.
     * The region is read into locals first, so the requests use the region that was selected when
     * the load began.
     */
    private void loadSummaryData() {
        String dnoRegion = getRegionDnoName();
        String shortName = getRegionShortName();
        carbonSummaryController.setRegionShortName(shortName);

        // With today the 10th, the period runs from the 8th to the 11th, which is the four days
        // that the size check below expects.
        LocalDate periodStart = TimeUtils.LondonTime.currentLocalDate().minusDays(2);
        LocalDate periodEnd = TimeUtils.LondonTime.currentLocalDate().plusDays(1);

        LocalDate today = TimeUtils.LondonTime.currentLocalDate();
        LocalDate yesterday = today.minusDays(1);

        CompletableFuture<List<CarbonIntensitySummary>> listCompletableFuture = shell.execute(ServiceInvocation.create("Loading carbon intensity summary ...", () ->
                        carbonIntensityServices.getCarbonIntensitySummariesForPeriod(dnoRegion, periodStart, periodEnd).execute())
                .onException((title, exception) -> shell.showError("Exception Occurred", "An unexpected error occurred while loading carbon intensity summary data.", exception))
                .onFailure((title, error) -> shell.showError("Loading Error", "Failed to load carbon intensity summary data.", error))
        );

        CompletableFuture<List<CarbonIntensityResponse>> todayCarbonIntensity = shell.execute(ServiceInvocation.create("Loading today's carbon intensity ...", () ->
                        carbonIntensityServices.getCarbonIntensitiesForRegionForPeriod(dnoRegion, today, today).execute())
                .onException((title, exception) -> shell.showError("Exception Occurred", "An unexpected error occurred while loading today's carbon intensity data.", exception))
                .onFailure((title, error) -> shell.showError("Loading Error", "Failed to load today's carbon intensity data.", error))
        );

        CompletableFuture<List<CarbonIntensityResponse>> yesterdayCarbonIntensity = shell.execute(ServiceInvocation.create("Loading yesterday's carbon intensity ...", () ->
                        carbonIntensityServices.getCarbonIntensitiesForRegionForPeriod(dnoRegion, yesterday, yesterday).execute())
                .onException((title, exception) -> shell.showError("Exception Occurred", "An unexpected error occurred while loading yesterday's carbon intensity data.", exception))
                .onFailure((title, error) -> shell.showError("Loading Error", "Failed to load yesterday's carbon intensity data.", error))
        );

        // The combined step runs only after all three futures are complete, so the join calls
        // below return at once instead of blocking. If any of them completes exceptionally, allOf
        // does too, and the step is skipped.
        CompletableFuture.allOf(listCompletableFuture, todayCarbonIntensity, yesterdayCarbonIntensity)
                .thenRun(() -> {

                    List<CarbonIntensitySummary> summaries = listCompletableFuture.join();
                    List<CarbonIntensityResponse> todayCarbonIntensityList = todayCarbonIntensity.join();
                    List<CarbonIntensityResponse> yesterdayCarbonIntensityList = yesterdayCarbonIntensity.join();

                    // Each of the four summaries maps to a fixed day, so any other count, or a
                    // missing intensity list, abandons the update. The thrown exception completes
                    // the dependent stage exceptionally, and the summary pane keeps its previous
                    // data.
                    if (summaries != null && summaries.size() == 4 && todayCarbonIntensityList != null && yesterdayCarbonIntensityList != null) {

                        // Sorting by date makes the positions reliable: 0 is the day before
                        // yesterday, 1 is yesterday, 2 is today and 3 is tomorrow.
                        summaries.sort(Comparator.comparing(CarbonIntensitySummary::date));

                        CarbonSummary carbonSummary = new CarbonSummary();
                        // getCurrentData takes the date from the first entry in each list, so for
                        // the yesterday list it finds the slot at the same clock time as now, one
                        // day earlier.
                        carbonSummary.setCurrentValue(getCurrentCarbonIntensityValue(todayCarbonIntensityList, CarbonIntensityType.FORECAST));
                        carbonSummary.setYesterdayValue(getCurrentCarbonIntensityValue(yesterdayCarbonIntensityList, CarbonIntensityType.ACTUAL));

                        CarbonIntensitySummary beforeYesterdayData = summaries.getFirst();
                        carbonSummary.setBeforeYesterday(new CarbonStatistics(beforeYesterdayData.date(), beforeYesterdayData.avg(), beforeYesterdayData.max(), beforeYesterdayData.min()));

                        CarbonIntensitySummary yesterdayData = summaries.get(1);
                        carbonSummary.setYesterday(new CarbonStatistics(yesterdayData.date(), yesterdayData.avg(), yesterdayData.max(), yesterdayData.min()));

                        CarbonIntensitySummary todayData = summaries.get(2);
                        carbonSummary.setToday(new CarbonStatistics(todayData.date(), todayData.avg(), todayData.max(), todayData.min()));

                        CarbonIntensitySummary tomorrowData = summaries.getLast();
                        carbonSummary.setTomorrow(new CarbonStatistics(tomorrowData.date(), tomorrowData.avg(), tomorrowData.max(), tomorrowData.min()));

                        carbonSummary.setLocalTime(LocalTime.now());

                        carbonSummaryController.setSummaryData(carbonSummary);
                    } else {
                        throw new RuntimeException("Failed to load carbon intensity data");
                    }
                });
    }

    /**
     * Returns the intensity of the slot that holds the present clock time and throws if no slot
     * matches. An actual value is used only for ACTUAL requests while the combo's DNO region
     * equals GB, and even then it falls back to the forecast when the actual is null. The Integer
     * chosen is unboxed to int, so a null here throws NullPointerException.
     */
    private int getCurrentCarbonIntensityValue(List<CarbonIntensityResponse> carbonIntensityResponseList, CarbonIntensityType type) {
        CarbonIntensityResponse currentData = getCurrentData(carbonIntensityResponseList);
        if (currentData == null) {
            throw new RuntimeException("Failed to get carbon intensity value.");
        }
        CarbonIntensity carbonIntensity = currentData.getCarbonIntensity();
        Integer actual = carbonIntensity.actual();
        Integer forecast = carbonIntensity.forecast();
        if (type == CarbonIntensityType.ACTUAL && StringUtils.equals("GB", dnoRegionComboBoX.getValue().dnoRegion())) {
            return actual == null ? forecast : actual;
        }
        return forecast;
    }

    /**
     * Loads today's generation mixes and shows the slot that covers the present time. The pane is
     * cleared before the lookup, so an earlier region's mix does not stay on screen when no slot
     * matches and only the warning is shown.
     */
    private void loadCarbonMixData() {
        generationMixPane.setRegionShortName(getRegionShortName());
        LocalDate today = TimeUtils.LondonTime.currentLocalDate();
        shell.execute(ServiceInvocation.create("Loading generation mix ...", () -> carbonIntensityServices.getGenerationMixesForRegionForPeriod(getRegionDnoName(), today, today).execute())
                .onSuccess(generationMixes -> {
                    generationMixPane.getEnergyInfos().clear();
                    GenerationMixResponse currentData = getCurrentData(generationMixes);
                    if (currentData == null) {
                        shell.showWarning("Generation Mix Data", "Failed to load generation mix data for " + MarkdownUtil.bold(DateTimeFormatters.Date.SHORT_FORMATTER.format(today)) + ".");
                    } else {
                        updateGenerationMixPane(currentData);
                    }
                })
                .onFailure((title, error) -> shell.showError("Loading Error", "Failed to load generation mix data for " + MarkdownUtil.bold(DateTimeFormatters.Date.SHORT_FORMATTER.format(today)) + ".", error))
                .onException((title, exception) -> shell.showError("Exception Occurred", "An unexpected error occurred while loading generation mix data for " + MarkdownUtil.bold(DateTimeFormatters.Date.SHORT_FORMATTER.format(today)) + ".", exception))
        );

    }

    /**
     * The service gives percentages, and the pane expects fractions, so 37.5 becomes 0.375. The
     * seven sources are always added in this fixed order.
     */
    private void updateGenerationMixPane(GenerationMixResponse currentData) {
        GenerationMixes mixes = currentData.getGenerationMixes();

        generationMixPane.getEnergyInfos().setAll(
                new EnergyInfo("Wind", mixes.getWindPercentage().doubleValue() / 100.0),
                new EnergyInfo("Solar", mixes.getSolarPercentage().doubleValue() / 100.0),
                new EnergyInfo("Hydro", mixes.getHydroPercentage().doubleValue() / 100.0),
                new EnergyInfo("Biomass", mixes.getBiomassPercentage().doubleValue() / 100.0),
                new EnergyInfo("Imports", mixes.getImportsPercentage().doubleValue() / 100.0),
                new EnergyInfo("Gas", mixes.getGasPercentage().doubleValue() / 100.0),
                new EnergyInfo("Nuclear", mixes.getNuclearPercentage().doubleValue() / 100.0)
        );
    }

    /**
     * The date is read once and reused for the request and the messages, so a date change during
     * the request does not mix two days.
     */
    private void loadCarbonChartData() {
        LocalDate date = carbonChartView.getDate();
        String formattedDate = DateTimeFormatters.Date.SHORT_FORMATTER.format(date);

        shell.execute(ServiceInvocation.create("Loading carbon intensity data for " + formattedDate, () -> carbonIntensityServices.getCarbonIntensitiesForRegionForPeriod(getRegionDnoName(), date, date).execute()).onSuccess(carbonIntensityResponses -> {
                    int size = carbonIntensityResponses.size();

                    List<XYChart.Data<Number, Number>> actuals = new ArrayList<>(size);
                    List<XYChart.Data<Number, Number>> forecasts = new ArrayList<>(size);

                    for (int i = 0; i < size; i++) {
                        CarbonIntensityResponse carbonIntensityResponse = carbonIntensityResponses.get(i);
                        CarbonIntensity carbonIntensity = carbonIntensityResponse.getCarbonIntensity();
                        Integer actual = carbonIntensity.actual();
                        Integer forecast = carbonIntensity.forecast();
                        // The x value is the slot's 1-based position in the response, not its
                        // time, so the first half hour of the day is plotted at 1. Missing values
                        // are plotted as 0 instead of leaving gaps.
                        actuals.add(new XYChart.Data<>(i + 1, actual == null ? 0 : actual));
                        forecasts.add(new XYChart.Data<>(i + 1, forecast == null ? 0 : forecast));
                    }

                    final XYChart.Series<Number, Number> actualSeries = carbonChartView.getActualSeries();
                    final XYChart.Series<Number, Number> forecastSeries = carbonChartView.getForecastSeries();

                    // Both series are refilled every time, even when the actual series is hidden,
                    // so that showing it later never shows an older day's data.
                    actualSeries.getData().setAll(actuals);
                    forecastSeries.getData().setAll(forecasts);

                    final ObservableList<XYChart.Series<Number, Number>> series = carbonChartView.getAreaChart().getData();
                    // The actual series is attached only for GB on a past date, the same rule the
                    // subtitle states. The contains check stops it from being added twice, and
                    // removing a series that is not attached leaves the list unchanged.
                    if (Objects.equals("GB", getRegionShortName()) && date.isBefore(TimeUtils.LondonTime.currentLocalDate())) {
                        if (!series.contains(actualSeries)) {
                            series.add(actualSeries);
                        }
                    } else {
                        series.remove(actualSeries);
                    }

                    carbonChartView.refresh();
                })
                .onFailure((title, error) -> shell.showError("Loading Error", "Failed to load carbon intensity data for [" + formattedDate + "].", error))
                .onException((title, exception) -> shell.showError("Exception Occurred", "An unexpected error occurred while loading carbon intensity data for [" + formattedDate + "].", exception))
        );
    }

    /**
     * Builds the present clock time on the first entry's date and at its offset, then returns the
     * first entry whose half-open range from start to end holds it. For example, a 10:00–10:30
     * slot matches at 10:15 and at 10:00, while 10:30 belongs to the next slot. It returns null
     * for an empty list or when no slot matches.
     */
    private <T extends NationalGridBaseResponse> T getCurrentData(List<T> list) {
        OffsetDateTime currentTimeSameOffset = null;

        for (T t : list) {
            OffsetDateTime fromDateTime = t.getFromDateTime();
            OffsetDateTime toDateTime = t.getToDateTime();

            if (currentTimeSameOffset == null) {
                currentTimeSameOffset = OffsetDateTime.of(fromDateTime.toLocalDate(), LocalTime.now(fromDateTime.getOffset()), fromDateTime.getOffset());
            }

            if (!currentTimeSameOffset.isBefore(fromDateTime) && currentTimeSameOffset.isBefore(toDateTime)) {
                return t;
            }
        }
        return null;
    }

    public NationalGridRegion getRegion() {
        return region.get();
    }

    public ObjectProperty<NationalGridRegion> regionProperty() {
        return region;
    }

    public void setRegion(NationalGridRegion region) {
        this.region.set(region);
    }

    /**
     * Returns null while no region is selected. The same holds for the short-name getter below.
     */
    private String getRegionDnoName() {
        return getRegion() != null ? getRegion().dnoRegion() : null;
    }

    private String getRegionShortName() {
        return getRegion() != null ? getRegion().shortName() : null;
    }

    /**
     * Chooses which value getCurrentCarbonIntensityValue reads: the actual value where the region
     * allows it, or the forecast.
     */
    private enum CarbonIntensityType {
        ACTUAL,
        FORECAST
    }

    /**
     * A two-line drop-down cell that shows the short name above the DNO region, which is marked
     * with a chevron icon. The labels and the container are built once per cell and reused as the
     * cell is given other items.
     */
    private static class NationalGridRegionListCell extends ListCell<NationalGridRegion> {

        private final VBox container;
        private final Label shortNamelabel;
        private final Label dnoRegionLabel;

        public NationalGridRegionListCell() {
            getStyleClass().add("dno-region-list-cell");
            shortNamelabel = new Label();
            shortNamelabel.getStyleClass().add("short-name-label");
            dnoRegionLabel = new Label();
            dnoRegionLabel.setGraphic(new FontIcon(MaterialDesign.MDI_CHEVRON_DOUBLE_RIGHT));
            dnoRegionLabel.getStyleClass().add("dno-region-label");
            container = new VBox(2, shortNamelabel, dnoRegionLabel);
            container.getStyleClass().add("container");
        }

        @Override
        protected void updateItem(NationalGridRegion item, boolean empty) {
            super.updateItem(item, empty);
            // Empty or null items clear the graphic, so a reused cell does not keep showing the
            // previous region.
            if (!empty && item != null) {
                shortNamelabel.setText(item.shortName());
                dnoRegionLabel.setText(item.dnoRegion());
                // The text is cleared because the labels inside the graphic carry all of the
                // content.
                setText(null);
                setGraphic(container);
            } else {
                setText(null);
                setGraphic(null);
            }
        }
    }

}
