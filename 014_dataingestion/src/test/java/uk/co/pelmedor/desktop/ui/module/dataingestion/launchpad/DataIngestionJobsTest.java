package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;
import com.flexganttfx.model.Activity;
import com.flexganttfx.view.GanttChartLite;
import com.flexganttfx.view.graphics.GraphicsBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Screen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.util.CrmInjectorBuilderFactory;
import uk.co.pelmedor.desktop.crmshell.util.CrmPresenterFactory;
import uk.co.pelmedor.desktop.ui.module.dataingestion.DataIngestionModule;

class DataIngestionJobsTest extends ProgramTest {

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

    // The presenter factories keep the first shell they are given, as the program starts once a run;
    // each test starts its own program.
    @AfterEach
    void forgetTheShell() throws ReflectiveOperationException {
        for (Class<?> factory : List.of(CrmPresenterFactory.class, CrmInjectorBuilderFactory.class)) {
            Field instance = factory.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void watch(String mpan) {
        interact(() -> from(shell).lookup("#watchMprnTextField").queryAs(TextField.class).setText(mpan));
        interact(from(shell).lookup("#addMpanButton").queryButton()::fire);
    }

    private List<String> rows() {
        return chart.getRows().stream().map(row -> row.getName()).toList();
    }

    private List<Activity> tasks(int row) {
        return chart.getRows().get(row).getRepository().getActivities().values().stream().flatMap(List::stream)
                .filter(DateIngestionLaunchPadController.EnergyTransactionTaskInterval.class::isInstance).map(Activity.class::cast).toList();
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

        // a point on a task bar that lies on the display
        GraphicsBase<?> graphics = chart.getGraphics();
        Optional<Point2D> bar = Optional.empty();
        for (double x = 170; bar.isEmpty() && x < Screen.getPrimary().getBounds().getWidth() - 10; x++) {
            if (graphics.getActivityBoundsAt(x, 5) != null && graphics.getActivityBoundsAt(x, 5).getActivity() instanceof DateIngestionLaunchPadController.EnergyTransactionTaskInterval) {
                bar = Optional.of(graphics.localToScreen(x, 5));
            }
        }
        doubleClickOn(point(bar.orElseThrow()));

        await(() -> WaitForAsyncUtils.waitForAsyncFx(5000, () -> shell.getDialogPane().getDialogs().stream().map(DialogPane.Dialog::getTitle).toList()).contains("Transaction Details"));
        assertEquals(MPAN, from(shell).lookup("#mpanLabel").queryAs(Label.class).getText());
        assertEquals("48", from(shell).lookup("#expectedLabel").queryAs(Label.class).getText());
    }

    @Test
    void opensTheContractOfAnMpan() {
        watch(MPAN);
        clickOn(from(header(0)).lookup("#openMpanIcon").<Node>query());

        await(() -> "Customer Management".equals(shell.getSelectedModule().getName()));
    }

    @Test
    void zoomsInAndOut() {
        Duration shown = Duration.between(chart.getTimeline().getVisibleTimeInterval().getStartTime(), chart.getTimeline().getVisibleTimeInterval().getEndTime());

        clickOn(from(shell).lookup("Zoom In").<Node>query());
        Duration zoomedIn = Duration.between(chart.getTimeline().getVisibleTimeInterval().getStartTime(), chart.getTimeline().getVisibleTimeInterval().getEndTime());
        clickOn(from(shell).lookup("Zoom Out").<Node>query());
        Duration zoomedOut = Duration.between(chart.getTimeline().getVisibleTimeInterval().getStartTime(), chart.getTimeline().getVisibleTimeInterval().getEndTime());

        assertTrue(zoomedIn.compareTo(shown) < 0);
        assertTrue(zoomedOut.compareTo(zoomedIn) > 0);
    }

    @Test
    void reloadsARow() {
        watch(MPAN);
        await(() -> !tasks(0).isEmpty());
        List<Activity> before = tasks(0);

        clickOn(from(header(0)).lookup("Reload").<Node>query());

        await(() -> !tasks(0).isEmpty() && !tasks(0).equals(before));
        assertEquals(before.size(), tasks(0).size());
    }

    @Test
    void removesARow() {
        watch(MPAN);
        watch(OTHER_MPAN);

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
}
