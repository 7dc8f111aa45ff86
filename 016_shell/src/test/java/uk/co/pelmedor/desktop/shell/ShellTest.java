/*
 * TestFX tests of the Shell's handling of modules, saved state, notifications and dialogs. start
 * builds a shell with two modules, First and Second, in an 800×600 scene, and each test drives
 * that shell through interact and then checks its module lists, selection, display mode,
 * configuration, notifications or dialogs. createShell gives every shell an injector bound to that
 * shell and to the single XMLConfiguration of the test instance. This lets the save-and-restore
 * test load into a second shell what the first one stored.
 */
package uk.co.pelmedor.desktop.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;
import com.google.inject.Guice;

import java.util.Comparator;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.stage.Stage;

import org.apache.commons.configuration2.XMLConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;
import uk.co.pelmedor.desktop.shell.controls.CrmTextView;
import uk.co.pelmedor.desktop.shell.controls.FilteredListView;

@ExtendWith(ApplicationExtension.class)
class ShellTest extends FxRobot {

    /**
     * Minimal module whose name is also its id and the text of the label centred in its view.
     * lookup on that name therefore finds the module that is shown.
     */
    static class TestModule extends ShellModule<Shell, TestModule> {

        TestModule(String name) {
            super(name, name);
        }

        @Override
        public Ikon getIkon() {
            return MaterialDesign.MDI_HOME;
        }

        @Override
        public String getModuleId() {
            return getName();
        }

        @Override
        public ModuleView<?> createView() {
            ModuleView<TestModule> view = new ModuleView<>(this) {
            };
            view.setCenter(new Label(getName()));
            return view;
        }
    }

    private Shell shell;
    private TestModule first;
    private TestModule second;
    /**
     * One configuration per test instance, shared by every shell that createShell builds during
     * the test.
     */
    private final XMLConfiguration configuration = new XMLConfiguration();

    @Start
    void start(Stage stage) {
        first = new TestModule("First");
        second = new TestModule("Second");
        shell = createShell(first, second);
        stage.setScene(new Scene(shell, 800, 600));
        stage.show();
    }

    private Shell createShell(TestModule... modules) {
        Shell shell = new Shell();
        shell.setContext(Guice.createInjector(binder -> {
            binder.bind(Shell.class).toInstance(shell);
            binder.bind(XMLConfiguration.class).toInstance(configuration);
        }));
        // Registers the available modules. None is open until openModule or loadState is called.
        shell.getModules().setAll(modules);
        return shell;
    }

    @Test
    void openingModulesShowsTheSelectedOneAndClosingFallsBackToItsNeighbourThenTheDashboard() {
        interact(() -> {
            shell.openModule(first);
            shell.openModule(second);
        });
        assertEquals(List.of(first, second), shell.getActiveModules());
        assertSame(second, shell.getSelectedModule());
        assertTrue(lookup("Second").tryQuery().isPresent());

        // Closing the selected module selects its remaining neighbour and keeps the MODULES
        // display mode.
        interact(() -> shell.closeModule(second));
        assertSame(first, shell.getSelectedModule());
        assertEquals(Shell.DisplayMode.MODULES, shell.displayModeProperty().get());

        interact(() -> shell.closeModule(first));
        // With no module left open, the selection is null and the display mode falls back to
        // DASHBOARD.
        assertNull(shell.getSelectedModule());
        assertEquals(Shell.DisplayMode.DASHBOARD, shell.displayModeProperty().get());
    }

    @Test
    void closingAllModulesAsksFirstWhenOneHasUnsavedChanges() {
        interact(() -> {
            shell.openModule(first);
            shell.openModule(second);
            // Because first is dirty, closeModules without an argument leaves both modules open
            // and shows one dialog.
            first.setDirty(true);
            shell.closeModules();
        });
        assertEquals(2, shell.getActiveModules().size());
        assertEquals(1, shell.getDialogs().size());

        // closeModules(true) closes both modules and clears the dirty flag.
        interact(() -> shell.closeModules(true));
        assertTrue(shell.getActiveModules().isEmpty());
        assertFalse(first.isDirty());
    }

    @Test
    void savedStateReopensTheModulesAndSettingsInTheNextSession() {
        interact(() -> {
            shell.openModule(second);
            shell.openModule(first);
            shell.setSelectedModule(second);
            shell.setFadeInOut(false);
        });
        // The saved list follows opening order, Second then First, not the selection.
        assertEquals(List.of("Second", "First"), configuration.getList(String.class, "shell-properties.active-modules"));

        TestModule nextFirst = new TestModule("First");
        TestModule nextSecond = new TestModule("Second");
        // A fresh shell with new modules of the same names reads the same configuration. loadState
        // restores the modules by name, and the selection and fade setting with them.
        Shell next = createShell(nextFirst, nextSecond);
        interact(next::loadState);
        assertEquals(List.of(nextSecond, nextFirst), next.getActiveModules());
        assertSame(nextSecond, next.getSelectedModule());
        assertFalse(next.isFadeInOut());
    }

    @Test
    void notificationEventsOfChildNodesBecomeShellNotifications() {
        // The event is fired on a child node, the menu drawer, and its type must become the user
        // object of the first notification in the first group.
        interact(() -> shell.getMenuDrawer().fireEvent(new NotificationEvent(NotificationType.ERROR, "Server", "text")));
        assertEquals(NotificationType.ERROR, shell.getNotificationGroups().getFirst().getNotifications().getFirst().getUserObject());

        // a text view's copy with nothing selected notifies without a message
        CrmTextView textView = new CrmTextView("12 Mill Lane");
        interact(() -> {
            shell.setDashboardContent(textView);
            textView.copySelection();
        });
        // Two notifications in the first group: the ERROR above plus the one from the copy.
        assertEquals(2, shell.getNotificationGroups().getFirst().getNotifications().size());
    }

    @Test
    void aSelectionDialogOkdWithNothingSelectedHandsOnAnEmptySelection() {
        // Creates the dialog on the FX thread and waits up to 5000 ms for it.
        DialogPane.Dialog<List<String>> dialog = WaitForAsyncUtils.waitForAsyncFx(5000, () -> shell.showMultipleSelectionList("Select", List.of("A", "B"), null));
        interact(() -> dialog.getButton(ButtonType.OK).fire());
        // OK with nothing selected yields an empty list, not null.
        assertEquals(List.of(), dialog.getValue());
    }

    @Test
    void aFilteredListShowsItsItemsWithItsDefaultCells() {
        FilteredListView<String> list = new FilteredListView<>();
        interact(() -> {
            list.getItems().setAll("Harbour Bakery", "Mill Lane Dairy");
            shell.setDashboardContent(list);
        });

        // Non-empty cells are found in no fixed order, so they are sorted by index before their
        // texts are compared with the items.
        assertEquals(List.of("Harbour Bakery", "Mill Lane Dairy"), from(list).lookup((ListCell<String> cell) -> !cell.isEmpty())
                .<ListCell<String>>queryAll().stream().sorted(Comparator.comparingInt(ListCell::getIndex)).map(ListCell::getText).toList());
    }
}
