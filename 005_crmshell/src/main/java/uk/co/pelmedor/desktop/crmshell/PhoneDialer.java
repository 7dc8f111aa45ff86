/*
 * A dialer control that records the keys pressed as an observable list and derives a read-only
 * number string from it. Keys come from pressKey or from a KEY_PRESSED filter that maps keyboard
 * codes to Key values. Backspace, removeLast and removeAll shrink the list. Every change to the
 * list rebuilds the number by concatenating the key symbols, and PhoneDialerSkin supplies the
 * look.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import uk.co.pelmedor.desktop.crmshell.skins.PhoneDialerSkin;

public class PhoneDialer extends Control {

    /**
     * Each key pairs its displayed symbol with the key codes that trigger it; digits accept both
     * numpad and top-row codes.
     */
    public enum Key {
        NUMBER_1("1", KeyCode.NUMPAD1, KeyCode.DIGIT1),
        NUMBER_2("2", KeyCode.NUMPAD2, KeyCode.DIGIT2),
        NUMBER_3("3", KeyCode.NUMPAD3, KeyCode.DIGIT3),
        NUMBER_4("4", KeyCode.NUMPAD4, KeyCode.DIGIT4),
        NUMBER_5("5", KeyCode.NUMPAD5, KeyCode.DIGIT5),
        NUMBER_6("6", KeyCode.NUMPAD6, KeyCode.DIGIT6),
        NUMBER_7("7", KeyCode.NUMPAD7, KeyCode.DIGIT7),
        NUMBER_8("8", KeyCode.NUMPAD8, KeyCode.DIGIT8),
        NUMBER_9("9", KeyCode.NUMPAD9, KeyCode.DIGIT9),
        NUMBER_0("0", KeyCode.NUMPAD0, KeyCode.DIGIT0),
        START("*", KeyCode.ASTERISK),
        POUND("#", KeyCode.POUND);

        private final String symbol;
        private final KeyCode[] keyCodes;

        Key(String symbol, KeyCode... keyCodes) {
            this.symbol = symbol;
            this.keyCodes = keyCodes;
        }

        public String getSymbol() {
            return symbol;
        }

        /**
         * Scans keys in declaration order and returns the first whose codes contain the given one,
         * or null when none does.
         */
        public static Key getFromKeyCode(KeyCode keyCode) {
            for (Key k : values()) {
                for (KeyCode code : k.keyCodes) {
                    if (code == keyCode) {
                        return k;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The pressed keys in order; the number is always derived from this list.
     */
    private final ObservableList<Key> keys = FXCollections.observableArrayList();

    /**
     * Written only by the list listener; outside code sees it through numberProperty.
     */
    private final ReadOnlyStringWrapper number = new ReadOnlyStringWrapper(this, "number");

    @Inject
    public PhoneDialer() {
        // Rebuilds the whole string on each change: keys 1, 2 and POUND give "12#", and after
        // removeLast "12".
        keys.addListener((InvalidationListener) obs -> {
            StringBuilder sb = new StringBuilder();
            keys.forEach(k -> sb.append(k.getSymbol()));
            number.set(sb.toString());
        });

        // As an event filter it runs in the capture phase, before handlers of child nodes see the
        // key.
        addEventFilter(KeyEvent.KEY_PRESSED, event -> onKeyPressed(event));
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new PhoneDialerSkin(this);
    }

    public void pressKey(Key key) {
        keys.add(key);
    }

    public void removeLast() {
        // Guards against an empty list, so backspace with no digits does nothing.
        if (!keys.isEmpty()) {
            keys.remove(keys.size() - 1);
        }
    }

    public void removeAll() {
      keys.clear();
    }

    public final ReadOnlyStringProperty numberProperty() {
        // Exposes only the read-only view, so callers cannot set the number directly.
        return number.getReadOnlyProperty();
    }

    private void onKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.BACK_SPACE) {
            removeLast();
        } else {
            Key key = Key.getFromKeyCode(event.getCode());
            if (key != null) {
                pressKey(key);
            }
        }
    }
}
