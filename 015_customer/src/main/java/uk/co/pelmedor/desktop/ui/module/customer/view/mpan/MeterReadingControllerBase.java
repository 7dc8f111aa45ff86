/*
 * Shows a contract's meter readings as a filtered list and as a bar chart for one register.
 * Subclasses fill meterReadings through loadReadings and loadEstimates and supply the filter
 * predicate. A FilteredList over meterReadings feeds a newest-first list view and an oldest-first
 * chart that updateDataSeries rebuilds. The chart is rebuilt whenever the filtered contents or the
 * selected register change. The data-type combo box switches the chart between absolute register
 * values and month-to-month deltas. On each rebuild the combo-box listener is replaced, so only
 * the latest series stay wired to it.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.jpro.webapi.WebAPI;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.view.charts.TagBarChart;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractContractControllerBase;

/**
 * T is the concrete reading type. Subclasses decide how readings are fetched and which ones pass
 * the filter, and this class does the charting and wiring.
 */
@Singleton
@SuppressWarnings("DataFlowIssue")
public abstract class MeterReadingControllerBase<T extends MeterReading> extends AbstractContractControllerBase {

    @FXML
    private VBox registerSectionPane;

    @FXML
    protected Label validationResultLabel;

    @FXML
    private HBox registerSelectionBox;

    @FXML
    protected ComboBox<MeterRegister> registerBox;

    @FXML
    protected Button addReadingButton;

    @FXML
    protected CheckBox showHiddenCheckBox;

    @FXML
    protected CheckBox showFailedReadingsCheckBox;

    @FXML
    protected CheckBox showNotValidatedReadingsCheckBox;

    @FXML
    protected CheckBox showValidatedReadingsCheckBox;

    @FXML
    public ComboBox<DataSeriesType> dataTypeBox;

    @FXML
    private NumberAxis consumptionChartYAxis;

    @FXML
    private TagBarChart<String, Number> consumptionBarChart;

    @FXML
    private CheckBox showTagLabelsCheckBox;

    @FXML
    protected AdvancedItemPagingListView<T> consumptionListView;

    /**
     * Made available to subclasses, which fetch readings in loadReadings and loadEstimates.
     */
    @Inject
    protected UserServices userServices;

    /**
     * Source list for the filtered list, the sorted list view and the chart. Subclasses replace
     * its contents when loading, and every change triggers validateReadings and, through the
     * filtered list, a chart rebuild.
     */
    protected final ObservableList<T> meterReadings = FXCollections.observableArrayList();

    /**
     * The listener currently attached to the data-type combo box. It is kept so the next rebuild
     * can detach it before attaching one bound to the new series.
     */
    private InvalidationListener showDataComboBoxListener;

    /**
     * Register whose values are plotted. It is bound both ways to registerBox, so setting either
     * one updates the other.
     */
    protected final ObjectProperty<MeterRegister> meterRegister = new SimpleObjectProperty<>(this, "meterRegister");

    /**
     * Order matters here. The data-type box must be populated and given a selection before the
     * first chart build reads it. The filtered list must also exist before the listeners that
     * rebuild the chart from it.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // add listener for the model object (contract)
        contractProperty().addListener((InvalidationListener) (it) -> updateView());

        // Runs once immediately so a contract set before initialization is still loaded; the
        // listener above covers later changes.
        updateView();

        initComboBox();

        consumptionBarChart.showTagProperty().bind(showTagLabelsCheckBox.selectedProperty());

        var filteredList = new FilteredList<>(meterReadings);

        meterRegister.addListener((InvalidationListener) (it) -> updateDataSeries(filteredList));
        // Forces list cells to redraw when the register selection changes.
        registerBox.valueProperty().addListener((InvalidationListener) (it) -> consumptionListView.refresh());

        // The box takes the property's current value when binding starts, then both stay in sync.
        registerBox.valueProperty().bindBidirectional(meterRegister);
        registerBox.setConverter(new SimpleStringConverter<MeterRegister>(it -> "Register " + it.getRegisterId(), "???"));

        // The register picker is shown only when there is more than one register. With zero or
        // one, it is hidden and, being unmanaged, takes no layout space.
        BooleanBinding showRegisterSelectionBox = Bindings.size(registerBox.getItems())
                .greaterThan(1);

        registerSelectionBox.visibleProperty().bind(showRegisterSelectionBox);
        registerSelectionBox.managedProperty().bind(showRegisterSelectionBox);

        // The enclosing section appears if there is either a validation message or a register
        // choice to make.
        registerSectionPane.visibleProperty().bind(validationResultLabel.visibleProperty().or(showRegisterSelectionBox));
        registerSectionPane.managedProperty().bind(validationResultLabel.visibleProperty().or(showRegisterSelectionBox));

        // Tick labels are truncated to whole numbers, so a tick at 1234.7 prints as 1234.
        consumptionChartYAxis.setTickLabelFormatter(new SimpleStringConverter<Number>(it -> Integer.toString(it.intValue())));

        updateFilterListPredicate(filteredList);

        // The list view shows the newest reading first. The chart sorts its own copy oldest-first.
        SortedList<T> sortedListReversed = new SortedList<>(filteredList);
        sortedListReversed.setComparator(
                Comparator.comparing(T::getReadingDateAndTime)
                        .reversed());

        // All four visibility checkboxes share this handler, so any of them recomputes the
        // subclass predicate.
        EventHandler<ActionEvent> updateFilterHandler = (evt) -> updateFilterListPredicate(filteredList);

        showHiddenCheckBox.setOnAction(updateFilterHandler);
        showValidatedReadingsCheckBox.setOnAction(updateFilterHandler);
        showFailedReadingsCheckBox.setOnAction(updateFilterHandler);
        showNotValidatedReadingsCheckBox.setOnAction(updateFilterHandler);

        // On the desktop, the checkbox states are restored from and saved to per-controller
        // preferences. Defaults hide hidden readings and show the other three kinds. If the
        // preferences API throws a SecurityException, the error is logged and the checkboxes keep
        // their current state.
        if (!WebAPI.isBrowser()) {
            // initialize the checkboxes
            try {
                showHiddenCheckBox.setSelected(shell.getPreferences(this).getBoolean("show.hidden.readings", false));
                showValidatedReadingsCheckBox.setSelected(shell.getPreferences(this).getBoolean("show.validated.readings", true));
                showFailedReadingsCheckBox.setSelected(shell.getPreferences(this).getBoolean("show.failed.readings", true));
                showNotValidatedReadingsCheckBox.setSelected(shell.getPreferences(this).getBoolean("show.not.validated.readings", true));

                // add listeners for the checkboxes to store their state in the preferences
                showHiddenCheckBox.selectedProperty().addListener((InvalidationListener) (it) ->
                        shell.getPreferences(this).putBoolean("show.hidden.readings", showHiddenCheckBox.isSelected()));

                showValidatedReadingsCheckBox.selectedProperty().addListener((InvalidationListener) (it) ->
                        shell.getPreferences(this).putBoolean("show.validated.readings", showValidatedReadingsCheckBox.isSelected()));

                showFailedReadingsCheckBox.selectedProperty().addListener((InvalidationListener) (it) ->
                        shell.getPreferences(this).putBoolean("show.failed.readings", showFailedReadingsCheckBox.isSelected()));

                showNotValidatedReadingsCheckBox.selectedProperty().addListener((InvalidationListener) (it) ->
                        shell.getPreferences(this).putBoolean("show.not.validated.readings", showNotValidatedReadingsCheckBox.isSelected()));
            } catch (SecurityException ex) {
                LoggingDomain.VIEW.error("error when trying to work with the preferences api", ex);
            }
        } else {
            // in the browser the preferences are not used, so we use default values
            showHiddenCheckBox.setSelected(false);
            showValidatedReadingsCheckBox.setSelected(true);
            showFailedReadingsCheckBox.setSelected(true);
            showNotValidatedReadingsCheckBox.setSelected(true);
        }

        // The list view gets the filtered, reverse-sorted view, so it follows both meterReadings
        // and the checkbox filters without manual refresh.
        consumptionListView.setItems(sortedListReversed);

        // enable the add button depending on the status of the contract
        contractProperty().addListener((InvalidationListener) (it) -> {
            final ServiceContract serviceContract = getContract();
            final boolean disableButton;
            if (serviceContract == null) {
                disableButton = true;
            } else {
                final ContractStatus status = serviceContract.getContractStatus();
                disableButton = !status.isAllowingToAddMeterReading();
            }
            addReadingButton.setDisable(disableButton);
        });

        // Any change to what passes the filter rebuilds the chart; the direct call builds it once
        // at startup.
        filteredList.addListener((InvalidationListener) it -> updateDataSeries(filteredList));
        updateDataSeries(filteredList);

        meterReadings.addListener((InvalidationListener) it -> {
            validateReadings();
        });
        validateReadings();
    }

    /**
     * Base behaviour only clears and hides the validation label, which also collapses the register
     * section unless a picker is shown. Subclasses can override it to report problems.
     */
    protected void validateReadings() {
        validationResultLabel.setText("");
        validationResultLabel.setVisible(false);
        validationResultLabel.setManaged(false);
        if (meterReadings.isEmpty()) {
        }
    }

    public MeterRegister getMeterRegister() {
        return meterRegister.get();
    }

    public ObjectProperty<MeterRegister> meterRegisterProperty() {
        return meterRegister;
    }

    public void setMeterRegister(MeterRegister meterRegister) {
        this.meterRegister.set(meterRegister);
    }

    /**
     * Sorts the readings oldest-first and turns each into one bar keyed by its short-formatted
     * date. It pads to at least ten bars, derives the delta series, and hands both series to the
     * combo-box logic that decides which is drawn.
     */
    private void updateDataSeries(ObservableList<T> readings) {
        SortedList<T> sortedList = new SortedList<>(readings);
        sortedList.setComparator(Comparator.comparing(MeterReading::getReadingDateAndTime));

        XYChart.Series<String, Number> rawSeries = new XYChart.Series<>();
        rawSeries.setName("Readings");

        XYChart.Series<String, Number> deltaSeries = new XYChart.Series<>();
        deltaSeries.setName("Delta");

        LinkedHashMap<String, FlowReading> consumptionMap = new LinkedHashMap<>();

        // The chart is emptied up front, so a rebuild never shows a mix of old and new bars.
        consumptionBarChart.getData().clear();

        LocalDate latestDateUsed = null;
        MeterRegister meterRegister = getMeterRegister();
        // With no register selected, "01" is used to match register readings. Consumption is only
        // read when a register is set, though, so every bar is then 0.
        String registerId = meterRegister != null ? meterRegister.getRegisterId() : "01";

        for (T reading : sortedList) {
            var time = reading.getReadingDateAndTime();

            long consumption = 0;

            List<RegisterReading> registerReadings = reading.getRegisterReadings();
            // If several register readings share the id, findAny takes one of them.
            Optional<RegisterReading> registerReadingOptional = registerReadings.stream()
                    .filter(rr -> rr.getRegisterId().equals(registerId))
                    .findAny();

            if (registerReadingOptional.isPresent() && meterRegister != null) {
                consumption = ReadingUtil.getAbsoluteReading(meterRegister, registerReadingOptional.get());
            }

            LocalDate date = time.toLocalDate();
            // The date is only advanced when a reading falls on or after the current marker. The
            // marker is then set one month past that reading, so padding bars start a month after the
            // newest reading.
            if (latestDateUsed == null || !date.isBefore(latestDateUsed)) {
                latestDateUsed = date.plusMonths(1);
            }

            // Keys are formatted dates, so two readings on the same day share one bar. The later
            // reading overwrites the value, but the LinkedHashMap keeps the bar's original
            // position.
            consumptionMap.put(DateTimeFormatters.Date.SHORT_FORMATTER.format(date), new FlowReading(getFlowName(reading), consumption));
        }

        // set the min amount of columns shown on the bar chart x axis
        final int MIN_BARS = 10;

        // Number of distinct real bars. The tag providers and delta tooltips use it to tell real
        // bars from padding.
        int realSize = consumptionMap.size();
        if (realSize < MIN_BARS) {
            if (latestDateUsed == null) {
                // With no readings at all, padding starts from today.
                latestDateUsed = LocalDate.now();
            }

            // Pads the chart to MIN_BARS columns with empty monthly bars that have a null flow
            // name. They start after the newest reading, so no padding label matches a real one.
            for (int i = 0; i < MIN_BARS - realSize; i++) {
                // Example: four real bars leave six padding bars of value 0, one month apart.
                consumptionMap.put(DateTimeFormatters.Date.SHORT_FORMATTER.format(latestDateUsed), new FlowReading(null, 0L));
                latestDateUsed = latestDateUsed.plusMonths(1);
            }
        }

        // Values are taken in map order, so bars stay oldest-first with padding at the end.
        rawSeries.getData().addAll(consumptionMap.entrySet().stream().map(entry -> new XYChart.Data<String, Number>(entry.getKey(), entry.getValue().reading())).toList());
        computeDeltaSeries(rawSeries, deltaSeries);
        resetShowDataComboBox(rawSeries, deltaSeries, realSize, consumptionMap);
    }

    /**
     * Detaches the previous listener first; otherwise each rebuild would add another listener
     * still redrawing stale series.
     */
    private void resetShowDataComboBox(XYChart.Series<String, Number> rawSeries, XYChart.Series<String, Number> deltaSeries, int realSize, LinkedHashMap<String, FlowReading> consumptionMap) {
        if (showDataComboBoxListener != null) {
            dataTypeBox.getSelectionModel().selectedItemProperty().removeListener(showDataComboBoxListener);
        }

        resetConsumptionBarChart(rawSeries, deltaSeries, realSize, consumptionMap);

        // Captures this rebuild's series, so switching the combo box later redraws the current
        // data.
        showDataComboBoxListener = it -> resetConsumptionBarChart(rawSeries, deltaSeries, realSize, consumptionMap);
        dataTypeBox.getSelectionModel().selectedItemProperty().addListener(showDataComboBoxListener);
    }

    /**
     * Any selection other than DELTA, including no selection, shows the absolute register values.
     */
    private void resetConsumptionBarChart(XYChart.Series<String, Number> rawSeries, XYChart.Series<String, Number> deltaSeries, int realSize, LinkedHashMap<String, FlowReading> consumptionMap) {
        DataSeriesType selectedItem = dataTypeBox.getSelectionModel().getSelectedItem();

        if (selectedItem == DataSeriesType.DELTA) {
            barChartShowDelta(rawSeries, deltaSeries, realSize, consumptionMap);
        } else {
            barChartShowRaw(rawSeries, realSize, consumptionMap);
        }
    }

    /**
     * Draws the absolute register values. Tags appear only on real bars, and each bar gets a value
     * tooltip and a flow-name style class.
     */
    private void barChartShowRaw(XYChart.Series<String, Number> rawSeries, int realSize, LinkedHashMap<String, FlowReading> consumptionMap) {
        // Returns null for padding indices at or past realSize, so padding bars carry no tag.
        consumptionBarChart.setTagDataProvider((seriesIndex, dataIndex) -> {
            if (rawSeries.getData() != null && !rawSeries.getData().isEmpty()) {
                if (dataIndex < realSize) {
                    Number yValue = rawSeries.getData().get(dataIndex).getYValue();
                    return new ConsumptionBarData(seriesIndex, dataIndex, yValue);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        });
        consumptionBarChart.setTagNodeFactory(param -> {
            if (param instanceof ConsumptionBarData data) {
                // Tags print the value as a whole number.
                long value = data.value.longValue();
                Label label = new Label("" + value);

                Group group = new Group(label);
                group.getStyleClass().add("raw-tag");
                return group;
            }
            return null;
        });

        // Set data
        consumptionBarChart.getData().setAll(rawSeries);

        rawSeries.getData().forEach(d -> {
            Tooltip tip = new Tooltip();
            tip.setText("" + d.getYValue());

            Node barNode = d.getNode();
            Tooltip.install(barNode, tip);

            // Padding bars have a null flow name and get no class. A flow name " Day " becomes the
            // class "flow-name-day".
            String flowName = consumptionMap.get(d.getXValue()).flowName();
            if (StringUtils.isNotBlank(flowName)) {
                UIUtil.addClassIfAbsent(barNode, "flow-name-" + flowName.trim()
                        .toLowerCase());
            }
        });
    }

    /**
     * Draws the delta series. The first real bar's tag shows the raw base value rather than a
     * delta, so the chart states its starting point.
     */
    private void barChartShowDelta(XYChart.Series<String, Number> rawSeries, XYChart.Series<String, Number> deltaSeries, int realSize, LinkedHashMap<String, FlowReading> consumptionMap) {
        consumptionBarChart.setTagDataProvider((seriesIndex, dataIndex) -> {
            if (deltaSeries.getData() != null && !deltaSeries.getData().isEmpty()) {
                if (dataIndex < realSize) {
                    // Index 0 has no predecessor, and its delta is 0, so the tag falls back to the
                    // raw reading.
                    if (dataIndex == 0) {
                        Number baseValue = rawSeries.getData().get(dataIndex).getYValue();
                        return new ConsumptionBarData(seriesIndex, dataIndex, baseValue);
                    } else {
                        Number number = deltaSeries.getData().get(dataIndex).getYValue();
                        return new ConsumptionBarData(seriesIndex, dataIndex, number);
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        });
        consumptionBarChart.setTagNodeFactory(param -> {
            if (param instanceof ConsumptionBarData data) {
                Group group = new Group();
                group.getStyleClass().add("delta-tag");

                Label deltaLabel = new Label();
                deltaLabel.getStyleClass().add("delta-label");

                // The base tag gets a distinct prefix and the "base" class. Later tags get
                // "positive" for values of zero and up and "negative" below zero, and the number
                // keeps its sign.
                long value = data.value().longValue();
                if (data.dataIndex() == 0) {
                    deltaLabel.setText("\u2605" + value);
                    deltaLabel.getStyleClass().add("base");

                    // Makes the base tag accept mouse events, so its tooltip can appear.
                    group.setMouseTransparent(false);
                    Tooltip.install(group, new Tooltip("Base value: " + value));
                } else if (value >= 0) {
                    deltaLabel.setText("" + value);
                    deltaLabel.getStyleClass().add("positive");
                } else {
                    deltaLabel.setText("" + value);
                    deltaLabel.getStyleClass().add("negative");
                }

                group.getChildren().add(deltaLabel);
                return group;
            }
            return null;
        });

        // Set data
        consumptionBarChart.getData().setAll(deltaSeries);

        // Only real bars get tooltips and flow classes; padding bars are left plain.
        for (int i = 0; i < realSize; i++) {
            XYChart.Data<String, Number> data = deltaSeries.getData().get(i);

            // custom tooltips for the bar nodes
            Tooltip tip = new Tooltip();
            long value = data.getYValue()
                    .longValue();

            if (i == 0) {
                tip.setText("Base value: " + value);
            } else if (value >= 0) {
                // The prefix marks the direction of change, and the signed number follows it.
                tip.setText("\u25B2" + value);
            } else {
                tip.setText("\u25BC" + value);
            }
            Node barNode = data.getNode();
            Tooltip.install(barNode, tip);

            String flowName = consumptionMap.get(data.getXValue()).flowName();
            if (StringUtils.isNotBlank(flowName)) {
                UIUtil.addClassIfAbsent(barNode, "flow-name-" + flowName.trim().toLowerCase());
            }
        }
    }

    /**
     * Offers both series types. DELTA is labelled "Show consumption" and ABSOLUTE "Show register
     * value", and DELTA is selected so the first chart build shows consumption.
     */
    private void initComboBox() {
        dataTypeBox.getItems().setAll(DataSeriesType.values());
        dataTypeBox.setConverter(new SimpleStringConverter<DataSeriesType>(
                it -> switch (it) {
                    case DELTA -> "Show consumption";
                    case ABSOLUTE -> "Show register value";
                },
                ""));

        dataTypeBox.getSelectionModel().select(DataSeriesType.DELTA);
    }

    public enum DataSeriesType {
        DELTA,
        ABSOLUTE
    }

    /**
     * Builds per-bar differences from the previous bar. Example: raw values 100, 150, 0, 180 give
     * 0, 50, 0, 180. The first bar is always 0, a zero reading yields 0 instead of a negative
     * drop, and the bar after a zero is measured against 0.
     */
    private void computeDeltaSeries(XYChart.Series<String, Number> series, XYChart.Series<String, Number> deltaSeries) {
        deltaSeries.getData().clear();

        var data = series.getData();
        // Collected first and applied with one setAll, so listeners see a single change.
        var tempData = new ArrayList<XYChart.Data<String, Number>>();
        for (int i = 0; i < data.size(); i++) {
            String xValue = data.get(i).getXValue();
            long delta = 0;
            if (i != 0) {
                long current = data.get(i).getYValue().longValue();
                if (current != 0) {
                    long previous = data.get(i - 1).getYValue().longValue();
                    delta = current - previous;
                }
            }
            tempData.add(new XYChart.Data<>(xValue, delta));
        }
        deltaSeries.getData().setAll(tempData);
    }

    /**
     * Subclasses set the predicate on the given list. It is called once during initialization and
     * again on every checkbox action.
     */
    protected abstract void updateFilterListPredicate(FilteredList<T> filteredList);

    /**
     * Loads readings and estimates only when a contract is present; a null contract leaves the
     * current readings in place.
     */
    private void updateView() {
        final ServiceContract serviceContract = getContract();
        if (serviceContract != null) {
            loadReadings();
            loadEstimates();
        }
    }

    protected abstract void loadReadings();

    protected abstract void loadEstimates();

    @Override
    protected void loadData(CustomerLite modelObject) {

    }

    /**
     * Only traditional readings have a flow name. For other reading types it is null, so their
     * bars get no flow style class.
     */
    protected String getFlowName(T reading) {
        if (reading instanceof TraditionalMeterReading traditionalMeterReading) {
            return traditionalMeterReading.getFlowName();
        }
        return null;
    }

    /**
     * Payload passed from the tag data provider to the tag node factory for one bar.
     */
    record ConsumptionBarData(int seriesIndex, int dataIndex, Number value) {
    }

    /**
     * Chart value for one date label and the flow name used to style its bar. The flow name is
     * null for padding bars.
     */
    record FlowReading(String flowName, Number reading) {
    }
}
