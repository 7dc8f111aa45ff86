package uk.co.pelmedor.desktop.shell.util;

import java.util.Arrays;
import java.util.Locale;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.shell.NotificationEvent;
import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;

public final class UIUtil {

    private UIUtil() {
    }

    public static void toggleClassOnCondition(Node node, String styleClass, boolean condition) {
        if (condition) {
            addClassIfAbsent(node, styleClass);
        } else {
            // removeAll also drops duplicate copies of the class.
            node.getStyleClass().removeAll(styleClass);
        }
    }

    public static void addClassIfAbsent(Node node, String styleClass) {
        // The style class list allows duplicates, so the class is added only when it is missing.
        if (!node.getStyleClass().contains(styleClass)) {
            node.getStyleClass().add(styleClass);
        }
    }

    /**
     * Gives the node the style class of the enum constant (e.g. NOT_STARTED becomes
     * "not-started") after removing those of the other constants; null only removes.
     */
    public static void updateStyleFromEnum(Node node, Enum<?> value) {
        // With null, the style classes stay as they are.
        if (value != null) {
            clearStylesByEnum(node, value.getDeclaringClass());
            node.getStyleClass().add(toStyleClass(value));
        }
    }

    public static void clearStylesByEnum(Node node, Class<? extends Enum<?>> type) {
        // Removes the classes of all constants, e.g. "not-started" and "done" for NOT_STARTED and
        // DONE.
        node.getStyleClass().removeAll(Arrays.stream(type.getEnumConstants()).map(UIUtil::toStyleClass).toList());
    }

    private static String toStyleClass(Enum<?> value) {
        // Locale.ROOT keeps the lowercasing independent of the user's locale.
        return value.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    public static void copyToClipboard(Node node, String text) {
        copyToClipboard(node, "Copied to clipboard", text);
    }

    /**
     * Puts the text on the clipboard and tells the shell through a notification event.
     */
    public static void copyToClipboard(Node node, String title, String text) {
        ClipboardContent content = new ClipboardContent();
        content.putString(text);
        Clipboard.getSystemClipboard().setContent(content);
        // The event bubbles from the node to an ancestor that turns it into a notification; the
        // copied text is its message.
        node.fireEvent(new NotificationEvent(NotificationType.INFORMATION, title, text));
    }

    /**
     * Focuses the node on the next pulse, once it is in the scene.
     */
    public static void requestFocus(Node node) {
        // Runs after pending events, when the node may have joined the scene.
        Platform.runLater(node::requestFocus);
    }

    /**
     * Whenever the owner gets the focus, it hands it on to the target.
     */
    public static void delegateFocus(Node owner, Node target) {
        // The listener stays for the owner's lifetime; a null target is ignored.
        owner.focusedProperty().addListener((obs, wasFocused, focused) -> {
            if (focused && target != null) {
                target.requestFocus();
            }
        });
    }

    /**
     * Shows the label's full text as its tooltip, for texts that are cut off.
     */
    public static void installTooltip(Labeled labeled) {
        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(labeled.textProperty());
        labeled.setTooltip(tooltip);
    }

    /**
     * "dateOfBirth" becomes "Date of birth".
     */
    public static String camelCaseToNaturalCase(String text) {
        // text must not be null. Example: "customerID" splits into "customer", "ID", which becomes
        // "Customer id".
        return StringUtils.capitalize(String.join(" ", StringUtils.splitByCharacterTypeCamelCase(text)).toLowerCase(Locale.ROOT));
    }

    public static double getInsetsWidth(Insets insets) {
        // Example: left 8, right 12 gives 20.
        return insets.getLeft() + insets.getRight();
    }

    public static double getInsetsHeight(Insets insets) {
        return insets.getTop() + insets.getBottom();
    }
}
