/*
 * Runs the wholesale price screen. After FXMLLoader fills the @FXML fields, initialize wires them
 * once. Two pairs of toggle buttons drive the bound marketSegment and view properties. The view
 * property in turn shows either the chart group (chart plus internal costs) or the table group.
 * The chart section swaps between a line chart and a bar chart; each is built on the first tab
 * that needs it and then reused. The header's back action hands control to the injected
 * MarketDataModule.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.CrmSegmentedButton;
import uk.co.pelmedor.desktop.crmshell.CrmToggleButton;
import uk.co.pelmedor.desktop.crmshell.Granularity;
import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Presenter controller for the Wholesale Price screen.
 *
 * <p>All wired components are injected into the correct members. All bindings or listeners to these members are set
 * up in {@link #initialize(URL, ResourceBundle)}.
 */
@Singleton
public class WholesalePriceController implements Initializable {

    /**
     * FXMLLoader fills these by matching fx:id names before initialize runs, and initialize or its
     * helpers use each one.
     */
    @FXML
    private PageHeader pageHeader;
    @FXML
    private SectionPane internalCostsSectionPane;
    @FXML
    private SectionPane chartViewSectionPane;
    @FXML
    private SectionPane tableViewSectionPane;
    @FXML
    private WholesaleInfoTableView tableView;

    @FXML
    private CrmSegmentedButton marketSegmentedButton;
    @FXML
    private CrmSegmentedButton viewModeSegmentedButton;

    @FXML
    private CrmToggleButton intradayButton;
    @FXML
    private CrmToggleButton forecastButton;
    @FXML
    private CrmToggleButton tableButton;
    @FXML
    private CrmToggleButton chartButton;

    @FXML
    private DecoratedChartView chartView;
    @FXML
    private InternalCostsTableView internalCostsView;

    /**
     * Null until the chart tab listener first asks for them through getLineChart or getBarChart.
     */
    private WholesalePriceBarChart barChart;
    private WholesalePriceLineChart lineChart;

    /**
     * Field-injected and read only by the back action, so it must be set before the user presses
     * back.
     */
    @Inject
    private MarketDataModule module;

    // Property marketSegment ///////////////////////////////////////////////////////////
    private final ObjectProperty<MarketSegment> marketSegment = new SimpleObjectProperty<>(this,
                                                                                           "marketSegment",
                                                                                           MarketSegment.INTRADAY);

    // Property view ////////////////////////////////////////////////////////////////////
    private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view", View.CHART);

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // setup page header
        pageHeader.setOnBack(() -> module.showLaunchPad());
        pageHeader.setUpdatable(true);

        // Toggle the sections
        chartViewSectionPane.visibleProperty().bind(viewProperty().isEqualTo(View.CHART));
        // Binding managed as well as visible means a hidden pane takes no layout space. CHART
        // shows the chart and internal costs panes, and TABLE shows only the table pane.
        chartViewSectionPane.managedProperty().bind(viewProperty().isEqualTo(View.CHART));
        internalCostsSectionPane.visibleProperty().bind(viewProperty().isEqualTo(View.CHART));
        internalCostsSectionPane.managedProperty().bind(viewProperty().isEqualTo(View.CHART));

        tableViewSectionPane.visibleProperty().bind(viewProperty().isEqualTo(View.TABLE));
        tableViewSectionPane.managedProperty().bind(viewProperty().isEqualTo(View.TABLE));

        // set the icons
        tableButton.setGraphic(FontIcon.of(CrmIcon.TABLE));
        chartButton.setGraphic(FontIcon.of(CrmIcon.CHART));

        // bind the marketSegmentProperty and viewProperty
        marketSegment.bind(Bindings.createObjectBinding(() -> intradayButton.isSelected() ?
                                                                      MarketSegment.INTRADAY :
                                                                      MarketSegment.FORECAST,
                                                        intradayButton.selectedProperty(),
                                                        forecastButton.selectedProperty()));
        // Both bindings recompute when either button of their pair changes, yet each reads only
        // one button. If the intraday button is unselected the segment is FORECAST, and if the
        // chart button is unselected the view is TABLE. Once bound, setMarketSegment and setView
        // throw, because JavaFX rejects set on a bound property.
        view.bind(Bindings.createObjectBinding(() -> chartButton.isSelected() ? View.CHART : View.TABLE, chartButton.selectedProperty(), tableButton.selectedProperty()));

        // force a selection in segment button toggle groups
        marketSegmentedButton.getToggleGroup().selectedToggleProperty().addListener((obs, oldValue, newValue) -> {
            // Clicking the selected toggle clears the group, and restoring oldValue puts it back.
            // Example: INTRADAY is chosen and clicked again, so newValue is null and the binding
            // briefly reads FORECAST. Intraday is then reselected and the segment is INTRADAY
            // again.
            if (newValue == null) {
                marketSegmentedButton.getToggleGroup().selectToggle(oldValue);
            }
        });
        // Same guard for the view pair, so clicking the selected chart button leaves the view on
        // CHART rather than TABLE.
        viewModeSegmentedButton.getToggleGroup().selectedToggleProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue == null) {
                viewModeSegmentedButton.getToggleGroup().selectToggle(oldValue);
            }
        });

        // initialize table view section
        initializeTableSection();

        // initialize chart view section
        initializeChartSection();

    }

    /**
     * Wires the paging callbacks, sets the base and peak load figures, and replaces all rows with
     * generated wholesale data. Because setAll replaces, a repeat call does not duplicate rows.
     */
    private void initializeTableSection() {
        tableView.setOnNext(() -> System.out.println("Next"));
        tableView.setOnPrevious(() -> System.out.println("Prev"));

        tableView.setBaseLoad(292.23);
        tableView.setPeakLoad(368.19);

        tableView.getTableView().getItems().setAll(GenerateTestDataUtil.generateWholesaleData());

    }

    public void initializeChartSection() {
        internalCostsView.setOnNext(() -> {
        });
        internalCostsView.setOnPrevious(() -> {
        });

        internalCostsView.setSupportedGranularities(FXCollections.observableArrayList(Granularity.DAILY,
                                                                                      Granularity.WEEKLY,
                                                                                      Granularity.MONTHLY,
                                                                                      Granularity.YEARLY));

        // Any granularity change, whatever its value, replaces all rows with a fresh generated
        // set.
        internalCostsView.selectedGranularityProperty().addListener((ChangeListener<Granularity>) (ob, ov, granularity) -> {
            internalCostsView.getTableView().getItems().setAll(GenerateTestDataUtil.generateInternalCostsData());
        });
        // Initial fill, needed because the listener above fires only on later changes.
        internalCostsView.getTableView().getItems().setAll(GenerateTestDataUtil.generateInternalCostsData());

        // Series names are matched case-insensitively. "Nord Pool" and "Epexspot" get a logo that
        // fits within 100 by 30 with its aspect kept, and any other name, such as the line chart's
        // "Internal", gets a label. The logos load from PNG resources in this class's package; if
        // one is missing, getResource returns null and toExternalForm throws.
        chartView.setLegendNodeFactory(legendName -> {
            String seriesName = (String) legendName;
            ImageView imageView = new ImageView();
            imageView.setFitHeight(30.00);
            imageView.setFitWidth(100.00);
            imageView.setPreserveRatio(true);
            if ("Nord Pool".equalsIgnoreCase(seriesName)) {
                imageView.setImage(new Image(WholesalePriceController.class.getResource("Nord_Pool.png").toExternalForm()));
            } else if ("Epexspot".equalsIgnoreCase(seriesName)) {
                imageView.setImage(new Image(WholesalePriceController.class.getResource("Epexspot.png").toExternalForm()));
            } else {
                return new Label("Internal");
            }
            return imageView;
        });

        // Registered before the tabs are added below, so it sees any selection made while adding
        // them. A null tab or "Price (kWh)" shows the line chart, and any other tab shows the bar
        // chart. Example: "Volume (kWh)" gives the bar chart with left text "Volume (MWh)".
        chartView.selectedTabProperty().addListener((ChangeListener<String>) (ob, ov, nv) -> {
            if (nv != null  && !nv.equals("Price (kWh)")) {
                chartView.setChart(getBarChart());
                chartView.setLeftText( "Volume (MWh)");
                chartView.setStatistics(new DecoratedChartView.Statistics("Average", "Pickload", "Baseload", "p/kWh"));
            } else {
                chartView.setChart(getLineChart());
                chartView.setLeftText("System Prices \n(£/MWh)");
                chartView.setStatistics(new DecoratedChartView.Statistics("Average price", "Max price", "Min price", "p/kWh"));
            }
        });

        chartView.getTabs().addAll("Price (kWh)", "Volume (kWh)");
        // Follows the selected granularity's description and is empty while none is selected.
        chartView.bottomTextProperty().bind(Bindings.createStringBinding(() -> chartView.getSelectedGranularity() != null? chartView.getSelectedGranularity().getDesc() : "", chartView.selectedGranularityProperty()));
    }

    public void loadData() {

    }

    // Lazily created charts
    private WholesalePriceLineChart getLineChart() {
        // Built once with its generated series; later tab switches get back the same instance.
        if (lineChart == null) {
            lineChart = new WholesalePriceLineChart();
        }
        return lineChart;
    }

    private WholesalePriceBarChart getBarChart() {
        if (barChart == null) {
            barChart = new WholesalePriceBarChart();
        }
        return barChart;
    }

    // Property getters & setters


    // Getter and setter for marketSegmentProperty
    public MarketSegment getMarketSegment() {
        return marketSegmentProperty().get();
    }

    /**
     * Throws once initialize has bound the property.
     */
    public void setMarketSegment(final MarketSegment MarketSegment) {
        marketSegmentProperty().set(MarketSegment);
    }

    public ObjectProperty<MarketSegment> marketSegmentProperty() {
        return marketSegment;
    }


    // Getter and setter for viewProperty
    public View getView() {
        return viewProperty().get();
    }

    public void setView(final View View) {
        viewProperty().set(View);
    }

    public ObjectProperty<View> viewProperty() {
        return view;
    }

    // Enums
    public enum MarketSegment {
        /**
         * Derived from the intraday toggle, with INTRADAY as the property's initial value.
         */
        INTRADAY, FORECAST;
    }

    public enum View {
        /**
         * Picks the visible section group, with CHART as the initial value.
         */
        CHART, TABLE;
    }


}
