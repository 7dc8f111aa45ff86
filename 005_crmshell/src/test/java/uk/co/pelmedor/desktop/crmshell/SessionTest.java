/*
 * The tests use a RecordingPage that logs every model object passed to loadData, so the assertions
 * count loads rather than inspect page content. They cover when the current page loads (on
 * selection or on a late model object, and once only), how showPage and hide change the visible
 * pages, and the rule that a page must belong to its own session.
 */
package uk.co.pelmedor.desktop.crmshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class SessionTest {

    static class RecordingPage extends SessionPage<String> {

        /**
         * Each call to loadData appends here, so a second load of the same object shows up as a
         * duplicate entry.
         */
        final List<String> loaded = new ArrayList<>();

        RecordingPage(String title) {
            super(title);
        }

        @Override
        public void loadData(String modelObject) {
            loaded.add(modelObject);
        }
    }

    static class TestSession extends Session<String, TestSession> {

        final RecordingPage details = new RecordingPage("Details");
        final RecordingPage history = new RecordingPage("History");

        TestSession() {
            getPages().setAll(details, history);
            // details starts visible and history hidden, which is the starting state that the
            // visibility test checks.
            details.setVisible(true);
        }

        @Override
        public void save(Consumer<String> onSaved) {
        }
    }

    @Test
    void currentPageLoadsOnceWhenSessionIsSelected() {
        TestSession session = new TestSession();
        session.setModelObject("customer-1");
        session.showStartPage();

        // Having a model object and a start page is not enough: nothing loads until the session is
        // selected.
        assertEquals(List.of(), session.details.loaded);

        // Deselecting and reselecting does not load the same model object again, so only one entry
        // is recorded.
        session.setSelected(true);
        session.setSelected(false);
        session.setSelected(true);

        assertEquals(List.of("customer-1"), session.details.loaded);
    }

    @Test
    void modelObjectArrivingLaterLoadsTheCurrentPageOfASelectedSession() {
        TestSession session = new TestSession();
        session.showStartPage();
        session.setSelected(true);

        // Loading happens when the model object arrives, and only the current page, details, is
        // loaded; history is not.
        session.setModelObject("customer-1");

        assertEquals(List.of("customer-1"), session.details.loaded);
        assertEquals(List.of(), session.history.loaded);
    }

    @Test
    void showingAPageMakesItVisibleAndHidingRemovesIt() {
        TestSession session = new TestSession();
        assertEquals(List.of(session.details), session.getVisiblePages());

        session.showPage(session.history);
        assertEquals(List.of(session.details, session.history), session.getVisiblePages());
        assertEquals(session.history, session.getCurrentPage());

        // Hiding history removes it from the visible pages and leaves details in place.
        session.history.hide();
        assertEquals(List.of(session.details), session.getVisiblePages());
    }

    @Test
    void refreshOfACleanSessionReloadsTheCurrentPage() {
        TestSession session = new TestSession();
        session.setModelObject("customer-1");
        session.showStartPage();
        session.setSelected(true);

        // A refresh followed by a new model object loads the current page a second time, so both
        // objects are recorded in order.
        session.refresh();
        session.setModelObject("customer-1 (reloaded)");

        assertEquals(List.of("customer-1", "customer-1 (reloaded)"), session.details.loaded);
    }

    @Test
    void pageOfAnotherSessionCannotBeShown() {
        TestSession session = new TestSession();

        // The history page comes from a second TestSession, so showPage rejects it even though a
        // page with the same title belongs to this session.
        assertThrows(IllegalArgumentException.class, () -> session.showPage(new TestSession().history));
    }
}
