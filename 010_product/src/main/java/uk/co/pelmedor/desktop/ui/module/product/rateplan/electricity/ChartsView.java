/*
 * Builds a desktop report screen for one year of electricity usage from a single
 * QuotationDataSummaryGroup passed to the constructor. A five-way segmented toggle chooses which
 * content node fills the lower section. The choices are a six-value summary grid, a four-season
 * grid, a weekly line chart, and per-month and per-day line charts that each have a picker. All
 * five nodes are built once in the constructor, and switching toggles only swaps which one is
 * placed under the shared content title. An optional onDownload callback gates a download button
 * in the title bar.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationDailySummary;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationDataSummaryGroup;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationGeneralSummary;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationMonthlySummary;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationSeasonalSummary;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationYearlySummary;
import uk.co.pelmedor.crm.sales.management.model.quotation.Season;
import uk.co.pelmedor.desktop.crmshell.CrmSegmentedButton;
import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Holds the whole report as two stacked sections: the title with the toggle, then the growing
 * content area whose children are replaced on each toggle change.
 */
public class ChartsView extends VBox {
    /**
     * Shared heading of the content section; its text is rewritten on every page switch, and it is
     * always placed first in the content pane.
     */
    private final Label contentTitle;
    /**
     * Content area whose node list is reset to exactly two children (title, page) on each switch,
     * so pages never accumulate.
     */
    private final SectionPane contentSectionPane;
    /**
     * Kept as a field, not a local, because showSummaryPage needs it outside the constructor.
     */
    private final Node summaryNode;
    /**
     * Source data for every page, read only while the pages are built in the constructor; later
     * changes to it are not reflected in already-built nodes.
     */
    private final QuotationDataSummaryGroup summary;

    /**
     * Order matters here: the content nodes are created before the toggle listener is registered.
     * The initial selection then happens after the listener exists, so the first page is filled by
     * the same path as later clicks.
     */
    public ChartsView(QuotationDataSummaryGroup summary) {
        getStyleClass().add("charts-view");

        this.summary = summary;

        setPrefWidth(1100);

        // The heading text is the year followed by " Report", so a year of 2023 yields "2023
        // Report".
        Label title = new Label(summary.getYear() + " Report");
        title.setMaxWidth(Double.MAX_VALUE);
        title.setGraphic(new FontIcon(CrmIcon.VARIABLE_TARIFF));
        title.getStyleClass().add("title");
        HBox.setHgrow(title, Priority.ALWAYS);

        Button downloadButton = new Button("DOWNLOAD PDF WITH ALL REPORTS");
        // Field initialisers run before the constructor body, so onDownload already exists here;
        // the button stays disabled while no callback is set, which keeps the run() call below
        // from meeting a null.
        downloadButton.disableProperty().bind(onDownload.isNull());
        // Reads the callback at click time, so a callback set or replaced after construction is
        // used.
        downloadButton.setOnAction(evt -> getOnDownload().run());
        // As built, the button is neither shown nor given layout space; making it visible needs
        // both flags set back.
        downloadButton.setVisible(false);
        downloadButton.setManaged(false);

        HBox titleBox = new HBox(title, downloadButton);
        titleBox.getStyleClass().add("title-box");
        titleBox.setFillHeight(true);
        titleBox.setAlignment(Pos.CENTER_LEFT);

        ToggleButton summaryButton = new ToggleButton("Summary");
        ToggleButton bySeasonButton = new ToggleButton("By Season");
        ToggleButton yearlyButton = new ToggleButton("Yearly");
        ToggleButton monthlyButton = new ToggleButton("Monthly");
        ToggleButton dailyButton = new ToggleButton("Daily");

        CrmSegmentedButton segmentedButton = new CrmSegmentedButton();
        segmentedButton.setMinWidth(Double.NEGATIVE_INFINITY);
        segmentedButton.getButtons().setAll(summaryButton, bySeasonButton, yearlyButton,
                                            monthlyButton, dailyButton);

        SectionPane titleSectionPane = new SectionPane(titleBox, segmentedButton);
        titleSectionPane.getStyleClass().add("title-section");

        contentTitle = new Label();
        contentTitle.getStyleClass().add("content-title");

        contentSectionPane = new SectionPane();
        contentSectionPane.getStyleClass().add("content-section");
        VBox.setVgrow(contentSectionPane, Priority.ALWAYS);

        // Every page is built eagerly, so a month or day chosen in a chart's picker survives
        // switching to another page and back.
        summaryNode = createSummary();
        Node bySeason = createBySeason();
        Node yearly = createYearly();
        Node monthly = createMonthly();
        Node daily = createDaily();

        // Maps the selected toggle to its page by identity. A null selection matches no branch, so
        // the content area keeps whatever it last showed.
        InvalidationListener invalidationListener = observable -> {
            Toggle selectedToggle = segmentedButton.getToggleGroup().getSelectedToggle();

            if (selectedToggle == summaryButton) {
                showSummaryPage();
            } else if (selectedToggle == bySeasonButton) {
                contentTitle.setText("Full Year by Season");
                contentSectionPane.getNodes().setAll(contentTitle, bySeason);
            } else if (selectedToggle == yearlyButton) {
                contentTitle.setText("Yearly Report");
                contentSectionPane.getNodes().setAll(contentTitle, yearly);
            } else if (selectedToggle == monthlyButton) {
                contentTitle.setText("Monthly Report");
                contentSectionPane.getNodes().setAll(contentTitle, monthly);
            } else if (selectedToggle == dailyButton) {
                contentTitle.setText("Daily Report");
                contentSectionPane.getNodes().setAll(contentTitle, daily);
            }
        };

        // Registered before the initial selection below, so that selection passes through this
        // listener too.
        segmentedButton.getToggleGroup().selectedToggleProperty().addListener(invalidationListener);

        getChildren().setAll(titleSectionPane, contentSectionPane);

        // we select summary just after rebuilding the screen
        summaryButton.setSelected(true);
        // Selecting through both the button and its group covers either way the segmented button
        // may track selection.
        segmentedButton.getToggleGroup().selectToggle(summaryButton);
        // Called directly as well because an invalidation listener fires only when the selection
        // actually changes. If summary were already selected, the content pane would otherwise
        // stay empty.
        showSummaryPage();

    }

    /**
     * Also used by the toggle listener, so the summary page is set up the same way at start-up and
     * on later clicks.
     */
    private void showSummaryPage() {
        contentTitle.setText("Summary");
        contentSectionPane.getNodes().setAll(contentTitle, summaryNode);
    }

    /**
     * Declared after the constructor, but as a field initialiser it is set before the constructor
     * body binds the button to it.
     */
    private final ObjectProperty<Runnable> onDownload = new SimpleObjectProperty<>(this,
                                                                                   "onDownload");

    public Runnable getOnDownload() { return onDownload.get(); }

    public ObjectProperty<Runnable> onDownloadProperty() { return onDownload; }

    public void setOnDownload(Runnable onDownload) { this.onDownload.set(onDownload); }

    /**
     * Lays out six value tiles in three equal columns and two equal rows. Totals and averages go
     * on the top row and daily extremes on the bottom row, with the last tile holding the
     * lowest-usage date.
     */
    private Node createSummary() {
        QuotationGeneralSummary generalSummary = summary.getGeneralSummary();

        ValueBox totalBox = new ValueBox("Total amount used", "kWh", "graph-total-amount");
        ValueBox averageMonthlyBox = new ValueBox("Average monthly usage", "kWh",
                                                  "graph-average-monthly");
        ValueBox averageDailyBox = new ValueBox("Average daily usage", "kWh",
                                                "graph-average-daily");
        ValueBox highestDailyBox = new ValueBox("Highest daily usage", "kWh",
                                                "graph-highest-daily");
        ValueBox lowestDailyBox = new ValueBox("Lowest daily usage", "kWh", "graph-lowest-daily");
        ValueBox lowestDayBox = new ValueBox("Day with lowest usage", "", "graph-day-with-lowest");
        // Double.toString prints small values plainly (1234.5 gives "1234.5"), but switches to
        // exponent form from ten million up (12345678.0 gives "1.2345678E7").
        totalBox.setValue(Double.toString(generalSummary.getTotalAmountUsed()));
        averageMonthlyBox.setValue(Double.toString(generalSummary.getAverageMonthlyUsage()));
        averageDailyBox.setValue(Double.toString(generalSummary.getAverageDailyUsage()));
        highestDailyBox.setValue(Double.toString(generalSummary.getHighestDailyUsage()));
        lowestDailyBox.setValue(Double.toString(generalSummary.getLowestDailyUsage()));
        // The date tile gets an empty unit, so only the formatted date is shown.
        lowestDayBox.setValue(
                DateTimeFormatters.Date.SHORT_FORMATTER.format(generalSummary.getDayWithLowest()));

        GridPane gridPane = new GridPane();
        gridPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        gridPane.getStyleClass().add("summary-grid-pane");

        int rowIndex = 0;

        // GridPane.add takes the column first and the row second, so the varying offset picks the
        // column and the trailing 0 or 1 picks the row.
        gridPane.add(totalBox, rowIndex, 0);
        gridPane.add(averageMonthlyBox, rowIndex + 1, 0);
        gridPane.add(averageDailyBox, rowIndex + 2, 0);
        gridPane.add(highestDailyBox, rowIndex, 1);
        gridPane.add(lowestDailyBox, rowIndex + 1, 1);
        gridPane.add(lowestDayBox, rowIndex + 2, 1);

        // The three percentages add up to 100 (33.3 + 33.4 + 33.3), so the columns fill the full
        // width with no leftover gap.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(33.3);
        col1.setHgrow(Priority.ALWAYS);
        col1.setFillWidth(true);

        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(33.4);
        col2.setHgrow(Priority.ALWAYS);
        col2.setFillWidth(true);

        ColumnConstraints col3 = new ColumnConstraints();
        col3.setPercentWidth(33.3);
        col3.setHgrow(Priority.ALWAYS);
        col3.setFillWidth(true);
        gridPane.getColumnConstraints().setAll(col1, col2, col3);

        // Two rows at 50 percent each split the height evenly between the two rows of tiles.
        RowConstraints row1 = new RowConstraints();
        row1.setPercentHeight(50);
        row1.setFillHeight(true);
        row1.setVgrow(Priority.ALWAYS);

        RowConstraints row2 = new RowConstraints();
        row2.setPercentHeight(50);
        row2.setFillHeight(true);
        row2.setVgrow(Priority.ALWAYS);

        gridPane.getRowConstraints().setAll(row1, row2);

        return gridPane;
    }

    /**
     * Finds the first summary for each of the four seasons and places them two per row. Winter and
     * spring go on top, summer and autumn below.
     */
    private Node createBySeason() {
        List<QuotationSeasonalSummary> seasonalSummary = summary.getSeasonalSummary();

        GridPane gridPane = new GridPane();
        gridPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        gridPane.getStyleClass().add("by-season-grid-pane");

        // The lambda parameter name hides the summary field only inside the filter. If a season
        // has no entry, an empty Optional is passed and the box shows blanks; if it has several
        // entries, only the first in list order is used.
        ConsumptionsBox winterBox = new ConsumptionsBox("Winter", "season-winter",
                                                        seasonalSummary.stream()
                                                                .filter(summary -> summary.getSeason()
                                                                        .equals(Season.WINTER))
                                                                .findFirst());
        ConsumptionsBox springBox = new ConsumptionsBox("Spring", "season-spring",
                                                        seasonalSummary.stream()
                                                                .filter(summary -> summary.getSeason()
                                                                        .equals(Season.SPRING))
                                                                .findFirst());
        ConsumptionsBox summerBox = new ConsumptionsBox("Summer", "season-summer",
                                                        seasonalSummary.stream()
                                                                .filter(summary -> summary.getSeason()
                                                                        .equals(Season.SUMMER))
                                                                .findFirst());
        ConsumptionsBox autumnBox = new ConsumptionsBox("Autumn", "season-autumn",
                                                        seasonalSummary.stream()
                                                                .filter(summary -> summary.getSeason()
                                                                        .equals(Season.AUTUMN))
                                                                .findFirst());

        // Arguments are column then row, so the layout is winter top-left, spring top-right,
        // summer bottom-left, autumn bottom-right.
        gridPane.add(winterBox, 0, 0);
        gridPane.add(springBox, 1, 0);
        gridPane.add(summerBox, 0, 1);
        gridPane.add(autumnBox, 1, 1);

        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.ALWAYS);

        ColumnConstraints col2 = new ColumnConstraints();
        col2.setHgrow(Priority.ALWAYS);

        gridPane.getColumnConstraints().setAll(col1, col2);

        return gridPane;
    }

    /**
     * Plots one point per weekly total, in the order the yearly summary returns them, with each
     * week's start used as the category label.
     */
    private Node createYearly() {
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        LineChart<String, Number> barChart = new LineChart<>(xAxis, yAxis);

        DecoratedChartView chartView = new DecoratedChartView(barChart);
        chartView.setLeftText("Consumption in kWh");
        chartView.setBottomText("Weeks");
        chartView.setShowSettingsBox(false);
        chartView.setShowBigLegend(false);

        // The series is attached to the chart before it is filled, so points added afterwards
        // appear without any extra refresh.
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName("Consumption");
        barChart.getData().add(series);

        QuotationYearlySummary yearlySummary = summary.getYearlySummary();
        // If there are no weekly totals, the chart is shown with an empty series.
        yearlySummary.getWeeklyTotals().forEach(total -> {
            XYChart.Data<String, Number> data = new XYChart.Data<>(total.getStartOfWeek(),
                                                                   total.getWeeklyTotal());
            series.getData().add(data);
        });

        return chartView;
    }

    /**
     * Lets the user pick one key of the monthly map and plots that key's inner map as day/value
     * points. The chart's previous/next arrows step through the same picker.
     */
    private Node createMonthly() {
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        LineChart<String, Number> barChart = new LineChart<>(xAxis, yAxis);

        DecoratedChartView chartView = new DecoratedChartView(barChart);
        chartView.setLeftText("Consumption in kWh");
        chartView.setBottomText("Weeks");
        chartView.setShowSettingsBox(false);
        chartView.setShowBigLegend(false);

        QuotationMonthlySummary monthlySummary = summary.getMonthlySummary();

        // A single series is reused for every selection: its name and points are replaced rather
        // than a new series being added.
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        barChart.getData().add(series);

        // Picker order follows the key iteration order of the map returned by
        // getMonthlySummaryMapData.
        ComboBox<String> keyBox = new ComboBox<>();
        keyBox.getItems().setAll(monthlySummary.getMonthlySummaryMapData().keySet());
        // On each value change the series is renamed to the key and refilled from that key's inner
        // map, in the inner map's iteration order, so the previous month's points never linger.
        keyBox.valueProperty().addListener((InvalidationListener) observable -> {
            String key = keyBox.getValue();
            series.setName(key);
            series.getData().clear();
            Map<String, Double> map = monthlySummary.getMonthlySummaryMapData().get(key);
            map.forEach((day, value) -> {
                XYChart.Data<String, Number> data = new XYChart.Data<>(day, value);
                series.getData().add(data);
            });
        });

        // The arrows move the picker's selection, and that selection change triggers the listener
        // above to redraw; the chart itself holds no index.
        chartView.setOnPrevious(() -> keyBox.getSelectionModel().selectPrevious());
        chartView.setOnNext(() -> keyBox.getSelectionModel().selectNext());

        // Previous is disabled on the first entry. For example, with three months and index 0
        // selected, previous is off and next is on.
        chartView.disablePreviousProperty().bind(Bindings.createBooleanBinding(
                () -> keyBox.getSelectionModel().getSelectedIndex() == 0,
                keyBox.getSelectionModel().selectedIndexProperty()));
        // Next is disabled when the index equals size minus one; with three months, that is index
        // 2.
        chartView.disableNextProperty().bind(Bindings.createBooleanBinding(
                () -> keyBox.getSelectionModel().getSelectedIndex() == keyBox.getItems().size() - 1,
                keyBox.getSelectionModel().selectedIndexProperty()));

        // Selecting index 0 after the listener is attached fills the chart with the first month at
        // build time. An empty map leaves the picker unselected and the series empty.
        if (!keyBox.getItems().isEmpty()) {
            keyBox.getSelectionModel().select(0);
        }

        // The picker sits 30 pixels above the chart and is aligned to the right.
        VBox vBox = new VBox(30, keyBox, chartView);
        vBox.setAlignment(Pos.TOP_RIGHT);

        return vBox;
    }

    /**
     * Same picker-driven pattern as the monthly page, but each key maps to a list of readings
     * plotted against their 1-based position.
     */
    private Node createDaily() {
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        LineChart<String, Number> barChart = new LineChart<>(xAxis, yAxis);

        DecoratedChartView chartView = new DecoratedChartView(barChart);
        chartView.setLeftText("Consumption in kWh");
        chartView.setBottomText("Half-hour reference number (48 per day)");
        chartView.setShowBigLegend(false);
        chartView.setShowSettingsBox(false);

        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName("Consumption");
        barChart.getData().add(series);

        QuotationDailySummary dailySummary = summary.getDailySummary();

        // The keys are copied into a list in the order the daily map's key set iterates; that
        // order is the picker order.
        List<String> keys = new ArrayList<>(dailySummary.getDailyData().keySet());

        ComboBox<String> keyBox = new ComboBox<>();
        keyBox.getItems().setAll(keys);
        // Clearing before refilling matters because the category axis labels repeat across days;
        // without it, a second day's points would be appended to the first day's points.
        keyBox.valueProperty().addListener((InvalidationListener) observable -> {
            String key = keyBox.getValue();
            series.setName(key);
            series.getData().clear();
            List<Double> list = dailySummary.getDailyData().get(key);
            for (int i = 0; i < list.size(); i++) {
                Double value = list.get(i);
                // Positions are 1-based text labels, so a list of 48 readings yields categories
                // "1" to "48".
                XYChart.Data<String, Number> data = new XYChart.Data<>(Integer.toString(i + 1),
                                                                       value);
                series.getData().add(data);
            }
        });

        chartView.setOnPrevious(() -> keyBox.getSelectionModel().selectPrevious());
        chartView.setOnNext(() -> keyBox.getSelectionModel().selectNext());

        chartView.disablePreviousProperty().bind(Bindings.createBooleanBinding(
                () -> keyBox.getSelectionModel().getSelectedIndex() == 0,
                keyBox.getSelectionModel().selectedIndexProperty()));
        chartView.disableNextProperty().bind(Bindings.createBooleanBinding(
                () -> keyBox.getSelectionModel().getSelectedIndex() == keyBox.getItems().size() - 1,
                keyBox.getSelectionModel().selectedIndexProperty()));

        // As in the monthly page, the first day is drawn at build time only when the map has keys.
        if (!keyBox.getItems().isEmpty()) {
            keyBox.getSelectionModel().select(0);
        }

        VBox vBox = new VBox(30, keyBox, chartView);
        vBox.setAlignment(Pos.TOP_RIGHT);

        return vBox;
    }

    /**
     * A tile with an icon slot styled by imageClass, a caption, and a bound value followed by a
     * fixed unit label.
     */
    private static class ValueBox extends VBox {
        public ValueBox(String text, String unitText, String imageClass) {
            getStyleClass().add("value-box");

            ImageView imageView = new ImageView();
            imageView.getStyleClass().add(imageClass);
            imageView.setFitWidth(100);
            imageView.setFitHeight(40);
            imageView.setPreserveRatio(true);
            // Margin below the icon only, separating it from the caption.
            VBox.setMargin(imageView, new Insets(0, 0, 20, 0));

            Label title = new Label(text);
            title.getStyleClass().add("title");

            Label value = new Label();
            value.getStyleClass().add("value");
            Label unit = new Label(unitText);
            unit.getStyleClass().add("unit");
            // Bound one way, so calling setValue is the only way to change the displayed number.
            value.textProperty().bind(valueProperty());

            HBox hBox = new HBox(value, unit);
            hBox.getStyleClass().add("box");

            getChildren().setAll(imageView, title, hBox);
        }

        /**
         * The initial text shows until setValue is called; createSummary sets every tile it
         * builds.
         */
        private final StringProperty value = new SimpleStringProperty(this, "value", "35");

        public String getValue() { return value.get(); }

        public StringProperty valueProperty() { return value; }

        public void setValue(String value) { this.value.set(value); }
    }

    /**
     * A season card with a caption, an icon and five label/value rows. The values come from the
     * optional seasonal summary and are blank when it is absent.
     */
    private static class ConsumptionsBox extends VBox {
        public ConsumptionsBox(String text,
                               String imageClass,
                               Optional<QuotationSeasonalSummary> summary) {
            getStyleClass().add("consumption-box");

            ImageView imageView = new ImageView();
            imageView.getStyleClass().add(imageClass);
            imageView.setFitWidth(160);
            imageView.setPreserveRatio(true);

            Label title = new Label(text);
            title.setMaxWidth(Double.MAX_VALUE);
            title.getStyleClass().add("title");
            HBox.setHgrow(title, Priority.ALWAYS);

            HBox hBox = new HBox(title, imageView);
            hBox.getStyleClass().add("box");

            Label maxHourly = new Label("Max Hourly Consumption");
            Label minHourly = new Label("Min Hourly Consumption");
            Label averageDaily = new Label("Average Daily Consumption");
            Label yearlyAverage = new Label("Yearly Average");
            Label monthlyAverage = new Label("Monthly Average");
            maxHourly.getStyleClass().add("consumption-label");
            minHourly.getStyleClass().add("consumption-label");
            averageDaily.getStyleClass().add("consumption-label");
            yearlyAverage.getStyleClass().add("consumption-label");
            monthlyAverage.getStyleClass().add("consumption-label");

            Label maxHourlyValue = new Label();
            Label minHourlyValue = new Label();
            Label averageDailyValue = new Label();
            Label yearlyAverageValue = new Label();
            Label monthlyAverageValue = new Label();

            // Values are right-aligned in their cells, so numbers line up along the card's right
            // edge.
            GridPane.setHalignment(maxHourlyValue, HPos.RIGHT);
            GridPane.setHalignment(minHourlyValue, HPos.RIGHT);
            GridPane.setHalignment(averageDailyValue, HPos.RIGHT);
            GridPane.setHalignment(yearlyAverageValue, HPos.RIGHT);
            GridPane.setHalignment(monthlyAverageValue, HPos.RIGHT);

            // Bindings are set before the setters at the end run, so the labels pick up whichever
            // text the constructor assigns.
            maxHourlyValue.textProperty().bind(maxHourlyProperty());
            minHourlyValue.textProperty().bind(minHourlyProperty());
            averageDailyValue.textProperty().bind(dailyAverageProperty());
            yearlyAverageValue.textProperty().bind(yearlyAverageProperty());
            monthlyAverageValue.textProperty().bind(monthlyAverageProperty());

            GridPane gridPane = new GridPane();
            gridPane.getStyleClass().add("grid-pane");

            // The post-increment on each value cell advances to the next row, giving rows 0 to 4
            // in this order: max, min, daily, monthly, yearly.
            int rowIndex = 0;
            gridPane.add(maxHourly, 0, rowIndex);
            gridPane.add(maxHourlyValue, 1, rowIndex++);
            gridPane.add(minHourly, 0, rowIndex);
            gridPane.add(minHourlyValue, 1, rowIndex++);
            gridPane.add(averageDaily, 0, rowIndex);
            gridPane.add(averageDailyValue, 1, rowIndex++);
            gridPane.add(monthlyAverage, 0, rowIndex);
            gridPane.add(monthlyAverageValue, 1, rowIndex++);
            gridPane.add(yearlyAverage, 0, rowIndex);
            gridPane.add(yearlyAverageValue, 1, rowIndex++);

            // Only the caption column grows; the value column keeps its preferred width, so extra
            // width goes between caption and value.
            ColumnConstraints col1 = new ColumnConstraints();
            col1.setHgrow(Priority.ALWAYS);

            ColumnConstraints col2 = new ColumnConstraints();
            col2.setHgrow(Priority.NEVER);

            gridPane.getColumnConstraints().setAll(col1, col2);

            getChildren().setAll(hBox, gridPane);

            // Every property is overwritten in both branches, so the initial texts of the fields
            // below are never displayed.
            if (summary.isPresent()) {
                QuotationSeasonalSummary seasonalSummary = summary.get();

                // Each number is joined with the unit text, so 1.5 becomes "1.5 kWH".
                setMaxHourly(seasonalSummary.getMaxHourlyConsumption() + " kWH");
                setMinHourly(seasonalSummary.getMinHourlyConsumption() + " kWH");
                setDailyAverage(seasonalSummary.getAverageDailyConsumption() + " kWH");
                setYearlyAverage(seasonalSummary.getYearlyAverage() + " kWH");
                setMonthlyAverage(seasonalSummary.getMonthlyAverage() + " kWH");
            } else {
                // Blank values for a season with no data still keep the row captions visible.
                setMaxHourly("");
                setMinHourly("");
                setDailyAverage("");
                setYearlyAverage("");
                setMonthlyAverage("");
            }
        }

        /**
         * Unlike ValueBox's property, these are created without a bean or name; each is replaced
         * in the constructor before display.
         */
        private final StringProperty maxHourly = new SimpleStringProperty("35 p/kWh");

        public String getMaxHourly() { return maxHourly.get(); }

        public StringProperty maxHourlyProperty() { return maxHourly; }

        public void setMaxHourly(String maxHourly) { this.maxHourly.set(maxHourly); }

        private final StringProperty minHourly = new SimpleStringProperty("35 p/kWh");

        public String getMinHourly() { return minHourly.get(); }

        public StringProperty minHourlyProperty() { return minHourly; }

        public void setMinHourly(String minHourly) { this.minHourly.set(minHourly); }

        private final StringProperty dailyAverage = new SimpleStringProperty("35 p/kWh");

        public String getDailyAverage() { return dailyAverage.get(); }

        public StringProperty dailyAverageProperty() { return dailyAverage; }

        public void setDailyAverage(String dailyAverage) { this.dailyAverage.set(dailyAverage); }

        private final StringProperty yearlyAverage = new SimpleStringProperty("35 p/kWh");

        public String getYearlyAverage() { return yearlyAverage.get(); }

        public StringProperty yearlyAverageProperty() { return yearlyAverage; }

        public void setYearlyAverage(String yearlyAverage) { this.yearlyAverage.set(yearlyAverage); }

        private final StringProperty monthlyAverage = new SimpleStringProperty("35 p/kWh");

        public String getMonthlyAverage() { return monthlyAverage.get(); }

        public StringProperty monthlyAverageProperty() { return monthlyAverage; }

        public void setMonthlyAverage(String monthlyAverage) { this.monthlyAverage.set(monthlyAverage); }
    }

}
