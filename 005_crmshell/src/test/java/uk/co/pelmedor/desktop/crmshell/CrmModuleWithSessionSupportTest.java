/*
 * Each test gets a fresh TestModule bound to one CrmShell that the whole class shares. The shell
 * is built once, on the FX thread, from a Guice injector with an empty XMLConfiguration, and that
 * configuration is cleared before every test. TestSession and TestModule add only what the
 * abstract types require, so the tests exercise the inherited session logic: selection, closing,
 * dirty tracking, and writing state into the configuration. The restore test needs two modules on
 * the same shell, because the second one reads back what the first one wrote.
 */
package uk.co.pelmedor.desktop.crmshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.application.Platform;

import org.apache.commons.configuration2.XMLConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.remote.RemoteServices;
import uk.co.pelmedor.desktop.shell.ModuleView;

/**
 * The session handling that the CRM shell gives its modules: opening, selecting and closing
 * sessions, and keeping them in the shell's configuration between runs.
 */
class CrmModuleWithSessionSupportTest {

    /**
     * Shared by all tests; createModule clears its configuration first, so keys written by one
     * test cannot be read back by the next.
     */
    private static CrmShell shell;
    private TestModule module;

    /**
     * The id doubles as the model object, so a session rebuilt from its id alone carries the same
     * data.
     */
    static class TestSession extends Session<String, TestSession> {

        final SessionPage<String> details = new SessionPage<>("Details");
        final SessionPage<String> history = new SessionPage<>("History");

        TestSession(String id) {
            setId(id);
            setModelObject(id);
            // The pages are listed in this order, and the restore test expects getVisiblePages to
            // report them in the same order.
            getPages().setAll(details, history);
            showStartPage();
        }

        /**
         * Does nothing; the dirty test marks the session clean directly instead of saving it.
         */
        @Override
        public void save(Consumer<String> onSaved) {
        }
    }

    static class TestModule extends CrmModuleWithSessionSupport<TestSession, TestModule> {

        TestModule() {
            super("Test");
        }

        @Override
        public Ikon getIkon() {
            return MaterialDesign.MDI_ACCOUNT;
        }

        @Override
        public ModuleView<?> createView() {
            // These tests work only on the module's session state, so no view is ever created.
            return null;
        }

        @Override
        protected BiFunction<String, String, TestSession> getRestoreSessionSupplier() {
            // The second argument is ignored, so every restored session is rebuilt from its id
            // alone.
            return (id, clazz) -> new TestSession(id);
        }
    }

    /**
     * Runs the supplier on the FX thread and blocks until it finishes, rethrowing its failure
     * through get, or times out after 10 seconds. Platform.runLater runs tasks in order, so
     * onFx(() -> null) also returns only after every task queued earlier has run.
     */
    private static <T> T onFx(Supplier<T> supplier) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(supplier.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @BeforeAll
    static void createShell() throws Exception {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        // CrmShell serves as a scene root in ProgramTest, so it is built and given its injector on
        // the FX thread.
        Injector injector = Guice.createInjector(new RemoteServices(),
                binder -> binder.bind(XMLConfiguration.class).toInstance(new XMLConfiguration()));
        shell = onFx(() -> {
            CrmShell crmShell = injector.getInstance(CrmShell.class);
            crmShell.setContext(injector);
            return crmShell;
        });
    }

    @BeforeEach
    void createModule() {
        shell.getConfiguration().clear();
        module = new TestModule();
        module.setShell(shell);
    }

    @Test
    void selectingASessionOpensItAndRemembersItInTheConfiguration() {
        TestSession session = new TestSession("42");

        // The session is not in the module's list beforehand; selecting it is what adds it, as the
        // first assertion checks.
        module.setSelectedSession(session);

        assertEquals(List.of(session), module.getSessions());
        assertTrue(session.isSelected());
        assertFalse(module.isShowStartPage());
        assertEquals("42", shell.getConfiguration().getString("modules.TestModule.selected-session[@id]"));
    }

    @Test
    void closingTheSelectedSessionSelectsTheOneToItsLeft() {
        TestSession first = new TestSession("1");
        TestSession second = new TestSession("2");
        TestSession third = new TestSession("3");
        module.getSessions().setAll(first, second, third);
        // third is both selected and rightmost, so closing it can only move the selection left, to
        // second.
        module.setSelectedSession(third);

        module.close(third);
        assertEquals(second, module.getSelectedSession());

        // Closing first, which is not selected, leaves second selected; closing second then
        // empties the list, which clears the selection and brings back the start page.
        module.close(first);
        module.close(second);
        assertNull(module.getSelectedSession());
        assertTrue(module.isShowStartPage());
    }

    @Test
    void aDirtySessionMakesTheModuleDirty() {
        TestSession session = new TestSession("1");
        module.setSelectedSession(session);

        // Only the session changes state here; the module's dirty flag follows it in both
        // directions without any call on the module.
        session.markDirty("edited");
        assertTrue(module.isDirty());

        session.markClean("saved");
        assertFalse(module.isDirty());
    }

    @Test
    void openSessionsAndTheirPagesAreRestoredFromTheConfiguration() throws Exception {
        TestSession session = new TestSession("7");
        // There is no explicit save: the test relies on selection and showPage having already
        // recorded the session and its current page in the shared configuration.
        module.setSelectedSession(session);
        session.showPage(session.history);

        TestModule restoredModule = new TestModule();
        restoredModule.setShell(shell);
        // loadState runs on the FX thread, as the module would run it in the shell.
        onFx(() -> {
            restoredModule.loadState();
            return null;
        });
        // Restoration can finish later than loadState returns, so this polls up to 100 times,
        // sleeping 50 ms each time, for about 5 seconds. Each onFx(() -> null) lets FX tasks
        // queued in the meantime run.
        for (int i = 0; i < 100 && restoredModule.getSelectedSession() == null; i++) {
            Thread.sleep(50);
            onFx(() -> null);
        }

        TestSession restored = restoredModule.getSelectedSession();
        assertEquals("7", restored.getId());
        // History was the current page when the state was recorded, and both pages were visible
        // then, so both come back in their listed order.
        assertEquals("History", restored.getCurrentPage().getTitle());
        assertEquals(List.of("Details", "History"), restored.getVisiblePages().stream().map(SessionPage::getTitle).toList());
    }
}
