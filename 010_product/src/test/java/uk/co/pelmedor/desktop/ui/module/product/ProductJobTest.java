package uk.co.pelmedor.desktop.ui.module.product;

import com.dlsc.gemsfx.DialogPane;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;

import org.junit.jupiter.api.BeforeEach;

import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;

/**
 * The product module opened in the joined program, with the few moves a user makes on its
 * screens: press a showing button, fill the form or text of the dialog on top, find a showing view.
 */
abstract class ProductJobTest extends ProgramTest {

    protected ProductManagementModule module;

    @BeforeEach
    void openProducts() {
        module = openModule(ProductManagementModule.class);
    }

    protected DialogPane.Dialog<?> dialog() {
        await(() -> !shell.getDialogPane().getDialogs().isEmpty());
        return shell.getDialogPane().getDialogs().getLast();
    }

    /** Fills the form on top through its view and submits it page by page. */
    @SuppressWarnings("unchecked")
    protected <F extends FormView> void fill(Consumer<F> values) {
        F form = (F) dialog().getContent();
        interact(() -> values.accept(form));
        while (showing(Button.class, b -> "NEXT".equals(b.getText())) != null) {
            press("NEXT");
        }
        press("SUBMIT");
    }

    /** Types the text into the text input on top and confirms it. */
    protected void enter(String text) {
        Node content = dialog().getContent();
        TextInputControl input = content instanceof TextInputControl t ? t : within(content, TextInputControl.class);
        interact(() -> input.setText(text));
        press("OK");
    }

    /** Runs the job and answers what its callback received, once it did. */
    protected <T> T run(Consumer<Consumer<T>> job, Runnable steps) {
        AtomicReference<T> result = new AtomicReference<>();
        interact(() -> job.accept(result::set));
        steps.run();
        await(() -> result.get() != null);
        return result.get();
    }

    /** The OK button of the dialog on top. */
    protected Button okButton() {
        return lookup((Button b) -> "OK".equalsIgnoreCase(b.getText()) && b.getScene() != null).queryAllAs(Button.class).stream()
                .reduce((first, last) -> last).orElseThrow();
    }

    /** The last node of the type in the window that the user sees. */
    protected <T extends Node> T showing(Class<T> type, java.util.function.Predicate<T> test) {
        List<T> nodes = lookup(n -> type.isInstance(n) && shown(n) && test.test(type.cast(n))).queryAllAs(type).stream().toList();
        return nodes.isEmpty() ? null : nodes.getLast();
    }

    protected <T extends Node> T showing(Class<T> type) {
        await(() -> showing(type, n -> true) != null);
        return showing(type, n -> true);
    }

    /** The first node of the type inside the root. */
    protected <T extends Node> T within(Node root, Class<T> type) {
        return from(root).lookup((java.util.function.Predicate<Node>) type::isInstance).queryAs(type);
    }

    private static boolean shown(Node node) {
        for (Node n = node; n != null; n = n.getParent()) {
            if (!n.isVisible()) {
                return false;
            }
        }
        return node.getScene() != null;
    }
}
