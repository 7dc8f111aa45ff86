/*
 * Shows a FlexGanttFX chart with one row per watched MPAN. Each row lazily loads DCC energy
 * transactions and daily consumption and cost for the timeline's visible interval, and draws them
 * on four stacked lines. The observable mpans list drives everything: adding an entry creates or
 * reuses a row in ganttMap and reloads it, and removing an entry disposes and drops that row.
 * Loaders run through LazyLoader and hand results back via valueProperty subscriptions, which put
 * activities on the three shared layers. Double-clicking a task bar opens the transaction details,
 * and a row header can open the electricity supply contract for its MPAN.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.flexganttfx.model.Activity;
import com.flexganttfx.model.ActivityRef;
import com.flexganttfx.model.Layer;
import com.flexganttfx.model.Layout;
import com.flexganttfx.model.LinesManager;
import com.flexganttfx.model.Row;
import com.flexganttfx.model.activity.ActivityBase;
import com.flexganttfx.model.activity.ChartActivityBase;
import com.flexganttfx.model.activity.CompletableActivityBase;
import com.flexganttfx.model.activity.MutableChartActivityBase;
import com.flexganttfx.model.layout.ChartLayout;
import com.flexganttfx.model.layout.GanttLayout;
import com.flexganttfx.model.repository.MutableActivityRepository;
import com.flexganttfx.model.util.TimeInterval;
import com.flexganttfx.view.GanttChartLite;
import com.flexganttfx.view.graphics.ActivityBounds;
import com.flexganttfx.view.graphics.GraphicsBase;
import com.flexganttfx.view.graphics.renderer.ActivityBarRenderer;
import com.flexganttfx.view.graphics.renderer.ChartActivityRenderer;
import com.flexganttfx.view.timeline.Timeline;
import com.flexganttfx.view.util.Position;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import retrofit2.Response;

import uk.co.pelmedor.crm.data.ingestion.source.dcc.model.EnergyTransaction;
import uk.co.pelmedor.crm.data.ingestion.source.dcc.model.EnergyTransactionStatus;
import uk.co.pelmedor.crm.market.data.hub.service.client.DccServices;
import uk.co.pelmedor.crm.meter.data.common.consumption.ConsumptionSummary;
import uk.co.pelmedor.crm.meter.data.common.consumption.DayConsumptionSummaryLite;
import uk.co.pelmedor.crm.meter.data.hub.service.client.ConsumptionDataService;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.fields.MprnTextField;
import uk.co.pelmedor.desktop.crmshell.model.MPAN;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

@Singleton
public class DateIngestionLaunchPadController implements Initializable {

    /**
     * Wired from FXML; the button is enabled only while the MPRN text field reports valid input.
     */
    @FXML
    private Button addMpanButton;
    @FXML
    private MprnTextField watchMprnTextField;
    @FXML
    private GanttChartLite<MpanRow> warningGanttChart;
    @FXML
    private GanttChartLite<MpanRow> errorGanttChart;

    @FXML
    private GanttChartLite<MpanRow> ganttChart;

    @Inject
    private CrmShell shell;

    @Inject
    private DccServices dccServices;

    @Inject
    private ConsumptionDataService consumptionDataService;

    @Inject
    private UserServices userServices;

    /**
     * Keyed by the MPAN string, so two MPAN entries with the same number map to one row; entries
     * are added in the list listener and fillGanttChart and dropped when the row is removed.
     */
    private final Map<String, MpanRow> ganttMap = new HashMap<>();

    /**
     * The three layers are shared by every row; task bars, period brackets and chart bars are
     * routed to them by the loaders' subscribers.
     */
    private final Layer taskIntervalLayer = new Layer("Task Intervals");
    private final Layer periodIntervalLayer = new Layer("Period Intervals");
    private final Layer consumptionLayer = new Layer("Consumption");

    /**
     * The single source of truth for which MPANs are watched; the listener registered in
     * initialize mirrors its changes into gantt rows.
     */
    private final ListProperty<MPAN> mpans = new SimpleListProperty<>(this, "mpans", FXCollections.observableArrayList());

    /**
     * Must run before mpans is changed: the list listener is only attached at its end, so entries
     * already in the list at that point get no row.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // Binding keeps the add button in step with validation; onAddWatchedMPAN still checks
        // validity in case the handler is invoked another way.
        addMpanButton.disableProperty().bind(watchMprnTextField.validProperty().not());

        ganttChart.getTimeline().getEventline().setVisible(false);
        // Initial view spans from two weeks before now to one day after now, computed from the
        // current time when initialize runs.
        ganttChart.getTimeline().showRange(new TimeInterval(ZonedDateTime.now().minusWeeks(2).toInstant(), ZonedDateTime.now().plusDays(1).toInstant()));
        // Renderers are keyed by activity class and layout type, so each class must be placed on a
        // line whose layout type matches here, as MpanRow's LinesManager does (task and period on
        // GanttLayout lines, consumption and cost on ChartLayout lines).
        ganttChart.getGraphics().setActivityRenderer(EnergyTransactionTaskInterval.class, GanttLayout.class, new EnergyTransactionTaskRenderer(ganttChart.getGraphics(), "Task Interval"));
        ganttChart.getGraphics().setActivityRenderer(EnergyConsumption.class, ChartLayout.class, new EnergyConsumptionRenderer(ganttChart.getGraphics(), "Energy Consumption Renderer"));
        ganttChart.getGraphics().setActivityRenderer(EnergyCost.class, ChartLayout.class, new EnergyCostRenderer(ganttChart.getGraphics(), "Energy Cost Renderer"));
        ganttChart.getGraphics().setActivityRenderer(EnergyTransactionPeriodInterval.class, GanttLayout.class, new EnergyTransactionPeriodRenderer(ganttChart.getGraphics(), "Period Interval"));

        // Layers must be registered on the chart before rows add activities to them.
        ganttChart.getLayers().addAll(taskIntervalLayer, periodIntervalLayer, consumptionLayer);

        // on double click, show the entire transaction in a form
        ganttChart.getGraphics().addEventFilter(MouseEvent.MOUSE_CLICKED, evt -> {
            // Only a primary double-click that did not move since the press counts, so dragging
            // the timeline does not open a dialog.
            if (evt.getClickCount() == 2 && evt.getButton().equals(MouseButton.PRIMARY) && evt.isStillSincePress()) {

                ActivityBounds bounds = ganttChart.getGraphics().getActivityBoundsAt(evt.getX(), evt.getY());
                if (bounds != null) {
                    Activity activity = bounds.getActivity();
                    // Only task interval bars open details; double-clicks on period brackets or
                    // chart bars are ignored.
                    if (activity instanceof EnergyTransactionTaskInterval interval) {
                        showTransactionDetails(interval.getTransaction());
                    }
                }
            }
        });

        ganttChart.getGraphics().setShowRowHeaders(true);
        ganttChart.getGraphics().setRowHeadersWidth(160);
        // The factory builds a fresh header view per header; binding the controller's row to the
        // header item keeps it pointing at whichever row the header currently shows.
        ganttChart.getGraphics().setRowHeaderFactory(graphics -> {
            GraphicsBase.RowHeader<MpanRow> header = new GraphicsBase.RowHeader<>(graphics);

            MPANRowHeaderView view = shell.getInstance(MPANRowHeaderView.class);
            MPANRowHeaderController controller = view.getController();

            controller.rowProperty().bind(header.itemProperty());
            controller.setOnOpenMpan(this::openContractForMpan);

            header.setGraphic(view.getView());
            return header;
        });

        ganttChart.getGraphics().setSelectionMode(GraphicsBase.SelectionMode.SINGLE);

        // Handles added and removed sub-changes in turn; a change that both adds and removes
        // enters only the added branch.
        ListChangeListener<? super MPAN> mpansListListener = change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(mpan -> {
                        // computeIfAbsent reuses an existing row for a known MPAN, and the
                        // contains check keeps the same row from being added to the chart twice.
                        MpanRow mpanRow = ganttMap.computeIfAbsent(mpan.getMpan(), (mpanValue) -> new MpanRow(ganttChart.getTimeline(), mpan));

                        if (!ganttChart.getRows().contains(mpanRow)) {
                            ganttChart.getRows().add(mpanRow);
                        }

                        // make sure data is ready
                        mpanRow.reload();

                    });
                } else if (change.wasRemoved()) {
                    // The row is found by comparing MPAN strings of row user objects rather than
                    // by MPAN identity, so a different MPAN object with the same number still
                    // matches.
                    change.getRemoved().forEach(mpan -> {

                        // remove the gantt row
                        Optional<MpanRow> optionalRow = ganttChart.getRows().stream().filter(r -> {
                            MPAN userObject = (MPAN) r.getUserObject();
                            return mpan.getMpan().equals(userObject.getMpan());
                        }).findFirst();

                        // Order matters: the map entry and timeline listeners are removed before
                        // the row leaves the chart, so the detached row no longer reacts to
                        // scrolling.
                        optionalRow.ifPresent(mpanRow -> {
                            ganttMap.remove(((MPAN) mpanRow.getUserObject()).getMpan());
                            mpanRow.dispose();
                            ganttChart.getRows().remove(optionalRow.get());
                        });
                    });
                }
            }
        };

        mpansProperty().addListener(mpansListListener);
    }

    /**
     * Builds a new details view per call and shows it as a resizable information dialog without
     * padding, so the form can use the full dialog area.
     */
    private void showTransactionDetails(EnergyTransaction transaction) {
        TransactionDetailsView view = shell.getInstance(TransactionDetailsView.class);

        TransactionDetailsController controller = view.getController();
        controller.setEnergyTransaction(transaction);

        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INFORMATION, "Transaction Details", view.getView());
        dialog.setResizable(true);
        dialog.setUsingPadding(false);
    }

    /**
     * Two chained service calls: the service contract is looked up by MPRN, and only on success is
     * its electricity supply contract fetched. A supply contract with a null customer ID produces
     * an error message instead of being opened.
     */
    private void openContractForMpan(String mpan) {

        shell.execute(ServiceInvocation.create("Opening service contract for given mprn ...", () -> {
                    return userServices.serviceContractByMprn(mpan).execute();
                })
                .onSuccess(contract -> {

                    shell.execute(ServiceInvocation.create("Opening electricity supply contract for service contract ...", () -> {
                                return userServices.getElectricitySupplyContractByServiceContractId(contract.getServiceContractId()).execute();
                            })
                            .onSuccess(electricitySupplyContract -> {

                                if (electricitySupplyContract.getCustomerId() == null) {
                                    shell.showError("Error", "Missing customer ID for energy contract of mpan.");
                                    return;
                                }

                                shell.open(electricitySupplyContract);
                            }));
                }));
    }

    /**
     * Clears the chart's rows, then makes sure each transaction's MPAN has a row in the given map
     * and adds that row only while it has no parent, so several transactions for one MPAN yield
     * one row. The map itself is not cleared, so rows created earlier are reused.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fillGanttChart(GanttChartLite<MpanRow> gc, Map<String, MpanRow> map, List<EnergyTransaction> energyTransactions) {
        gc.getRows().clear();
        energyTransactions.forEach(transaction -> {

            String mpan = transaction.mpan();
            MpanRow mpanRow = map.computeIfAbsent(mpan, (m) -> new MpanRow(gc.getTimeline(), new MPAN(mpan)));

            if (mpanRow.getParent() == null) {
                gc.getRows().add(mpanRow);
            }
        });
    }


    /**
     * Clearing the list fires a removal change, so every row is disposed and removed through the
     * list listener.
     */
    @FXML
    private void onClearWatchedMPANs() {
        mpans.clear();
    }

    @FXML
    private void onAddWatchedMPAN() {
        if (watchMprnTextField.isValid()) {
            getMpans().add(new MPAN(watchMprnTextField.getText()));
        }
    }

    @FXML
    private void onZoomInWatched() {
        ganttChart.getTimeline().zoomIn();
    }

    @FXML
    private void onZoomOutWatched() {
        ganttChart.getTimeline().zoomOut();
    }

    @FXML
    private void onShowToday() {
        ganttChart.getTimeline().showNow();
    }

    /**
     * Row type with no members of its own.
     */
    public class RootRow extends Row<RootRow, MpanRow, ActivityBase<?>> {

    }

    /**
     * One chart row per MPAN, holding four fixed lines in a 100 pixel row: task bars, period
     * brackets, a consumption chart and a cost chart. The row owns two lazy loaders that follow
     * the shared timeline's visible interval. Its listeners must be detached via dispose when the
     * row leaves the chart.
     */
    public class MpanRow extends Row<MpanRow, ConsumptionRow, ActivityBase<?>> {

        /**
         * One layout per line; getLineLayout returns these, and the chart ranges of the two
         * ChartLayouts are widened as consumption data arrives.
         */
        private final GanttLayout taskLayout = new GanttLayout();
        private final GanttLayout periodLayout = new GanttLayout();
        private final ChartLayout energyChartLayout = new ChartLayout();
        private final ChartLayout costChartLayout = new ChartLayout();

        private final Timeline timeline;
        private LazyLoader<EnergyTransactionActivity> energyTransactionLoader;
        private LazyLoader<MutableChartActivityBase> consumptionLoader;
        private InvalidationListener transactionIntervalListener;
        private InvalidationListener consumptionIntervalListener;

        /**
         * Read-only mirrors of the chart layouts' maximum values, bound in the constructor, so
         * observers can follow the current scale of each chart.
         */
        private final DoubleProperty maxConsumption = new SimpleDoubleProperty(this, "maxConsumption", 0);
        private final DoubleProperty maxCost = new SimpleDoubleProperty(this, "maxCost", 0);
        private final BooleanProperty loading = new SimpleBooleanProperty(false);


        public MpanRow(Timeline timeline, MPAN mpan) {
            super(mpan.getMpan());

            setUserObject(mpan);

            this.timeline = timeline;

            // Ranges start at 0 to 0 and are only widened by loaded values, so a row with no data
            // keeps an empty range.
            energyChartLayout.setPadding(0);
            energyChartLayout.setMinValue(0);
            energyChartLayout.setMaxValue(0);

            costChartLayout.setPadding(0);
            costChartLayout.setMinValue(0);
            costChartLayout.setMaxValue(0);

            maxConsumption.bind(energyChartLayout.maxValueProperty());
            maxCost.bind(costChartLayout.maxValueProperty());

            final int LINE_TASK_INTERVAL = 0;
            final int LINE_PERIOD_INTERVAL = 1;
            final int LINE_CONSUMPTION = 2;
            final int LINE_COST = 3;

            // Height is pinned to 100 because the line locations and heights below add up to
            // exactly that: lines at 0 and 10 take 10 pixels each, and lines at 20 and 60 take 40
            // each, ending at 100.
            setHeight(100);
            setMaxHeight(100);
            setMinHeight(100);
            setLineCount(4);
            setLinesManager(new LinesManager<>() {

                @Override
                public int getLineIndex(ActivityBase<?> activity) {
                    // Every activity added to this row must be one of these four classes; any
                    // other type throws here, which is why the loaders only produce these classes.
                    if (activity instanceof EnergyTransactionTaskInterval) {
                        return LINE_TASK_INTERVAL;
                    } else if (activity instanceof EnergyTransactionPeriodInterval) {
                        return LINE_PERIOD_INTERVAL;
                    } else if (activity instanceof EnergyConsumption) {
                        return LINE_CONSUMPTION;
                    } else if (activity instanceof EnergyCost) {
                        return LINE_COST;
                    } else {
                        throw new IllegalArgumentException("unknown activity type: " + activity);
                    }
                }

                @Override
                public double getLineLocation(int lineIndex, double position) {
                    double location;
                    switch (lineIndex) {
                        case LINE_TASK_INTERVAL -> location = 0;
                        case LINE_PERIOD_INTERVAL -> location = 10;
                        case LINE_CONSUMPTION -> location = 20;
                        case LINE_COST -> location = 60;
                        default ->
                                throw new IllegalArgumentException("unknown line index in line location method: " + lineIndex);
                    }
                    return location;
                }

                @Override
                public double getLineHeight(int lineIndex, double rowHeight) {
                    double height;
                    switch (lineIndex) {
                        case LINE_TASK_INTERVAL, LINE_PERIOD_INTERVAL -> height = 10;
                        case LINE_CONSUMPTION, LINE_COST -> height = 40;

                        default ->
                                throw new IllegalArgumentException("unknown line index in line height method: " + lineIndex);
                    }
                    return height;
                }

                @Override
                public Layout getLineLayout(int lineIndex) {
                    Layout layout;

                    switch (lineIndex) {
                        case LINE_TASK_INTERVAL -> layout = taskLayout;
                        case LINE_PERIOD_INTERVAL -> layout = periodLayout;
                        case LINE_CONSUMPTION -> layout = energyChartLayout;
                        case LINE_COST -> layout = costChartLayout;

                        default ->
                                throw new IllegalArgumentException("unknown line index in layout method: " + lineIndex);
                    }
                    return layout;
                }
            });

            createEnergyTransactionLoader(timeline, mpan);
            createConsumptionLoader(timeline, mpan);

            // loading is true while either loader is running, for example so a header can show
            // progress.
            loadingProperty().bind(energyTransactionLoader.runningProperty().or(consumptionLoader.runningProperty()));
        }

        public DoubleProperty maxConsumptionProperty() {
            return maxConsumption;
        }

        public DoubleProperty maxCostProperty() {
            return maxCost;
        }

        public boolean isLoading() {
            return loading.get();
        }

        public BooleanProperty loadingProperty() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading.set(loading);
        }

        /**
         * Resets both chart ranges before clearing so maxima from a previous interval do not carry
         * over, then clears every activity in this row's repository and asks both loaders to
         * reload for the current visible interval. The cast assumes the row's repository is
         * mutable.
         */
        public void reload() {

            // clear the activities
            energyChartLayout.setMinValue(0);
            energyChartLayout.setMaxValue(0);
            costChartLayout.setMinValue(0);
            costChartLayout.setMaxValue(0);

            ((MutableActivityRepository) getRepository()).clearActivities();

            energyTransactionLoader.reload(timeline.getVisibleTimeInterval());
            consumptionLoader.reload(timeline.getVisibleTimeInterval());

        }

        /**
         * Removes the first equal MPAN from the watched list; the list listener then disposes the
         * row and removes it from the chart.
         */
        public void remove() {
            getMpans().remove((MPAN) getUserObject());
        }

        /**
         * Detaches only the two timeline listeners held in fields; without this a removed row
         * would keep loading whenever the timeline scrolls.
         */
        private void dispose() {
            timeline.visibleTimeIntervalProperty().removeListener(transactionIntervalListener);
            timeline.visibleTimeIntervalProperty().removeListener(consumptionIntervalListener);
        }

        @SuppressWarnings("raw")
        private void createEnergyTransactionLoader(Timeline timeline, MPAN mpan) {
            // create loader
            energyTransactionLoader = new LazyLoader<>(timeInterval -> {

                // The visible interval's instants are turned into London local date-times, as the
                // transaction service takes local times.
                LocalDateTime startTime = LocalDateTime.ofInstant(timeInterval.getStartTime(), TimeUtils.LONDON_ZONE_ID);
                LocalDateTime endTime = LocalDateTime.ofInstant(timeInterval.getEndTime(), TimeUtils.LONDON_ZONE_ID);

                Response<List<EnergyTransaction>> response;
                try {
                    response = dccServices.getEnergyTransactionData(List.of(mpan.getMpan()), startTime, endTime).execute();

                    if (response.isSuccessful()) {
                        List<EnergyTransaction> data = response.body();
                        if (data != null && !data.isEmpty()) {

                            List<EnergyTransactionActivity> allActivities = new ArrayList<>();
                            // Each transaction yields two activities, a task interval and a period
                            // interval, so one transaction appears on both the task line and the
                            // period line.
                            allActivities.addAll(data.stream().map(EnergyTransactionTaskInterval::new).toList());
                            allActivities.addAll(data.stream().map(EnergyTransactionPeriodInterval::new).toList());

                            return allActivities;

                        }
                    }

                } catch (IOException e) {
                    // An IOException from the call is rethrown unchecked; a non-successful
                    // response or an empty body yields an empty list instead.
                    throw new RuntimeException(e);
                }
                return Collections.emptyList();
            });

            // subscribe to loaded activities
            energyTransactionLoader.valueProperty().subscribe(activities -> {
                if (activities != null && !activities.isEmpty()) {

                    LoggingDomain.VIEW.info("adding activities, count = {}", activities.size());
                    activities.forEach(a -> {
                        // Task intervals go to the task layer and every other activity from this
                        // loader, which are the period intervals, goes to the period layer.
                        if (a instanceof EnergyTransactionTaskInterval) {
                            addActivity(taskIntervalLayer, a);
                        } else {
                            addActivity(periodIntervalLayer, a);
                        }
                    });

                } else {
                    LoggingDomain.VIEW.info("No activities found for MPAN {}", getName());
                }
            });

            // trigger loading when time interval changes
            transactionIntervalListener = it -> energyTransactionLoader.load(timeline.getVisibleTimeInterval());
            timeline.visibleTimeIntervalProperty().addListener(transactionIntervalListener);
        }

        /**
         * Same pattern as the transaction loader, but fetches daily consumption by London date and
         * only loads when the interval changes while the row is showing, or when the row becomes
         * showing.
         */
        private void createConsumptionLoader(Timeline timeline, MPAN mpan) {

            // create loader
            consumptionLoader = new LazyLoader<>(timeInterval -> {

                LocalDate startTime = LocalDate.ofInstant(timeInterval.getStartTime(), TimeUtils.LONDON_ZONE_ID);
                LocalDate endTime = LocalDate.ofInstant(timeInterval.getEndTime(), TimeUtils.LONDON_ZONE_ID);

                Response<ConsumptionSummary> response;
                try {

                    response = consumptionDataService.getConsumptionDataDailyByDateRangeMprn(mpan.getMpan(), startTime, endTime).execute();
                    List<MutableChartActivityBase> activities = new ArrayList<>();

                    if (response.isSuccessful()) {

                        ConsumptionSummary summary = response.body();
                        if (summary != null) {

                            List<DayConsumptionSummaryLite> dayConsumptions = summary.getDayConsumptions();
                            if (dayConsumptions != null) {

                                dayConsumptions.forEach(con -> {
                                    Instant st, et;

                                    LocalDate date = con.getDate();
                                    // Each day spans from the start of the London day to
                                    // LocalTime.MAX of that day, so consecutive days end just
                                    // before the next begins.
                                    st = ZonedDateTime.of(con.getDate(), LocalTime.MIN, TimeUtils.LONDON_ZONE_ID).toInstant();
                                    et = ZonedDateTime.of(con.getDate(), LocalTime.MAX, TimeUtils.LONDON_ZONE_ID).toInstant();

                                    {
                                        Double cost = con.getConsumptionCost();
                                        if (cost != null) {
                                            double fCost = cost;
                                            // Range updates on the layouts are posted to the FX
                                            // application thread with Platform.runLater instead of
                                            // being made directly inside the loader function. With
                                            // the range starting at 0 to 0, costs of 3.2 and 5.1
                                            // leave min at 0 and raise max to 5.1; only a negative
                                            // value lowers min.
                                            Platform.runLater(() -> {
                                                costChartLayout.setMinValue(Math.min(costChartLayout.getMinValue(), fCost));
                                                costChartLayout.setMaxValue(Math.max(costChartLayout.getMaxValue(), fCost));
                                            });

                                            // A day with a null cost or consumption gets no
                                            // activity for that value, so the chart shows a gap
                                            // rather than a zero bar.
                                            EnergyCost ec = new EnergyCost(cost);
                                            ec.setStartTime(st);
                                            ec.setEndTime(et);
                                            activities.add(ec);
                                        }
                                    }

                                    {
                                        Double energy = con.getConsumption();
                                        if (energy != null) {

                                            double fEnergy = energy;
                                            Platform.runLater(() -> {
                                                energyChartLayout.setMinValue(Math.min(energyChartLayout.getMinValue(), fEnergy));
                                                energyChartLayout.setMaxValue(Math.max(energyChartLayout.getMaxValue(), fEnergy));
                                            });

                                            EnergyConsumption ec = new EnergyConsumption(energy);
                                            ec.setStartTime(st);
                                            ec.setEndTime(et);
                                            activities.add(ec);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // An empty list is returned when the response is not successful or carries no
                    // day data.
                    return activities;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });

            // subscribe to loaded activities
            consumptionLoader.valueProperty().subscribe(activities -> {
                if (activities != null && !activities.isEmpty()) {

                    LoggingDomain.VIEW.info("adding chart activities, count = {}", activities.size());
                    // Consumption and cost bars both go to the shared consumption layer; the row's
                    // LinesManager then places them on their separate lines by class.
                    activities.forEach(a -> addActivity(consumptionLayer, a));

                } else {
                    LoggingDomain.VIEW.info("No chart activities found for MPAN {}", getName());
                }
            });
            // trigger loading when time interval changes
            consumptionIntervalListener = it -> {
                if (isShowing()) {
                    consumptionLoader.load(timeline.getVisibleTimeInterval());
                }
            };
            timeline.visibleTimeIntervalProperty().addListener(consumptionIntervalListener);

            // trigger loading when becomes visible
            showingProperty().addListener(it -> {
                if (isShowing()) {
                    consumptionLoader.load(timeline.getVisibleTimeInterval());
                }
            });
        }
    }

    /**
     * A distinct subclass lets the LinesManager and the renderer registry tell consumption bars
     * from cost bars, although both just carry a chart value with a start and end time.
     */
    class EnergyConsumption extends MutableChartActivityBase<Object> {
        public EnergyConsumption() {
        }

        public EnergyConsumption(double value) {
            super(value);
        }

        public EnergyConsumption(double value, Instant time) {
            super(value, time);
        }

        public EnergyConsumption(double value, Instant startTime, Instant endTime) {
            super(value, startTime, endTime);
        }
    }

    /**
     * Cost counterpart of EnergyConsumption; its class alone decides that it is placed on the cost
     * line.
     */
    class EnergyCost extends MutableChartActivityBase<Object> {
        public EnergyCost() {
        }

        public EnergyCost(double value) {
            super(value);
        }

        public EnergyCost(double value, Instant time) {
            super(value, time);
        }

        public EnergyCost(double value, Instant startTime, Instant endTime) {
            super(value, startTime, endTime);
        }
    }

    /**
     * A single-series chart row showing either cost or consumption, chosen by the cost flag, with
     * its own lazy loader bound to the timeline. Unlike MpanRow, it plots a missing value as zero
     * and keeps no references to its listeners.
     */
    class ConsumptionRow extends Row<MpanRow, Row<?, ?, ?>, ChartActivityBase<?>> {
        private final ChartLayout chartLayout = new ChartLayout();
        private final boolean cost;

        public ConsumptionRow(Timeline timeline, MPAN mpan, boolean cost) {
            // The flag also sets the row title, Cost or Consumption.
            super(cost ? "Cost" : "Consumption");
            this.cost = cost;
            setUserObject(mpan);
            setLayout(chartLayout);
            setHeight(120);

            createLazyLoader(timeline, mpan);
        }

        private void createLazyLoader(Timeline timeline, MPAN mpan) {

            LazyLoader<MutableChartActivityBase> loader = new LazyLoader<>(timeInterval -> {

                LocalDate startTime = LocalDate.ofInstant(timeInterval.getStartTime(), TimeUtils.LONDON_ZONE_ID);
                LocalDate endTime = LocalDate.ofInstant(timeInterval.getEndTime(), TimeUtils.LONDON_ZONE_ID);

                Response<ConsumptionSummary> response;
                try {

                    response = consumptionDataService.getConsumptionDataDailyByDateRangeMprn(mpan.getMpan(), startTime, endTime).execute();
                    List<MutableChartActivityBase> activities = new ArrayList<>();

                    if (response.isSuccessful()) {

                        ConsumptionSummary summary = response.body();
                        if (summary != null) {

                            List<DayConsumptionSummaryLite> dayConsumptions = summary.getDayConsumptions();
                            if (dayConsumptions != null) {

                                dayConsumptions.forEach(con -> {

                                    LocalDate date = con.getDate();
                                    Double value;
                                    if (cost) {
                                        value = con.getConsumptionCost();
                                    } else {
                                        value = con.getConsumption();
                                    }

                                    // Null values become zero, so every returned day yields a bar,
                                    // unlike MpanRow which skips such days.
                                    if (value == null) {
                                        value = 0d;
                                    }

                                    // Only the maximum is widened, and it is set directly inside
                                    // the loader function rather than through Platform.runLater.
                                    chartLayout.setMaxValue(Math.max(chartLayout.getMaxValue(), value));

                                    MutableChartActivityBase<?> activity = new MutableChartActivityBase<>(value);

                                    activity.setStartTime(ZonedDateTime.of(date, LocalTime.MIN, TimeUtils.LONDON_ZONE_ID).toInstant());
                                    activity.setEndTime(ZonedDateTime.of(date, LocalTime.MAX, TimeUtils.LONDON_ZONE_ID).toInstant());

                                    activities.add(activity);
                                });
                            }
                        }
                    }

                    return activities;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });

            // subscribe to loaded activities
            loader.valueProperty().subscribe(activities -> {
                if (activities != null && !activities.isEmpty()) {

                    LoggingDomain.VIEW.info("adding chart activities, count = {}", activities.size());
                    activities.forEach(a -> addActivity(consumptionLayer, a));

                } else {
                    LoggingDomain.VIEW.info("No chart activities found for MPAN {}", getName());
                }
            });
            // trigger loading when time interval changes
            timeline.visibleTimeIntervalProperty().addListener(it -> {
                if (isShowing()) {
                    loader.load(timeline.getVisibleTimeInterval());
                }
            });

            // trigger loading when becomes visible
            showingProperty().addListener(it -> {
                if (isShowing()) {
                    loader.load(timeline.getVisibleTimeInterval());
                }
            });

        }
    }

    ;

    /**
     * Base for both transaction-backed activities; the constructor rejects a null transaction with
     * a NullPointerException, so getTransaction never returns null.
     */
    abstract static class EnergyTransactionActivity extends CompletableActivityBase<EnergyTransaction> {

        private final EnergyTransaction transaction;

        public EnergyTransactionActivity(EnergyTransaction transaction) {
            this.transaction = Objects.requireNonNull(transaction);
        }

        public EnergyTransaction getTransaction() {
            return transaction;
        }
    }

    /**
     * Spans the transaction's task start and end times.
     */
    static class EnergyTransactionTaskInterval extends EnergyTransactionActivity {

        public EnergyTransactionTaskInterval(EnergyTransaction transaction) {
            super(transaction);
        }

        @Override
        public Instant getStartTime() {
            ZonedDateTime startTime = getTransaction().taskStartTime();
            if (startTime != null) {
                return startTime.toInstant();
            }
            // A missing start or end time falls back to the instant of the call, so a task with a
            // start but no end draws up to now and grows each time it is queried again.
            return Instant.now();
        }

        @Override
        public Instant getEndTime() {
            ZonedDateTime endTime = getTransaction().taskEndTime();
            if (endTime != null) {
                return endTime.toInstant();
            }
            return Instant.now();
        }
    }

    /**
     * Spans the transaction's period start and end times, with the same fallback to the current
     * instant for missing values.
     */
    static class EnergyTransactionPeriodInterval extends EnergyTransactionActivity {

        public EnergyTransactionPeriodInterval(EnergyTransaction transaction) {
            super(transaction);
        }

        @Override
        public Instant getStartTime() {
            ZonedDateTime startTime = getTransaction().periodStart();
            if (startTime != null) {
                return startTime.toInstant();
            }
            return Instant.now();
        }

        @Override
        public Instant getEndTime() {
            ZonedDateTime endTime = getTransaction().periodEnd();
            if (endTime != null) {
                return endTime.toInstant();
            }
            return Instant.now();
        }
    }

    /**
     * Colours each task bar by its transaction's status category, then lets the standard bar
     * renderer draw it. The bar height of 8 fits inside the 10 pixel task line.
     */
    private static class EnergyTransactionTaskRenderer extends ActivityBarRenderer<EnergyTransactionTaskInterval> {
        public EnergyTransactionTaskRenderer(GraphicsBase graphics, String name) {
            super(graphics, name);
            setCornersRounded(false);
            setBarHeight(8);
        }

        @Override
        protected ActivityBounds drawActivity(ActivityRef activityRef, Position position, GraphicsContext gc, double x, double y, double w, double h, boolean selected, boolean hover, boolean highlighted, boolean pressed) {
            EnergyTransactionTaskInterval activity = (EnergyTransactionTaskInterval) activityRef.getActivity();
            EnergyTransaction transaction = activity.getTransaction();

            EnergyTransactionStatus status = transaction.status();
            // Fill and stroke are set on the renderer itself before delegating, so the colour
            // chosen here applies to the bar drawn by the super call.
            switch (status.getStatusCategory()) {
                case OK -> {
                    setFill(Color.web("#027001"));
                    setStroke(Color.web("#027001").darker());
                }
                case NEUTRAL -> {
                    setFill(Color.web("#4a90e2"));
                    setStroke(Color.web("#4a90e2").darker());
                }
                case WARNING -> {
                    setFill(Color.web("#ffa208"));
                    setStroke(Color.web("#ffa208").darker());
                }
                case ERROR -> {
                    setFill(Color.web("#e94b35"));
                    setStroke(Color.web("#e94b35").darker());
                }
            }

            return super.drawActivity(activityRef, position, gc, x, y, w, h, selected, hover, highlighted, pressed);
        }
    }

    /**
     * Draws the period as a bracket rather than a bar: a 2 pixel horizontal line through the
     * vertical middle and 2 pixel uprights at both ends.
     */
    private static class EnergyTransactionPeriodRenderer extends ActivityBarRenderer<EnergyTransactionTaskInterval> {
        public EnergyTransactionPeriodRenderer(GraphicsBase graphics, String name) {
            super(graphics, name);
            setCornersRounded(false);
        }

        @Override
        protected ActivityBounds drawActivity(ActivityRef activityRef, Position position, GraphicsContext gc, double x, double y, double w, double h, boolean selected, boolean hover, boolean highlighted, boolean pressed) {
            EnergyTransactionPeriodInterval activity = (EnergyTransactionPeriodInterval) activityRef.getActivity();
            EnergyTransaction transaction = activity.getTransaction();

            // For the period line at y 10 with height 10, the middle is 15 and the horizontal
            // rectangle covers 14 to 16.
            double my = y + (h / 2);
            gc.setFill(Color.web("#3b424c"));
            gc.fillRect(x, my - 1, w, 2);
            gc.fillRect(x, y, 2, h);
            gc.fillRect(x + w - 1, y, 2, h);

            // The full cell is returned as bounds, so hit testing covers the whole bracket area,
            // not just the drawn lines.
            return new ActivityBounds(activityRef, x, y, w, h);
        }
    }

    /**
     * Fixed-colour bars for consumption; one pixel of padding on each side leaves a visible gap
     * between adjacent days.
     */
    private static class EnergyConsumptionRenderer extends ChartActivityRenderer<EnergyConsumption> {
        public EnergyConsumptionRenderer(GraphicsBase graphics, String name) {
            super(graphics, name);

            setFill(Color.web("#4a90e2"));
            setPadding(new javafx.geometry.Insets(0, 1, 0, 1));
        }
    }

    ;

    /**
     * Same setup as the consumption renderer but with a different fill colour, so cost and
     * consumption bars can be told apart.
     */
    private static class EnergyCostRenderer extends ChartActivityRenderer<EnergyConsumption> {
        public EnergyCostRenderer(GraphicsBase graphics, String name) {
            super(graphics, name);

            setFill(Color.web("#17bc14"));
            setPadding(new javafx.geometry.Insets(0, 1, 0, 1));
        }
    }

    /**
     * Returns the list currently wrapped by the property; changes to it reach the chart through
     * the listener attached in initialize.
     */
    public final ObservableList<MPAN> getMpans() {
        return mpans.get();
    }

    public final ListProperty<MPAN> mpansProperty() {
        return mpans;
    }

    /**
     * Replaces the wrapped list; the listener in initialize is on the property, not on the list
     * object itself.
     */
    public final void setMpans(ObservableList<MPAN> mpans) {
        this.mpans.set(mpans);
    }

}
