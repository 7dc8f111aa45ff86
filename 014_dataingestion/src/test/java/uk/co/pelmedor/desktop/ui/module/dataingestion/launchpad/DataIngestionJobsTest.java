/*
 * Checks the data ingestion launch pad through its Gantt chart: watching meters adds rows, their
 * transaction bars can be found on screen and opened, and row header actions reload, remove or
 * open a row. Before each test the window is moved to the display's left edge and the module
 * opened, and the chart is kept in a field for the helpers. The helpers read row names, the task
 * activities in a row's repository, and whether a chart x position falls on a task bar.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;
import com.flexganttfx.model.Activity;
import com.flexganttfx.view.GanttChartLite;
import com.flexganttfx.view.graphics.ActivityBounds;

import com.flexganttfx.model.util.TimeInterval;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.pelmedor.crm.meter.data.common.consumption.DayConsumptionSummaryLite;
import uk.co.pelmedor.crm.meter.data.hub.service.client.ConsumptionDataService;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.ui.module.dataingestion.DataIngestionModule;

class DataIngestionJobsTest extends ProgramTest {

    /**
     * Thirteen digits; the twelve-digit value used in the first test is refused.
     */
    private static final String MPAN = "1012345678901";
    private static final String OTHER_MPAN = "1200012345678";

    private GanttChartLite<DateIngestionLaunchPadController.MpanRow> chart;

    // The window is wider than the test display; its left edge, where the row headers sit, is put on it.
    @BeforeEach
    void openDataIngestion() {
        interact(() -> shell.getScene().getWindow().setX(0));
        openModule(DataIngestionModule.class);
        chart = from(shell).lookup("#ganttChart").query();
    }

    /**
     * Types the number into the watch field, then fires the add button without moving the pointer.
     */
    private void watch(String mpan) {
        interact(() -> from(shell).lookup("#watchMprnTextField").queryAs(TextField.class).setText(mpan));
        interact(from(shell).lookup("#addMpanButton").queryButton()::fire);
    }

    private List<String> rows() {
        return chart.getRows().stream().map(row -> row.getName()).toList();
    }

    private List<Activity> tasks(int row) {
        // Flattens every activity list in the row's repository and keeps only the transaction task
        // intervals.
        return chart.getRows().get(row).getRepository().getActivities().values().stream().flatMap(List::stream)
                .filter(DateIngestionLaunchPadController.EnergyTransactionTaskInterval.class::isInstance).map(Activity.class::cast).toList();
    }

    private boolean onTaskBar(double x) {
        // Tests a fixed y of 5 in the chart graphics' coordinates, the same y the double-click
        // later uses.
        ActivityBounds bounds = chart.getGraphics().getActivityBoundsAt(x, 5);
        return bounds != null && bounds.getActivity() instanceof DateIngestionLaunchPadController.EnergyTransactionTaskInterval;
    }

    private Node header(int row) {
        return from(shell).lookup(".mpan-row-header-view").nth(row).query();
    }

    @Test
    void watchesTwoMpansAndRefusesAnIncompleteOne() {
        watch(MPAN);
        watch(OTHER_MPAN);
        watch("101234567890");

        assertTrue(from(shell).lookup("#addMpanButton").queryButton().isDisabled());
        assertEquals(List.of(MPAN, OTHER_MPAN), rows());
    }

    @Test
    void showsTheTransactionsOfAnMpanAndOpensOnesDetails() {
        watch(MPAN);
        await(() -> !tasks(0).isEmpty());

        // the middle of the first task bar that lies on the display: where the bars lie follows the
        // time of day, and a click on a bar's first pixel lands beside it once rounded to the screen
        double start = 170;
        // Steps right one pixel at a time from x 170 until a task bar is hit or the position comes
        // within 10 px of the screen's right edge.
        while (!onTaskBar(start) && start < Screen.getPrimary().getBounds().getWidth() - 10) {
            start++;
        }
        double end = start;
        while (onTaskBar(end + 1) && end < Screen.getPrimary().getBounds().getWidth() - 10) {
            end++;
        }
        // Clicks the bar's middle, converted to screen coordinates: a bar found from 200 to 240 is
        // clicked at 220.
        doubleClickOn(point(chart.getGraphics().localToScreen((start + end) / 2, 5)));

        // The dialog titles are read on the FX thread, waiting up to 5000 ms each time await
        // polls.
        await(() -> WaitForAsyncUtils.waitForAsyncFx(5000, () -> shell.getDialogPane().getDialogs().stream().map(DialogPane.Dialog::getTitle).toList()).contains("Transaction Details"));
        assertEquals(MPAN, from(shell).lookup("#mpanLabel").queryAs(Label.class).getText());
        assertEquals("48", from(shell).lookup("#expectedLabel").queryAs(Label.class).getText());
    }

    @Test
    void opensTheContractOfAnMpan() {
        watch(MPAN);
        clickOn(from(header(0)).lookup("#openMpanIcon").<Node>query());

        await(() -> "Customer Management".equals(shell.getSelectedModule().getName()));
        // the customer page's contract drawer shows the MPAN's contract
        node(Label.class, l -> "mprnValueLabel".equals(l.getId()) && showing(l) && MPAN.equals(l.getText()));
    }

    /**
     * Strips the label's prefix and parses the rest with the default locale's number format: "max
     * kwh: 12.34" gives 12.34.
     */
    private double figure(String label, String prefix) throws ParseException {
        return NumberFormat.getNumberInstance().parse(from(header(0)).lookup(label).queryAs(Label.class).getText().substring(prefix.length())).doubleValue();
    }

    // the page loads the daily consumption of whole months for the days shown
    @Test
    void showsTheMostThatADayOfTheShownMonthConsumedAndCost() throws IOException {
        // days of December 2026, the month of the meter's half-hourly readings
        ZonedDateTime noon = ZonedDateTime.of(2026, 12, 6, 12, 0, 0, 0, TimeUtils.LONDON_ZONE_ID);
        interact(() -> chart.getTimeline().showRange(new TimeInterval(noon.toInstant(), noon.plusDays(2).toInstant())));
        watch(MPAN);

        YearMonth month = YearMonth.from(noon);
        // The expected maxima come straight from the consumption service for every day of the
        // month, 1 to 31 December.
        List<DayConsumptionSummaryLite> days = context.getInstance(ConsumptionDataService.class)
                .getConsumptionDataDailyByDateRangeMprn(MPAN, month.atDay(1), month.atEndOfMonth()).execute().body().getDayConsumptions();
        double consumption = days.stream().mapToDouble(DayConsumptionSummaryLite::getConsumption).max().orElseThrow();
        double cost = days.stream().mapToDouble(DayConsumptionSummaryLite::getConsumptionCost).max().orElseThrow();
        // Each figure must come within 0.005 of the service's maximum, and both are polled until
        // they do.
        await(() -> Math.abs(figure("#minMaxConsumptionLabel", "max kwh: ") - consumption) < 0.005
                && Math.abs(figure("#minMaxCostLabel", "max cost: ") - cost) < 0.005);
    }

    @Test
    void reloadsARow() {
        watch(MPAN);
        await(() -> !tasks(0).isEmpty());
        List<Activity> before = tasks(0);

        clickOn(from(header(0)).lookup("Reload").<Node>query());

        // Reload is expected to replace the activities with unequal ones, the same number as
        // before.
        await(() -> !tasks(0).isEmpty() && !tasks(0).equals(before));
        assertEquals(before.size(), tasks(0).size());
    }

    @Test
    void removesARow() {
        watch(MPAN);
        watch(OTHER_MPAN);

        // Remove acts on the first row only, so the other MPAN stays.
        clickOn(from(header(0)).lookup("Remove").<Node>query());

        assertEquals(List.of(OTHER_MPAN), rows());
    }

    @Test
    void clearsTheWatchedMpans() {
        watch(MPAN);
        watch(OTHER_MPAN);

        clickOn(from(shell).lookup("Clear").<Node>query());

        assertEquals(List.of(), rows());
    }

    @Test
    void watchingAnMpanAgainKeepsItsOneRow() {
        watch(MPAN);
        watch(MPAN);

        assertEquals(List.of(MPAN), rows());
    }
}
