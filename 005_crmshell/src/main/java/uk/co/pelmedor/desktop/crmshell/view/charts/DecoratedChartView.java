/*
 * Wraps a chart in a frame of controls. The frame has rotated side captions with paging buttons, a
 * top area with the granularity and date settings, a tab strip with an underline indicator and a
 * checkbox legend, and a bottom area with a caption and four statistics boxes (average, min, max,
 * sum) holding one row per series. When the chart property changes, listeners move from the old
 * chart's series list to the new one's, for both XYChart and MultiAxisChart. Series-list changes
 * rebuild the legend and the statistics rows, and a series' data changes recompute its row. Legend
 * checkboxes fill the hideSeries list, which decides which series nodes and statistics rows show.
 */
package uk.co.pelmedor.desktop.crmshell.view.charts;

import com.dlsc.gemsfx.daterange.DateRange;
import com.dlsc.gemsfx.daterange.DateRangePreset;
import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.Chart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.TextAlignment;
import javafx.util.Callback;
import javafx.util.Duration;
import javafx.util.StringConverter;

import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.Granularity;
import uk.co.pelmedor.desktop.crmshell.GranularitySettingsView;
import uk.co.pelmedor.desktop.crmshell.util.NumberUtil;

/**
 * Marks chart as the default property, so in FXML a child element placed inside this view becomes
 * its chart.
 */
@DefaultProperty("chart")
public class DecoratedChartView extends CrmChartView {

    /**
     * Emptied and refilled by updateLegendBox on every rebuild, one item per series in series
     * order.
     */
    private HBox legendBox;
    /**
     * Kept as the first child of the tabs box by updateTabs and placed by hand in that box's
     * layoutChildren, under the label of the selected tab.
     */
    private Region tabSelectionIndicator;
    /**
     * Both side boxes are read by updateStyleClassOnTabsAndLegendBox, which tags the top row with
     * the sides that are showing.
     */
    private VBox leftSide;
    private VBox rightSide;
    /**
     * The four boxes are built in init with the default Statistics titles; row n of each box
     * belongs to the series at index n of the chart's data.
     */
    private DataBox avgBox;
    private DataBox maxBox;
    private DataBox minBox;
    private DataBox sumBox;

    /**
     * Keyed by series so that removal can find the exact listener instance that was added to that
     * series' data list.
     */
    private final HashMap<MultiAxisChart.Series<?, ?>, ListChangeListener<MultiAxisChart.Data<?, ?>>> multiAxisSeriesListeners = new HashMap<>();
    private final HashMap<XYChart.Series<?, ?>, ListChangeListener<XYChart.Data<?, ?>>> xySeriesListeners = new HashMap<>();
    /**
     * Held in a field so updateStatistics can remove and re-add the same instance; it only resizes
     * the rows, and setStatisticsRowCount then reapplies row visibility.
     */
    private final ListChangeListener<MultiAxisChart.Series<?, ?>> statisticsRowCountListener = c -> setStatisticsRowCount(c.getList().size());
    /**
     * Runs on any change to an XYChart's series list. It first rebuilds the legend and the row
     * count, then walks the change to attach data listeners to added series and detach them from
     * removed ones.
     */
    private final ListChangeListener<XYChart.Series<?, ?>> xyChartListener = c -> {
        Chart chart = getChart();
        // The chart is read again at event time, so a notification that arrives while another
        // chart type is installed does nothing.
        if (chart instanceof XYChart<?, ?> xyChart) {
            ObservableList<? extends XYChart.Series<?, ?>> data = xyChart.getData();
            updateLegendBox();
            setStatisticsRowCount(data.size());

            // A single change can hold several sub-changes (for example a setAll is a removal plus
            // an addition), so every one is visited.
            while (c.next()) {
                if (c.wasAdded()) {
                    for (final XYChart.Series<?, ?> series : c.getAddedSubList()) {
                        addXYSeriesListener(data, series);
                    }
                }

                if (c.wasRemoved()) {
                    for (XYChart.Series<?, ?> series : c.getRemoved()) {
                        removeXYSeriesListener(series);
                    }
                }
            }

        }
    };
    /**
     * The chart's series list holds only this weak wrapper, while the strong listener stays alive
     * through the field above for as long as this view is reachable.
     */
    private final WeakListChangeListener<XYChart.Series<?, ?>> weakXYChartListener = new WeakListChangeListener<>(xyChartListener);

    /**
     * Same flow as the XY listener, for MultiAxisChart series lists.
     */
    private final ListChangeListener<MultiAxisChart.Series<?, ?>> multiAxisChartListener = c -> {
        Chart chart = getChart();
        if (chart instanceof MultiAxisChart<?, ?> multiAxisChart) {
            ObservableList<? extends MultiAxisChart.Series<?, ?>> data = multiAxisChart.getData();
            updateLegendBox();
            setStatisticsRowCount(data.size());

            while (c.next()) {
                if (c.wasAdded()) {
                    for (final MultiAxisChart.Series<?, ?> series : c.getAddedSubList()) {
                        addMultiAxisSeriesListener(data, series);
                    }
                }

                if (c.wasRemoved()) {
                    for (MultiAxisChart.Series<?, ?> series : c.getRemoved()) {
                        removeMultiAxisSeriesListener(series);
                    }
                }
            }
        }
    };
    /**
     * Weak wrapper registered on the multi-axis series list; the same instance is removed when the
     * chart is replaced.
     */
    private final WeakListChangeListener<MultiAxisChart.Series<?, ?>> weakMultiAxisChartListener = new WeakListChangeListener<>(multiAxisChartListener);

    /**
     * Takes the series' position once, when the listener is made, so later data changes in this
     * series rewrite that row. For example, a series that is third in the list gets index 2 and
     * updates row 2 of all four boxes.
     */
    private void addXYSeriesListener(ObservableList<? extends XYChart.Series<?, ?>> data, XYChart.Series<?, ?> series) {
        int index = data.indexOf(series);
        ListChangeListener<XYChart.Data<?, ?>> dataListChangeListener = dataChange -> {
            statisticalXYChartData(data, series, index);
            updateStatisticalRowVisible();
        };
        // The map entry must exist before removeXYSeriesListener can find this listener instance.
        xySeriesListeners.put(series, dataListChangeListener);
        series.getData().addListener(dataListChangeListener);
    }

    /**
     * Looks up the listener stored by addXYSeriesListener; a series that never got one is ignored.
     */
    private void removeXYSeriesListener(XYChart.Series<?, ?> series) {
        ListChangeListener<XYChart.Data<?, ?>> listener = xySeriesListeners.get(series);
        if (listener != null) {
            series.getData().removeListener(listener);
        }
    }

    /**
     * Multi-axis version of addXYSeriesListener: the position is taken once, and each data change
     * recomputes that row and then reapplies visibility from hideSeries.
     */
    private void addMultiAxisSeriesListener(ObservableList<? extends MultiAxisChart.Series<?, ?>> data, MultiAxisChart.Series<?, ?> series) {
        int index = data.indexOf(series);
        ListChangeListener<MultiAxisChart.Data<?, ?>> dataListChangeListener = dataChange -> {
            statisticalLineChartData(data, index, series);
            updateStatisticalRowVisible();
        };
        multiAxisSeriesListeners.put(series, dataListChangeListener);
        series.getData().addListener(dataListChangeListener);
    }

    /**
     * Detaches the stored listener from the series' data; a series without a stored listener is
     * ignored.
     */
    private void removeMultiAxisSeriesListener(MultiAxisChart.Series<?, ?> series) {
        ListChangeListener<MultiAxisChart.Data<?, ?>> listener = multiAxisSeriesListeners.get(series);
        if (listener != null) {
            series.getData().removeListener(listener);
        }
    }
    /**
     * Its content is bound both ways to the settings view's preset list in init.
     */
    private final ObservableList<DateRangePreset> presets = FXCollections.observableArrayList();
    /**
     * These two lists are handed to the settings view in init as its left and right extra items.
     */
    private final ObservableList<Node> leftSettingsItems = FXCollections.observableArrayList();
    private final ObservableList<Node> rightSettingsItems = FXCollections.observableArrayList();

    /**
     * Defaults to DATE; with NONE the settings row is shown only if the settings view has buttons
     * (see the binding in init).
     */
    private final ObjectProperty<GranularitySettingsView.DateMode> dateMode = new SimpleObjectProperty<>(this, "dateMode", GranularitySettingsView.DateMode.DATE);
    private final BooleanProperty showSettingsBox = new SimpleBooleanProperty(this, "showSettingsBox", true);
    private final BooleanProperty showBigLegend = new SimpleBooleanProperty(this, "showBigLegend", true);
    /**
     * An empty list hides the whole tab strip; when the list changes and no tab is selected, the
     * first one becomes selected.
     */
    private final ListProperty<String> tabs = new SimpleListProperty<>(this, "tabs", FXCollections.observableArrayList());
    /**
     * Compared by text with the tab labels, both for the opacity bindings and for placing the
     * indicator.
     */
    private final ObjectProperty<String> selectedTab = new SimpleObjectProperty<>(this, "selectedTab");
    private final InvalidationListener dataChangedListener = it -> updateLegendBox();
    private final WeakInvalidationListener weakDataChangedListener = new WeakInvalidationListener(dataChangedListener);
    private final ObjectProperty<Runnable> onPrevious = new SimpleObjectProperty<>(this, "onPrevious");
    private final ObjectProperty<Runnable> onNext = new SimpleObjectProperty<>(this, "onNext");
    private final StringProperty leftText = new SimpleStringProperty(this, "leftText");
    private final StringProperty rightText = new SimpleStringProperty(this, "rightText");
    private final StringProperty topText = new SimpleStringProperty(this, "topText");
    private final StringProperty bottomText = new SimpleStringProperty(this, "bottomText");
    /**
     * Called once per series with the series name when the legend is rebuilt; the default shows
     * the name in a plain Label.
     */
    private final ObjectProperty<Callback<String, Node>> legendNodeFactory = new SimpleObjectProperty<>(this, "legendNodeFactory", (Callback<String, Node>)  text -> new Label(text));

    /**
     * The date values default to today and are bound both ways to the settings view, so either
     * side can change them.
     */
    private final ObjectProperty<YearMonth> yearMonth = new SimpleObjectProperty<>(this, "yearMonth", YearMonth.now());
    private final ObjectProperty<DateRange> dateRange = new SimpleObjectProperty<>(this, "dateRange", new DateRange(LocalDate.now(), LocalDate.now()));
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date", LocalDate.now());
    /**
     * Earliest and latest dates are bound as limits into every calendar used here: the inner
     * picker, the date picker and both range calendars.
     */
    private final ObjectProperty<LocalDate> earliestDate = new SimpleObjectProperty<>(this, "earliestDate", LocalDate.now());
    private final ObjectProperty<LocalDate> latestDate = new SimpleObjectProperty<>(this, "latestDate", LocalDate.now());
    /**
     * Off by default; when on, a second date picker bound to the same date appears at the left of
     * the tab row.
     */
    private final BooleanProperty showInnerDatePicker = new SimpleBooleanProperty(this, "showInnerDatePicker", false);

    /**
     * These two flags are bound to the disable state of the Prev and Next buttons.
     */
    private final BooleanProperty disablePrevious = new SimpleBooleanProperty();
    private final BooleanProperty disableNext = new SimpleBooleanProperty();
    /**
     * Starts with every Granularity value and is bound both ways to the settings view.
     */
    private final ListProperty<Granularity> supportedGranularities = new SimpleListProperty<>(this, "granularities", FXCollections.observableArrayList(Granularity.values()));
    /**
     * Holds the names of series whose legend checkbox is unchecked. Series are matched by name, so
     * two series with the same name share one state. The list stays valid across legend rebuilds
     * because new checkboxes start from it.
     */
    private final ReadOnlyListWrapper<String> hideSeries = new ReadOnlyListWrapper<>(this, "hideSeries", FXCollections.observableArrayList());
    private final ObjectProperty<Granularity> selectedGranularity = new SimpleObjectProperty<>(this, "selectedGranularity");
    /**
     * Null keeps the statistics boxes hidden; setting a value updates titles and units and shows
     * them if a chart is set.
     */
    private final SimpleObjectProperty<Statistics> statistics = new SimpleObjectProperty<>(this, "statistics");

    public DecoratedChartView() {
        init();
    }

    /**
     * init runs before setChart so the chart listener is already in place and attaches the series
     * listeners of the chart passed in.
     */
    public DecoratedChartView(Chart chart) {
        init();
        setChart(chart);
    }

    /**
     * Builds the whole frame once: side columns, bottom caption and statistics, then the top area
     * with settings, tabs, inner picker and legend. It also installs the listeners that react to
     * chart, statistics, tab and selection changes. Bindings are made here, so the public
     * properties drive the UI from then on.
     */
    @SuppressWarnings("unchecked")
    private void init() {
        getStyleClass().add("decorated-chart-view");
        // Turns off the inherited legend flag; the legend shown is the one this view builds in
        // legendBox.
        setShowLegend(false);

        Label leftLabel = new Label();
        leftLabel.textProperty().bind(leftTextProperty());
        leftLabel.setTextAlignment(TextAlignment.RIGHT); // <- on purpose right, text is rotated

        leftLabel.getStyleClass().add("left-label");
        // Rotated so the caption reads bottom to top; it sits in a Group below so layout uses the
        // rotated bounds instead of the unrotated width.
        leftLabel.setRotate(-90);
        Label rightLabel = new Label();
        rightLabel.textProperty().bind(rightTextProperty());
        rightLabel.setTextAlignment(TextAlignment.LEFT);  // <- on purpose left, text is rotated
        rightLabel.getStyleClass().add("right-label");
        rightLabel.setRotate(90);
        Group leftGroup = new Group(leftLabel);
        Group rightGroup = new Group(rightLabel);
        Button previousButton = new Button("Prev");
        previousButton.getStyleClass().addAll("paging-button", "previous-button");
        // Prev is only shown, and only takes space, while a handler is set, so the click action at
        // the next line runs only with a non-null handler.
        previousButton.visibleProperty().bind(onPreviousProperty().isNotNull());
        previousButton.managedProperty().bind(onPreviousProperty().isNotNull());
        previousButton.disableProperty().bind(disablePreviousProperty());
        // The handler is read when clicked, so replacing onPrevious later takes effect without
        // rebinding.
        previousButton.setOnAction(evt -> getOnPrevious().run());

        // Leaves 50 pixels below the button at the bottom of the side column.
        VBox.setMargin(previousButton, new Insets(0, 0, 50, 0));
        Button nextButton = new Button("Next");
        nextButton.getStyleClass().addAll("paging-button","next-button");
        nextButton.visibleProperty().bind(onNextProperty().isNotNull());
        nextButton.managedProperty().bind(onNextProperty().isNotNull());
        nextButton.disableProperty().bind(disableNextProperty());
        nextButton.setOnAction(evt -> getOnNext().run());
        VBox.setMargin(nextButton, new Insets(0, 0, 50, 0));
        Region leftSpacer = new Region();
        leftSpacer.getStyleClass().addAll("spacer", "left-spacer");
        // The spacer takes all spare height, which pins the caption to the top and the button to
        // the bottom.
        VBox.setVgrow(leftSpacer, Priority.ALWAYS);

        leftSide = new VBox(leftGroup, leftSpacer, previousButton);
        leftSide.getStyleClass().addAll("side", "left-side");
        leftSide.setAlignment(Pos.TOP_RIGHT);
        // A side column appears when it has a caption or a paging handler; managed follows visible
        // so a hidden side takes no width.
        leftSide.visibleProperty().bind(leftTextProperty().isNotEmpty().or(onPreviousProperty().isNotNull()));
        leftSide.managedProperty().bind(leftSide.visibleProperty());
        Region rightSpacer = new Region();
        rightSpacer.getStyleClass().addAll("spacer", "right-spacer");
        VBox.setVgrow(rightSpacer, Priority.ALWAYS);
        rightSide = new VBox(rightGroup, rightSpacer, nextButton);
        rightSide.getStyleClass().addAll("side", "right-side");
        rightSide.setAlignment(Pos.TOP_LEFT);
        rightSide.visibleProperty().bind(rightTextProperty().isNotEmpty().or(onNextProperty().isNotNull()));
        rightSide.managedProperty().bind(rightSide.visibleProperty());
        // Placed in the inherited left and right slots of this view.
        setLeft(leftSide);
        setRight(rightSide);

        Label topLabel = new Label();
        topLabel.textProperty().bind(topTextProperty());
        topLabel.setTextAlignment(TextAlignment.LEFT);
        topLabel.getStyleClass().add("top-label");
        // isNotEmpty treats null like an empty string, so the top caption disappears for both.
        topLabel.visibleProperty().bind(topText.isNotEmpty());
        topLabel.managedProperty().bind(topText.isNotEmpty());
        Label bottomLabel = new Label();
        bottomLabel.textProperty().bind(bottomTextProperty());
        bottomLabel.setTextAlignment(TextAlignment.LEFT);
        bottomLabel.getStyleClass().add("bottom-label");
        bottomLabel.visibleProperty().bind(bottomText.isNotEmpty());
        bottomLabel.managedProperty().bind(bottomText.isNotEmpty());
        // Used only for the boxes' starting titles ("Avg", "Max", "Min", "Sum") and the empty
        // unit.
        Statistics desc = new Statistics();
        avgBox = new DataBox(desc.getAverageTitle(), desc.getUnit());
        maxBox = new DataBox(desc.getMaxTitle(), desc.getUnit());
        minBox = new DataBox(desc.getMinTitle(), desc.getUnit());
        sumBox = new DataBox(desc.getSumTitle(), desc.getUnit());
        // A null statistics value is ignored here; the boxes keep their last titles and the
        // visibility binding below hides them.
        statisticsProperty().addListener((observable, oldStatistics, newStatistics) -> {
            if (newStatistics != null) {
                avgBox.setTitle(newStatistics.getAverageTitle());
                avgBox.setUnit(newStatistics.getUnit());

                maxBox.setTitle(newStatistics.getMaxTitle());
                maxBox.setUnit(newStatistics.getUnit());

                minBox.setTitle(newStatistics.getMinTitle());
                minBox.setUnit(newStatistics.getUnit());

                sumBox.setTitle(newStatistics.getSumTitle());
                sumBox.setUnit(newStatistics.getUnit());

                // Recomputes all values so every row text is rewritten with the new unit.
                updateStatistics();
            }
        });
        // The boxes appear in the order average, min, max, sum with 25 pixels between them.
        HBox statisticsBox = new HBox(25, avgBox, minBox, maxBox, sumBox);
        statisticsBox.setAlignment(Pos.CENTER);
        statisticsBox.getStyleClass().add("statistics-box");
        statisticsBox.managedProperty().bind(statisticsBox.visibleProperty());
        // Statistics show only when both a Statistics value and a chart are set; since statistics
        // starts null, nothing shows until setStatistics is called.
        statisticsBox.visibleProperty().bind(statisticsProperty().isNotNull().and(chartProperty().isNotNull()));

        VBox bottomBox = new VBox(bottomLabel, statisticsBox);
        bottomBox.setAlignment(Pos.TOP_LEFT);
        bottomBox.getStyleClass().add("bottom-box");

        setBottom(bottomBox);

        // Legend items and the spacer before them follow showBigLegend; hiding them also frees
        // their space.
        legendBox = new HBox();
        legendBox.getStyleClass().add("legend-box");
        legendBox.visibleProperty().bind(showBigLegendProperty());
        legendBox.managedProperty().bind(showBigLegendProperty());
        Region topBoxSpacer = new Region();
        topBoxSpacer.visibleProperty().bind(showBigLegendProperty());
        topBoxSpacer.managedProperty().bind(showBigLegendProperty());
        topBoxSpacer.getStyleClass().addAll("spacer", "top-box-spacer");
        HBox.setHgrow(topBoxSpacer, Priority.ALWAYS);

        tabSelectionIndicator = new Region();
        tabSelectionIndicator.getStyleClass().add("tab-selection-indicator");
        // Unmanaged, so the HBox neither places it in the row nor counts it in its size;
        // layoutChildren positions it.
        tabSelectionIndicator.setManaged(false);

        // Puts the indicator under the selected tab after the normal horizontal layout.
        HBox tabsBox = new HBox() {

            @Override
            protected void layoutChildren() {
                // The labels are laid out first so their bounds are final before the indicator is
                // measured against them.
                super.layoutChildren();

                String tab = getSelectedTab();
                // Finds the first label whose text equals the selected tab; with no selection
                // nothing matches and the indicator keeps its last place.
                Optional<Label> first = getChildren().stream()
                                                     .filter(n -> n instanceof Label)
                                                     .map(n -> (Label) n)
                                                     .filter(label -> label.getText().equals(tab))
                                                     .findFirst();

                if (first.isPresent()) {
                    Label label = first.get();
                    Bounds labelBounds = label.getBoundsInParent();
                    // Sets the indicator at the label's left edge, just below it, as wide as the
                    // label and at its own preferred height. For a label spanning x 40 to 100 with
                    // bottom at y 24, the indicator is at (40, 24) with width 60.
                    tabSelectionIndicator.resizeRelocate(labelBounds.getMinX(), labelBounds.getMaxY(), labelBounds.getWidth(), tabSelectionIndicator.prefHeight(-1));
                }
            }

        };

        tabsBox.getStyleClass().add("tabs-box");
        // The tab strip shows only while the tab list is non-empty.
        tabsBox.visibleProperty().bind(tabsProperty().emptyProperty().not());
        tabsBox.managedProperty().bind(tabsProperty().emptyProperty().not());

        // Selection changes only ask for a new layout so the indicator moves; label opacity
        // follows bindings made in updateTabs.
        selectedTab.addListener((InvalidationListener) it -> {
            tabsBox.requestLayout();
        });

        CrmCalendarPicker innerDatePicker = new CrmCalendarPicker();
        innerDatePicker.getStyleClass().add("inner-date-picker");
        innerDatePicker.visibleProperty().bind(showInnerDatePickerProperty());
        innerDatePicker.managedProperty().bind(showInnerDatePickerProperty());
        // The inner picker and the settings view are both bound both ways to the same date
        // property, so they stay in step through it.
        innerDatePicker.valueProperty().bindBidirectional(dateProperty());
        innerDatePicker.getCalendarView().earliestDateProperty().bind(earliestDateProperty());
        innerDatePicker.getCalendarView().latestDateProperty().bind(latestDateProperty());

        // From left to right: inner picker, tabs, a spacer that grows, then the legend, which
        // pushes the legend to the right edge.
        HBox tabsAndLegendBox = new HBox(innerDatePicker, tabsBox, topBoxSpacer, legendBox);
        // The whole row is hidden when there are no tabs and the big legend is off.
        tabsAndLegendBox.visibleProperty().bind(tabs.emptyProperty().not().or(showBigLegendProperty()));
        tabsAndLegendBox.managedProperty().bind(tabs.emptyProperty().not().or(showBigLegendProperty()));

        // Sets the style classes now and again whenever a side column is shown or hidden.
        updateStyleClassOnTabsAndLegendBox(tabsAndLegendBox);
        leftSide.visibleProperty().addListener(it -> updateStyleClassOnTabsAndLegendBox(tabsAndLegendBox));
        rightSide.visibleProperty().addListener(it -> updateStyleClassOnTabsAndLegendBox(tabsAndLegendBox));

        GranularitySettingsView granularitySettingsView = new GranularitySettingsView();
        // The settings row shows when showSettingsBox is true and either the date mode is not NONE
        // or the settings view has buttons. For example, true with NONE and no buttons hides it.
        // The divider and vertical spacer use the same rule.
        BooleanBinding showSettingsBox = showSettingsBoxProperty().and(dateModeProperty().isNotEqualTo(GranularitySettingsView.DateMode.NONE)
                .or(granularitySettingsView.buttonsProperty().emptyProperty().not()));

        granularitySettingsView.visibleProperty().bind(showSettingsBox);
        granularitySettingsView.managedProperty().bind(showSettingsBox);
        // With bindBidirectional the settings view's properties first take this view's current
        // values, then the two stay in step.
        granularitySettingsView.supportedGranularitiesProperty().bindBidirectional(supportedGranularitiesProperty());
        granularitySettingsView.selectedGranularityProperty().bindBidirectional(selectedGranularityProperty());
        granularitySettingsView.dateModeProperty().bindBidirectional(dateModeProperty());
        granularitySettingsView.dateProperty().bindBidirectional(dateProperty());
        granularitySettingsView.dateRangeProperty().bindBidirectional(dateRangeProperty());
        granularitySettingsView.yearMonthProperty().bindBidirectional(yearMonthProperty());

        // The same list objects of this view are handed to the settings view.
        granularitySettingsView.setLeftItems(getLeftSettingsItems());
        granularitySettingsView.setRightItems(getRightSettingsItems());

        // The settings view's preset list is first filled with this view's list content, then the
        // two lists mirror each other's changes.
        Bindings.bindContentBidirectional(granularitySettingsView.getPresets(), getPresets());

        // The single-date calendar and both range calendars get the same date limits as the inner
        // picker.
        granularitySettingsView.getDatePicker().getCalendarView().earliestDateProperty().bind(earliestDateProperty());
        granularitySettingsView.getDatePicker().getCalendarView().latestDateProperty().bind(latestDateProperty());

        granularitySettingsView.getDateRangePicker().getDateRangeView().getStartCalendarView().earliestDateProperty().bind(earliestDateProperty());
        granularitySettingsView.getDateRangePicker().getDateRangeView().getStartCalendarView().latestDateProperty().bind(latestDateProperty());

        granularitySettingsView.getDateRangePicker().getDateRangeView().getEndCalendarView().earliestDateProperty().bind(earliestDateProperty());
        granularitySettingsView.getDateRangePicker().getDateRangeView().getEndCalendarView().latestDateProperty().bind(latestDateProperty());

        // Divider and vertical spacer are shown and managed only together with the settings row.
        Region horizontalDivider = new Region();
        horizontalDivider.getStyleClass().add("horizontal-divider");
        horizontalDivider.visibleProperty().bind(showSettingsBox);
        horizontalDivider.managedProperty().bind(showSettingsBox);

        Region verticalSpacer = new Region();
        verticalSpacer.getStyleClass().add("vertical-spacer");
        verticalSpacer.visibleProperty().bind(showSettingsBox);
        verticalSpacer.managedProperty().bind(showSettingsBox);

        // From top to bottom: settings row, divider, spacer, tabs-and-legend row, top caption.
        VBox topBox = new VBox(granularitySettingsView, horizontalDivider, verticalSpacer, tabsAndLegendBox, topLabel);
        topBox.setAlignment(Pos.TOP_LEFT);
        topBox.getStyleClass().add("top-box");
        setTop(topBox);

        // Detaches every listener from the old chart before attaching to the new one, so a
        // replaced chart no longer drives the legend or statistics. Only XYChart and
        // MultiAxisChart get listeners; other charts only cause a legend rebuild, which clears it.
        chartProperty().addListener((observable, oldChart, newChart) -> {
            if (oldChart instanceof XYChart<?, ?> xyChart) {
                ObservableList<? extends XYChart.Series<?, ?>> data = xyChart.getData();
                // The weak wrapper is removed because it is the instance that was added.
                data.removeListener(weakXYChartListener);
                for (XYChart.Series<?, ?> series : data) {
                    removeXYSeriesListener(series);
                }
            } else if (oldChart instanceof MultiAxisChart<?, ?> multiAxisChart) {
                ObservableList<? extends MultiAxisChart.Series<?, ?>> data = multiAxisChart.getData();
                data.removeListener(weakMultiAxisChartListener);
                for (MultiAxisChart.Series<?, ?> series : data) {
                    removeMultiAxisSeriesListener(series);
                }
            }

            // Series already in the new chart get their data listeners here; the series-list
            // listener only handles later additions.
            if (newChart instanceof XYChart<?, ?> xyChart) {
                ObservableList<? extends XYChart.Series<?, ?>> data = xyChart.getData();
                data.addListener(weakXYChartListener);
                for (final XYChart.Series<?, ?> series : data) {
                    addXYSeriesListener(data, series);
                }
            } else if (newChart instanceof MultiAxisChart<?, ?> multiAxisChart) {
                ObservableList<? extends MultiAxisChart.Series<?, ?>> data = multiAxisChart.getData();
                data.addListener(weakMultiAxisChartListener);
                for (final MultiAxisChart.Series<?, ?> series : data) {
                    addMultiAxisSeriesListener(data, series);
                }
            }
            // Rebuilds the legend and the statistics for the new chart, or clears the legend when
            // the chart is null.
            updateLegendBox();
        });

        // First build; with no chart yet this only empties the legend.
        updateLegendBox();
        // An invalidation listener on the list property fires both when the list is replaced and
        // when its content changes.
        tabsProperty().addListener((InvalidationListener) it -> {
            if (getSelectedTab() == null && !getTabs().isEmpty()) {
                setSelectedTab(getTabs().getFirst());
            }

            // Tab labels are rebuilt from scratch on every change.
            updateTabs(tabsBox);
        });
    }

    public final ObservableList<DateRangePreset> getPresets() {
        return presets;
    }

    public final ObservableList<Node> getLeftSettingsItems() {
        return leftSettingsItems;
    }

    public final ObservableList<Node> getRightSettingsItems() {
        return rightSettingsItems;
    }

    /**
     * Installs one tooltip per data point currently in the chart, made by the caller's factory and
     * shown without delay. Each point's node must already exist; points added later get no tooltip
     * from this call.
     */
    public <X, Y> void installTooltips(XYChart<X, Y> chart, Callback<XYChart.Data<X, Y>, Tooltip> tooltipFactory) {
        for (XYChart.Series<X, Y> s : chart.getData()) {
            for (XYChart.Data<X, Y> d : s.getData()) {
                Tooltip tooltip = tooltipFactory.call(d);
                tooltip.setShowDelay(Duration.ZERO);
                Tooltip.install(d.getNode(), tooltip);
            }
        }
    }

    /**
     * Multi-axis version of the factory-based installer, with the same rules.
     */
    public <X, Y> void installTooltips(MultiAxisChart<X, Y> chart, Callback<MultiAxisChart.Data<X, Y>, Tooltip> tooltipFactory) {
        for (MultiAxisChart.Series<X, Y> s : chart.getData()) {
            for (MultiAxisChart.Data<X, Y> d : s.getData()) {
                Tooltip tooltip = tooltipFactory.call(d);
                tooltip.setShowDelay(Duration.ZERO);
                Tooltip.install(d.getNode(), tooltip);
            }
        }
    }

    /**
     * Uses default string converters for both axes; charts that are neither XYChart nor
     * MultiAxisChart get no tooltips.
     */
    public void installTooltips() {
        Chart chart = getChart();
        if (chart instanceof XYChart<?, ?> xyChart) {
            installTooltips(xyChart);
        } else if (chart instanceof MultiAxisChart<?, ?> multiAxisChart) {
            installTooltips(multiAxisChart);
        }
    }

    private <X, Y> void installTooltips(MultiAxisChart<X, Y> chart) {
        installTooltips(chart, new SimpleStringConverter<>(), new SimpleStringConverter<>());
    }

    private <X, Y> void installTooltips(XYChart<X, Y> chart) {
        installTooltips(chart, new SimpleStringConverter<>(), new SimpleStringConverter<>());
    }

    /**
     * First gathers every y value per x value across all series, in series order, then gives each
     * point a tooltip listing all values at its x. For example, series A (Jan 3, Feb 5) and B (Jan
     * 7) give Jan → [3, 7] and Feb → [5], so A's Jan point shows Jan, 3 and 7. X values are
     * matched with equals and hashCode.
     */
    public <X, Y> void installTooltips(MultiAxisChart<X, Y> chart, StringConverter<X> xStringConverter, StringConverter<Y> yStringConverter) {
        Map<X, List<Y>> valueMap = new HashMap<>();
        for (MultiAxisChart.Series<X, Y> s : chart.getData()) {
            for (MultiAxisChart.Data<X, Y> d : s.getData()) {
                List<Y> valueList = valueMap.computeIfAbsent(d.getXValue(), key -> new ArrayList<>());
                valueList.add(d.getYValue());
            }
        }

        for (MultiAxisChart.Series<X, Y> s : chart.getData()) {
            for (MultiAxisChart.Data<X, Y> d : s.getData()) {
                Tooltip tooltip = new Tooltip();
                // A new graphic is built for each point, since one node can belong to only one
                // parent.
                tooltip.setGraphic(createGraphic(d.getXValue(), valueMap, xStringConverter, yStringConverter));
                tooltip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                tooltip.setShowDelay(Duration.ZERO);
                Tooltip.install(d.getNode(), tooltip);
            }
        }
    }

    /**
     * XY version of the grouped tooltip installer; same two passes and same x-value grouping.
     */
    public <X, Y> void installTooltips(XYChart<X, Y> chart, StringConverter<X> xStringConverter, StringConverter<Y> yStringConverter) {
        Map<X, List<Y>> valueMap = new HashMap<>();
        for (XYChart.Series<X, Y> s : chart.getData()) {
            for (XYChart.Data<X, Y> d : s.getData()) {
                List<Y> valueList = valueMap.computeIfAbsent(d.getXValue(), key -> new ArrayList<>());
                valueList.add(d.getYValue());
            }
        }

        for (XYChart.Series<X, Y> s : chart.getData()) {
            for (XYChart.Data<X, Y> d : s.getData()) {
                Tooltip tooltip = new Tooltip();
                tooltip.setGraphic(createGraphic(d.getXValue(), valueMap, xStringConverter, yStringConverter));
                tooltip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                tooltip.setShowDelay(Duration.ZERO);
                Tooltip.install(d.getNode(), tooltip);
            }
        }
    }

    /**
     * Builds the tooltip content: a title from the x converter, then one label per collected y
     * value.
     */
    private <X, Y> Node createGraphic(X xValue, Map<X, List<Y>> valueMap, StringConverter<X> xStringConverter, StringConverter<Y> yStringConverter) {
        VBox tooltipBox = new VBox();
        tooltipBox.getStyleClass().add("tooltip-box");
        tooltipBox.setAlignment(Pos.CENTER);
        Label titleLabel = new Label(xStringConverter.toString(xValue));
        VBox.setMargin(titleLabel, new Insets(0, 0, 5, 0));
        tooltipBox.getChildren().add(titleLabel);
        VBox valueBox = new VBox();
        valueBox.getStyleClass().add("value-box");
        // A negative-infinity max width means the preferred width, so the value column does not
        // stretch; its labels fill that width and align right.
        valueBox.setMaxWidth(Double.NEGATIVE_INFINITY);
        tooltipBox.getChildren().add(valueBox);

        // The list is present because every x passed in was used as a key when the map was built.
        List<Y> valueList = valueMap.get(xValue);
        for (int i = 0; i < valueList.size(); i++) {
            Y value = valueList.get(i);
            Label label = new Label(yStringConverter.toString(value));
            label.setMaxWidth(Double.MAX_VALUE);
            label.setAlignment(Pos.CENTER_RIGHT);
            // Styled series1, series2, and so on, in the order the values were collected.
            label.getStyleClass().addAll("series-label", "series" + (i + 1));
            valueBox.getChildren().add(label);
        }
        return tooltipBox;
    }

    public GranularitySettingsView.DateMode getDateMode() {
        return dateMode.get();
    }

    public ObjectProperty<GranularitySettingsView.DateMode> dateModeProperty() {
        return dateMode;
    }

    public void setDateMode(GranularitySettingsView.DateMode dateMode) {
        this.dateMode.set(dateMode);
    }

    /**
     * setAll resets the classes to the base one, then adds a class per visible side; with both
     * sides shown the row has three classes.
     */
    private void updateStyleClassOnTabsAndLegendBox(HBox tabsAndLegendBox) {
        tabsAndLegendBox.getStyleClass().setAll("tabs-and-legend-box");
        if (leftSide.isVisible()) {
            tabsAndLegendBox.getStyleClass().add("left-side-showing");
        }

        if (rightSide.isVisible()) {
            tabsAndLegendBox.getStyleClass().add("right-side-showing");
        }
    }

    /**
     * Replaces all children with the indicator alone, then adds one clickable label per tab. A
     * click selects that tab, and the label's opacity is 1 when it is the selected tab and 0.3
     * otherwise. With duplicate names all matching labels are bright and the indicator goes under
     * the first.
     */
    private void updateTabs(HBox tabsBox) {
        tabsBox.getChildren().setAll(tabSelectionIndicator);

        getTabs().forEach(tab -> {
            Label tabLabel = new Label(tab);
            tabLabel.getStyleClass().add("tab-label");
            tabLabel.setOnMouseClicked(evt -> setSelectedTab(tab));
            tabLabel.opacityProperty().bind(Bindings.createDoubleBinding(() -> Objects.equals(tab, getSelectedTab()) ? 1D : 0.3D, selectedTabProperty()));
            tabsBox.getChildren().add(tabLabel);
        });
    }

    public boolean isShowSettingsBox() {
        return showSettingsBox.get();
    }

    public BooleanProperty showSettingsBoxProperty() {
        return showSettingsBox;
    }

    public void setShowSettingsBox(boolean showSettingsBox) {
        this.showSettingsBox.set(showSettingsBox);
    }

    public boolean isShowBigLegend() {
        return showBigLegend.get();
    }

    public BooleanProperty showBigLegendProperty() {
        return showBigLegend;
    }

    public void setShowBigLegend(boolean showBigLegend) {
        this.showBigLegend.set(showBigLegend);
    }

    public ObservableList<String> getTabs() {
        return tabs.get();
    }

    public ListProperty<String> tabsProperty() {
        return tabs;
    }

    public void setTabs(ObservableList<String> tabs) {
        this.tabs.set(tabs);
    }

    public String getSelectedTab() {
        return selectedTab.get();
    }

    public ObjectProperty<String> selectedTabProperty() {
        return selectedTab;
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab.set(selectedTab);
    }

    /**
     * Clears the legend and recomputes the statistics, then adds one checkbox item per series.
     * Each item applies the current shown or hidden state at once and listens for toggles.
     * Checkbox state comes from hideSeries, so hidden series stay hidden across rebuilds.
     */
    private void updateLegendBox() {
        legendBox.getChildren().clear();

        Chart chart = getChart();
        if (chart != null) {
            if (chart instanceof MultiAxisChart<?, ?> multiAxisChart) {
                updateStatistics();
                ObservableList<? extends MultiAxisChart.Series<?, ?>> data = multiAxisChart.getData();

                for (int seriesIndex = 0; seriesIndex < data.size(); seriesIndex++) {
                    final int index = seriesIndex;
                    MultiAxisChart.Series<?, ?> series = data.get(index);
                    final String seriesName = series.getName();

                    BooleanProperty booleanProperty = addSeriesToLegend(seriesName, seriesIndex);
                    // The new checkbox starts from hideSeries, so its state is applied to the
                    // chart before any toggle.
                    showHide(multiAxisChart, booleanProperty.get(), seriesName);
                    updateStatisticalRowVisible();

                    // On toggle, the name is added to hideSeries once or removed, the series nodes
                    // are shown or hidden, and the statistics rows are updated.
                    booleanProperty.addListener(it -> {
                        boolean visible = booleanProperty.get();
                        if (visible == false) {
                            // The contains check keeps each name in hideSeries at most once.
                            if (getHideSeries().contains(seriesName) == false) {
                                getHideSeries().add(seriesName);
                            }
                        } else {
                            getHideSeries().remove(seriesName);
                        }
                        showHide(multiAxisChart, visible, seriesName);
                        if (series.getData().isEmpty()) {
                            setStatisticsRowVisible(index, false);
                        } else {
                            setStatisticsRowVisible(index, visible);
                        }

                        // All rows are then set again from hideSeries by series name.
                        updateStatisticalRowVisible();
                    });
                }
            } else if (chart instanceof XYChart<?, ?> xyChart) {
                updateStatistics();
                ObservableList<? extends XYChart.Series<?, ?>> data = xyChart.getData();

                for (int seriesIndex = 0; seriesIndex < data.size(); seriesIndex++) {
                    XYChart.Series<?, ?> series = data.get(seriesIndex);
                    final int index = seriesIndex;
                    final String seriesName = series.getName();

                    BooleanProperty booleanProperty = addSeriesToLegend(seriesName, index);
                    // Same flow as the multi-axis branch, for XYChart series, with BarChart
                    // handled inside showHide.
                    showHide(xyChart, booleanProperty.get(), seriesName);
                    updateStatisticalRowVisible();

                    booleanProperty.addListener(it -> {
                        boolean visible = booleanProperty.get();
                        if (visible == false) {
                            if (getHideSeries().contains(seriesName) == false) {
                                getHideSeries().add(seriesName);
                            }
                        } else {
                            getHideSeries().remove(seriesName);
                        }
                        showHide(xyChart, visible, seriesName);
                        if (series.getData().isEmpty()) {
                            setStatisticsRowVisible(index, false);
                        } else {
                            setStatisticsRowVisible(index, visible);
                        }
                        updateStatisticalRowVisible();
                    });
                }
            }
        }
    }

    /**
     * Shows row i exactly when series i's name is not in hideSeries. For names [A, B, C] with
     * hideSeries [B], rows 0 and 2 show and row 1 is hidden. Returns at once without a chart.
     */
    private void updateStatisticalRowVisible() {
        Chart chart = getChart();
        if (chart == null) {
            return;
        }
        if (chart instanceof MultiAxisChart<?, ?> multiAxisChart) {
            ObservableList<? extends MultiAxisChart.Series<?, ?>> data = multiAxisChart.getData();
            for (int i = 0; i < data.size(); i++) {
                setStatisticsRowVisible(i, !getHideSeries().contains(data.get(i).getName()));
            }
        } else if (chart instanceof XYChart<?, ?> xyChart) {
            ObservableList<? extends XYChart.Series<?, ?>> data = xyChart.getData();
            for (int i = 0; i < data.size(); i++) {
                setStatisticsRowVisible(i, !getHideSeries().contains(data.get(i).getName()));
            }
        }
    }

    /**
     * Resizes the rows to the series count and then recomputes every row, since resizing drops the
     * old row labels and their values.
     */
    private void updateStatistics() {
        Chart chart = getChart();
        if (chart != null) {
            if (chart instanceof MultiAxisChart<?, ?> multiAxisChart) {
                ObservableList<? extends MultiAxisChart.Series<?, ?>> data = multiAxisChart.getData();
                // For multi-axis charts this call also keeps the row count in step with later
                // series-list changes through the listener registered below.
                setStatisticsRowCount(data.size());
                // The row count listener is removed before it is added again, so the multi-axis
                // series list holds it only once however often the legend is rebuilt.
                data.removeListener(statisticsRowCountListener);
                data.addListener(statisticsRowCountListener);

                for (int seriesIndex = 0; seriesIndex < data.size(); seriesIndex++) {
                    MultiAxisChart.Series<?, ?> series = data.get(seriesIndex);

                    statisticalLineChartData(data, seriesIndex, series);
                    updateStatisticalRowVisible();
                }
            } else if (chart instanceof XYChart<?, ?> xyChart) {
                ObservableList<? extends XYChart.Series<?, ?>> data = xyChart.getData();
                // XY charts keep their row count in step through xyChartListener instead.
                setStatisticsRowCount(data.size());

                for (int seriesIndex = 0; seriesIndex < data.size(); seriesIndex++) {
                    XYChart.Series<?, ?> series = data.get(seriesIndex);

                    statisticalXYChartData(data, series, seriesIndex);
                    updateStatisticalRowVisible();
                }
            }
        }
    }

    /**
     * Computes average, max, min and sum of the y values of one multi-axis series and writes them
     * to row index of the four boxes.
     */
    private void statisticalLineChartData(ObservableList<? extends MultiAxisChart.Series<?, ?>> data, int  index, MultiAxisChart.Series<?, ?> series) {
        // The outer loop does not use j, so every pass writes the same row with the same values.
        for (int j = 0; j < data.size(); j++) {
            // Only the first y value is checked; an empty series or a non-numeric first value
            // gives a visible row of zeros. All other values are cast to Number.
            if (series.getData().isEmpty() || (series.getData().getFirst().getYValue() instanceof Number) == false) {
                setStatisticsRowVisible(index, true);
                setStatisticsData(index, 0, 0, 0, 0);
                continue;
            }
            setStatisticsRowVisible(index, true);
            ObservableList<? extends MultiAxisChart.Data<?, ?>> tempList = series.getData();
            int size = tempList.size();
            if (0 == size) {
                continue;
            }
            // Starts all three totals from the first value and folds in the rest. For y values 4,
            // 10 and 1 this gives max 10, min 1, sum 15 and an average of 5.
            double max = ((Number) (tempList.getFirst()).getYValue()).doubleValue();
            double min = max;
            double sum = max;
            for (int i = 1; i < size; i++) {
                double temp = ((Number) (tempList.get(i)).getYValue()).doubleValue();
                if (temp > max) {
                    max = temp;
                }
                if (temp < min) {
                    min = temp;
                }
                sum += temp;
            }
            // Size is at least 1 here, so the division is never by zero.
            double avg = sum / size;
            setStatisticsData(index, avg, max, min, sum);
        }
    }

    /**
     * Same calculation as statisticalLineChartData, for XYChart series; note the different
     * parameter order (series before index).
     */
    private void statisticalXYChartData(ObservableList<? extends XYChart.Series<?, ?>> data, XYChart.Series<?, ?> series, int index) {
        for (int j = 0; j < data.size(); j++) {
            if (series.getData().isEmpty() || (series.getData().getFirst().getYValue() instanceof Number) == false) {
                setStatisticsRowVisible(index, true);
                setStatisticsData(index, 0, 0, 0, 0);
                continue;
            }
            setStatisticsRowVisible(index, true);
            ObservableList<? extends XYChart.Data<?, ?>> tempList = series.getData();
            int size = tempList.size();
            if (0 == size) {
                continue;
            }
            // For y values 2, 8 and 5: max 8, min 2, sum 15, average 5.
            double max = ((Number) (tempList.getFirst()).getYValue()).doubleValue();
            double min = max;
            double sum = max;

            for (int i = 1; i < size; i++) {
                double temp = ((Number) (tempList.get(i)).getYValue()).doubleValue();
                if (temp > max) {
                    max = temp;
                }
                if (temp < min) {
                    min = temp;
                }
                sum += temp;

            }
            double avg = sum / size;
            setStatisticsData(index, avg, max, min, sum);
        }
    }

    /**
     * Writes one row into all four boxes; each box ignores an index beyond its current row count.
     */
    private void setStatisticsData(int index, double avg, double max, double min, double sum) {
        avgBox.setData(index, avg);
        maxBox.setData(index, max);
        minBox.setData(index, min);
        sumBox.setData(index, sum);
    }

    /**
     * Despite the box method's name, true shows the row and false hides it in all four boxes.
     */
    private void setStatisticsRowVisible(int index, boolean visible) {
        avgBox.hideValues(index, visible);
        maxBox.hideValues(index, visible);
        minBox.hideValues(index, visible);
        sumBox.hideValues(index, visible);
    }

    /**
     * Rebuilds blank rows in all four boxes, then reapplies visibility from hideSeries. A size of
     * 3 gives each box three empty labels styled data-box-row1 to data-box-row3.
     */
    private void setStatisticsRowCount(int size) {
        avgBox.setRow(size);
        maxBox.setRow(size);
        minBox.setRow(size);
        sumBox.setRow(size);
        updateStatisticalRowVisible();

    }

    /**
     * Adds a checkbox, a colored dot and the factory node for one series and returns the
     * checkbox's selected property for the caller to watch. The color class counts from 1, so
     * index 0 gets default-color1. The minimum size is the preferred size so items do not shrink
     * below their content.
     */
    private BooleanProperty addSeriesToLegend(String name, int index) {
        CheckBox checkBox = new CheckBox();
        checkBox.setSelected(!getHideSeries().contains(name));
        checkBox.getStyleClass().add("small-dark-checkbox");
        Circle dot = new Circle();
        dot.getStyleClass().add("dot");
        dot.setRadius(5);
        Node node = getLegendNodeFactory().call(name);
        HBox item = new HBox(checkBox, dot, node);
        item.getStyleClass().add("default-color" + (index + 1));
        item.setAlignment(Pos.CENTER_LEFT);
        item.getStyleClass().add("item");
        item.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        legendBox.getChildren().add(item);
        return checkBox.selectedProperty();
    }

    /**
     * For a BarChart, finds the first series with this name at position i and toggles the visible
     * and managed state of all nodes carrying the style class series plus i. It also sets row i of
     * the statistics. Other XY charts toggle the series node and each data node of the first
     * matching series.
     */
    private void showHide(XYChart<?, ?> chart, boolean show, String name) {
        if (chart instanceof BarChart<?, ?>) {
            ObservableList<? extends XYChart.Series<?, ?>> data = chart.getData();
            for (int i = 0; i < data.size(); i++) {
                XYChart.Series<?, ?> s = data.get(i);
                if (Objects.equals(s.getName(), name)) {
                    Set<Node> nodes = chart.lookupAll(".series" + i);
                    nodes.forEach(node -> {
                        node.setVisible(show);
                        node.setManaged(show);
                    });
                    setStatisticsRowVisible(i, show);
                    return;
                }
            }
        } else {
            ObservableList<? extends XYChart.Series<?, ?>> data = chart.getData();
            int dataSize = data.size();
            for (int i = 0; i < dataSize; i++) {
                setStatisticsRowVisible(i, show);
                XYChart.Series<?, ?> s = data.get(i);
                if (Objects.equals(s.getName(), name)) {
                    // Data nodes are toggled only when the series has a node.
                    if (s.getNode() != null) {
                        s.getNode().setVisible(show);
                        for (XYChart.Data<?, ?> d : s.getData()) {
                            if (d.getNode() != null) {
                                d.getNode().setVisible(show);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Toggles the node of the first series that has this name and a non-null node, together with
     * its data point nodes.
     */
    private void showHide(MultiAxisChart<?, ?> chart, boolean show, String name) {
        for (MultiAxisChart.Series<?, ?> s : chart.getData()) {
            if (Objects.equals(s.getName(), name) && s.getNode() != null) {
                s.getNode().setVisible(show);
                for (MultiAxisChart.Data<?, ?> d : s.getData()) {
                    if (d.getNode() != null) {
                        d.getNode().setVisible(show);
                    }
                }
                break;
            }
        }
    }

    /**
     * A non-null handler shows the Prev button and its side column; null hides them.
     */
    public Runnable getOnPrevious() {
        return onPrevious.get();
    }

    public ObjectProperty<Runnable> onPreviousProperty() {
        return onPrevious;
    }

    public void setOnPrevious(Runnable onPrevious) {
        this.onPrevious.set(onPrevious);
    }

    /**
     * A non-null handler shows the Next button and its side column; null hides them.
     */
    public Runnable getOnNext() {
        return onNext.get();
    }

    public ObjectProperty<Runnable> onNextProperty() {
        return onNext;
    }

    public void setOnNext(Runnable onNext) {
        this.onNext.set(onNext);
    }

    /**
     * Shown rotated on the left; non-empty text alone keeps the left column visible.
     */
    public String getLeftText() {
        return leftText.get();
    }

    public StringProperty leftTextProperty() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText.set(leftText);
    }

    /**
     * Shown rotated on the right; non-empty text alone keeps the right column visible.
     */
    public String getRightText() {
        return rightText.get();
    }

    public StringProperty rightTextProperty() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText.set(rightText);
    }

    /**
     * Shown under the tabs row; null or empty hides it.
     */
    public String getTopText() {
        return topText.get();
    }

    public StringProperty topTextProperty() {
        return topText;
    }

    public void setTopText(String topText) {
        this.topText.set(topText);
    }

    /**
     * Shown above the statistics boxes; null or empty hides it.
     */
    public String getBottomText() {
        return bottomText.get();
    }

    public StringProperty bottomTextProperty() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText.set(bottomText);
    }

    /**
     * Changing the factory takes effect at the next legend rebuild, for example through refresh.
     */
    public Callback<String, Node> getLegendNodeFactory() {
        return legendNodeFactory.get();
    }

    public ObjectProperty<Callback<String, Node>> legendNodeFactoryProperty() {
        return legendNodeFactory;
    }

    public void setLegendNodeFactory(Callback<String, Node> legendNodeFactory) {
        this.legendNodeFactory.set(legendNodeFactory);
    }

    public YearMonth getYearMonth() {
        return yearMonth.get();
    }

    public ObjectProperty<YearMonth> yearMonthProperty() {
        return yearMonth;
    }

    public void setYearMonth(YearMonth yearMonth) {
        this.yearMonth.set(yearMonth);
    }

    public DateRange getDateRange() {
        return dateRange.get();
    }

    public ObjectProperty<DateRange> dateRangeProperty() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange.set(dateRange);
    }

    public LocalDate getDate() {
        return date.get();
    }

    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date.set(date);
    }

    public LocalDate getEarliestDate() {
        return earliestDate.get();
    }

    public ObjectProperty<LocalDate> earliestDateProperty() {
        return earliestDate;
    }

    public void setEarliestDate(LocalDate earliestDate) {
        this.earliestDate.set(earliestDate);
    }

    public LocalDate getLatestDate() {
        return latestDate.get();
    }

    public void setLatestDate(LocalDate latestDate) {
        this.latestDate.set(latestDate);
    }

    public ObjectProperty<LocalDate> latestDateProperty() {
        return latestDate;
    }

    public boolean isShowInnerDatePicker() {
        return showInnerDatePicker.get();
    }

    public BooleanProperty showInnerDatePickerProperty() {
        return showInnerDatePicker;
    }

    public void setShowInnerDatePicker(boolean showInnerDatePicker) {
        this.showInnerDatePicker.set(showInnerDatePicker);
    }

    public boolean isDisablePrevious() {
        return disablePrevious.get();
    }

    public BooleanProperty disablePreviousProperty() {
        return disablePrevious;
    }

    public void setDisablePrevious(boolean disablePrevious) {
        this.disablePrevious.set(disablePrevious);
    }

    public boolean isDisableNext() {
        return disableNext.get();
    }

    public BooleanProperty disableNextProperty() {
        return disableNext;
    }

    public void setDisableNext(boolean disableNext) {
        this.disableNext.set(disableNext);
    }

    public ObservableList<Granularity> getSupportedGranularities() {
        return supportedGranularities.get();
    }

    public ListProperty<Granularity> supportedGranularitiesProperty() {
        return supportedGranularities;
    }

    public void setSupportedGranularities(ObservableList<Granularity> supportedGranularities) {
        this.supportedGranularities.set(supportedGranularities);
    }

    /**
     * Returns the modifiable list, while hideSeriesProperty exposes only a read-only view of it.
     */
    public ObservableList<String> getHideSeries() {
        return hideSeries.get();
    }

    public ReadOnlyListProperty<String> hideSeriesProperty() {
        return hideSeries.getReadOnlyProperty();
    }

    public Granularity getSelectedGranularity() {
        return selectedGranularity.get();
    }

    public ObjectProperty<Granularity> selectedGranularityProperty() {
        return selectedGranularity;
    }

    public void setSelectedGranularity(Granularity selectedGranularity) {
        this.selectedGranularity.set(selectedGranularity);
    }

    /**
     * Returns the writable property itself, so callers can also bind to it.
     */
    public SimpleObjectProperty<Statistics> statisticsProperty() {
        return statistics;
    }

    public Statistics getStatistics() {
        return statistics.get();
    }

    public void setStatistics(Statistics statistics) {
        this.statistics.set(statistics);
    }

    /**
     * Rebuilds the legend and recomputes all statistics rows from the current chart data.
     */
    public void refresh() {
        updateLegendBox();
    }

    /**
     * One statistic: a title label on the left and a column with one label per series row. Each
     * row label has a colored dot styled data-box-row followed by its row number.
     */
    private static class DataBox extends HBox {
        private final VBox dataColumn;
        private final Label titleLabel;
        private String unit;
        private final String delimiter = " ";

        public DataBox(String title, String unit) {
            this.unit = unit;
            setSpacing(10);
            setAlignment(Pos.TOP_CENTER);

            titleLabel = new Label(title);

            dataColumn = new VBox(4);
            dataColumn.getStyleClass().add("data-column");

            getChildren().addAll(titleLabel, dataColumn);
            getStyleClass().add("data-box");
        }

        public void setTitle(String title) {
            titleLabel.setText(title);
        }

        /**
         * Rewrites existing row texts for the new unit. With a blank old unit it keeps the first
         * space-separated token and appends the new unit, so "12.5" becomes "12.5 kg". Otherwise
         * every occurrence of the old unit is replaced, so "12.5 kg" becomes "12.5 lb". The field
         * changes only after the loop, because the loop needs the old unit.
         */
        public void setUnit(String unit) {
            int size = dataColumn.getChildren().size();
            for (int i = 0; i < size; i++) {
                Label label = (Label) dataColumn.getChildren().get(i);
                String newStr;
                if (this.unit.trim().isEmpty()) {
                      newStr = label.getText().trim().split(" ")[0] + " " + unit;
                } else {
                     newStr = label.getText().replace(this.unit, unit);
                }
                label.setText(newStr);
            }
            this.unit = unit;
        }

        /**
         * Indexes at or beyond the row count are ignored; the text is the number formatted by
         * NumberUtil.roundToStr, a space and the unit.
         */
        public void setData(int index, double value) {
            if (index < dataColumn.getChildren().size()) {
                Label label = (Label) dataColumn.getChildren().get(index);
                label.setText(NumberUtil.roundToStr(value)+ " " + unit);
            }
        }

        /**
         * Shows or hides one row, both visible and managed. The whole box is hidden when no row is
         * visible, including when it has no rows. Only the box's visibility changes, so a hidden
         * box still takes its place in the statistics row.
         */
        public void hideValues(int rowIndex, boolean visible) {
            int size = dataColumn.getChildren().size();
            if (rowIndex < size) {
                Node node = dataColumn.getChildren().get(rowIndex);
                node.setVisible(visible);
                node.setManaged(visible);
            }

            // to hide data-box
            boolean isEmpty = true;
            for (int i = 0; i < size; i++) {
                if (dataColumn.getChildren().get(i).isVisible()) {
                    isEmpty = false;
                    break;
                }
            }

            setVisible(!isEmpty);
        }

        /**
         * Drops all row labels and creates i blank ones; zero or a negative count leaves the
         * column empty. Values must be written again afterwards with setData.
         */
        public void setRow(int i) {
            dataColumn.getChildren().clear();
            for (int j = 0; j < i; j++) {
                Circle dot = new Circle();
                dot.getStyleClass().add("dot");
                dot.setRadius(5);
                Label label = new Label();
                label.setGraphicTextGap(6);
                label.setGraphic(dot);
                label.getStyleClass().addAll("data-box-row" + (j + 1), "data-box-item");
                dataColumn.getChildren().add(label);
            }
        }

    }

    /**
     * Plain holder for the four titles and the unit shown by the statistics boxes. Changing fields
     * of the current instance does not notify the view; a new instance has to be set.
     */
    public static class Statistics  {
        private String averageTitle;
        private String minTitle;
        private String maxTitle;
        private String sumTitle;
        private String unit;

        /**
         * Default titles "Avg", "Max", "Min" and "Sum", with an empty unit.
         */
        public Statistics() {
            this("Avg", "Max", "Min", "Sum", "");
        }

        /**
         * Arguments come in the order average, max, min, sum, unit, which differs from the field
         * order.
         */
        public Statistics(String averageTitle, String maxTitle, String minTitle, String sumTitle, String unit) {
            this.averageTitle = averageTitle;
            this.maxTitle = maxTitle;
            this.minTitle = minTitle;
            this.sumTitle = sumTitle;
            this.unit = unit;
        }

        /**
         * Same as the five-argument constructor with the sum title fixed to "Sum".
         */
        public Statistics(String averageTitle, String maxTitle, String minTitle, String unit) {
            this(averageTitle, maxTitle, minTitle, "Sum", unit);
        }


        public String getAverageTitle() {
            return averageTitle;
        }

        public void setAverageTitle(String averageTitle) {
            this.averageTitle = averageTitle;
        }

        public String getMinTitle() {
            return minTitle;
        }

        public void setMinTitle(String minTitle) {
            this.minTitle = minTitle;
        }

        public String getMaxTitle() {
            return maxTitle;
        }

        public void setMaxTitle(String maxTitle) {
            this.maxTitle = maxTitle;
        }

        public void setSumTitle(String sumTitle) {
            this.sumTitle = sumTitle;
        }

        public String getSumTitle() {
            return sumTitle;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        /**
         * Compares averageTitle, minTitle, maxTitle and unit. The statistics change listener in
         * init uses equals, so setting a new instance that equals the current one does not update
         * the boxes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Statistics statistics = (Statistics) o;
            return Objects.equals(averageTitle, statistics.averageTitle) && Objects.equals(minTitle, statistics.minTitle) && Objects.equals(maxTitle, statistics.maxTitle) && Objects.equals(unit, statistics.unit);
        }

        @Override
        public int hashCode() {
            return Objects.hash(averageTitle, minTitle, maxTitle, unit);
        }
    }




}
