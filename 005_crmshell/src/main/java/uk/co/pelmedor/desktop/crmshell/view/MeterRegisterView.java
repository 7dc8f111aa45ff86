/*
 * A numeric meter-reading control that the user fills in digit by digit. It keeps three views of
 * one number in sync: the typed input string, a nullable Long value, and one integer property per
 * digit position for the skin to draw. Key presses append digits to input. The input listener
 * splits the number into digits and rebuilds value from them, and the updatingValue flag stops the
 * value listener from writing back into input during that step. Setting value from outside
 * rewrites both input and the digits. Changing numberOfDigits, directly or through a
 * MeterRegister, rebuilds the digit array and resets value to zero.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.desktop.crmshell.skins.MeterRegisterViewSkin;

public class MeterRegisterView extends Control {

    private final ObjectProperty<MeterRegister> meterRegister = new SimpleObjectProperty<>(this, "meterRegister");

    private final IntegerProperty numberOfDigits = new SimpleIntegerProperty(this, "numberOfDigits", 5);

    private final BooleanProperty horizontalLayout = new SimpleBooleanProperty(this, "horizontalLayout");

    private final BooleanProperty showMultiplier = new SimpleBooleanProperty(this, "showMultiplier", true);

    private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable", true);

    /**
     * Holds the digits typed so far, leading zeros included, and is blank when nothing has been
     * entered; it has no bean or name, unlike the other properties.
     */
    private final StringProperty input = new SimpleStringProperty();

    /**
     * True only while updateValue runs, so the value listener knows the change came from input and
     * leaves input alone.
     */
    private boolean updatingValue;

    /**
     * Can be null after Backspace or Delete; getValue maps null to 0, while listeners on
     * valueProperty can see the null.
     */
    private final ObjectProperty<Long> value = new SimpleObjectProperty<>(this, "value", 0L);

    private final IntegerProperty multiplier = new SimpleIntegerProperty(this, "multiplier", 0);

    /**
     * Entry i holds the digit for 10^i, so index 0 is the units digit. createDigitProperties
     * replaces the whole array, so any properties fetched earlier through getDigitProperty stop
     * being updated once the digit count changes.
     */
    private IntegerProperty[] digitProperty = new IntegerProperty[0];

    public MeterRegisterView() {
        getStyleClass().add("meter-register-view");

        // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so a parent layout cannot stretch the
        // control past its preferred size.
        setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

        // The control only takes focus, and so only receives the key events below, while it is
        // editable.
        focusTraversableProperty().bind(editableProperty());

        setOnMouseClicked(evt -> {
            if (isEditable()) {
                requestFocus();
            }
        });

        KeyCombination copy = new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN);
        KeyCombination cut = new KeyCodeCombination(KeyCode.X, KeyCombination.SHORTCUT_DOWN);
        KeyCombination paste = new KeyCodeCombination(KeyCode.V, KeyCombination.SHORTCUT_DOWN);

        // The checks run in order: nothing happens when not editable, each clipboard shortcut
        // returns early, Backspace and Delete clear the entry, and any digit key is then appended.
        setOnKeyPressed(evt -> {

            if (!isEditable()) {
                return;
            }

            if (paste.match(evt)) {
                String pastedText = Clipboard.getSystemClipboard().getString();

                if (pastedText != null) {
                    try {
                        // The text is parsed as a double, so "123.7" pastes as 123. Negative
                        // numbers and numbers longer than numberOfDigits are dropped; with 5
                        // digits, "123456" is ignored. Text that is not a number is ignored
                        // silently.
                        Double pastedValue = Double.parseDouble(pastedText);
                        long pastedLong = pastedValue.longValue();
                        if (pastedLong >= 0 && Long.toString(pastedLong).length() <= getNumberOfDigits()) {
                            setValue(pastedLong);
                        }
                    }
                    catch (NumberFormatException e) {
                        // Ignore
                    }
                }

                return;
            }

            if (copy.match(evt)) {
                ClipboardContent content = new ClipboardContent();
                content.putString(Long.toString(getValue()));
                Clipboard.getSystemClipboard().setContent(content);
                return;
            }

            if (cut.match(evt)) {
                ClipboardContent content = new ClipboardContent();
                content.putString(Long.toString(getValue()));
                Clipboard.getSystemClipboard().setContent(content);
                // Cut leaves the value at 0, not null, unlike Backspace or Delete.
                setValue(0L);
                return;
            }

            switch (evt.getCode()) {
                case BACK_SPACE:
                case DELETE:
                    // Clears the whole entry, not just the last digit. Setting input to blank
                    // zeroes the digits, and setting value to null makes the value listener blank
                    // input again and zero the digits.
                    input.set("");
                    value.set(null);
                    break;
            }

            // Once input is numberOfDigits characters long, further digits are ignored. After
            // value is set from outside, input is Long.toString(value) without padding, so with 5
            // digits and a value of 42, three more digits can still be typed, giving for example
            // "42789".
            if (input.getValueSafe().length() < getNumberOfDigits()) {
                switch (evt.getCode()) {
                    case DIGIT0:
                    case NUMPAD0:
                        input.set(input.getValueSafe() + "0");
                        break;
                    case DIGIT1:
                    case NUMPAD1:
                        input.set(input.getValueSafe() + "1");
                        break;
                    case DIGIT2:
                    case NUMPAD2:
                        input.set(input.getValueSafe() + "2");
                        break;
                    case DIGIT3:
                    case NUMPAD3:
                        input.set(input.getValueSafe() + "3");
                        break;
                    case DIGIT4:
                    case NUMPAD4:
                        input.set(input.getValueSafe() + "4");
                        break;
                    case DIGIT5:
                    case NUMPAD5:
                        input.set(input.getValueSafe() + "5");
                        break;
                    case DIGIT6:
                    case NUMPAD6:
                        input.set(input.getValueSafe() + "6");
                        break;
                    case DIGIT7:
                    case NUMPAD7:
                        input.set(input.getValueSafe() + "7");
                        break;
                    case DIGIT8:
                    case NUMPAD8:
                        input.set(input.getValueSafe() + "8");
                        break;
                    case DIGIT9:
                    case NUMPAD9:
                        input.set(input.getValueSafe() + "9");
                        break;
                }
            }
        });

        // A blank input only zeroes the digits and leaves value as it is. Otherwise "007" parses
        // to 7, is spread over the digits, and value is rebuilt from those digits.
        input.addListener(it -> {
            if (StringUtils.isBlank(input.get())) {
                for (IntegerProperty prop : digitProperty) {
                    prop.set(0);
                }
            }
            else {
                updateDigits(Long.parseLong(input.get()));
                updateValue();
            }
        });

        // Skipped while updateValue is the source, so input keeps its leading zeros; otherwise
        // input and the digits are rebuilt from the new value, with null shown as an empty entry
        // and all-zero digits.
        valueProperty().addListener(it -> {
            if (!updatingValue) {
                Long v = value.get();

                if (v != null) {
                    input.set(Long.toString(v));
                    updateDigits(v);
                }
                else {
                    input.set("");
                    updateDigits(0L);
                }
            }
        });

        // Only a positive digit count from the register is adopted; a null register or a count of
        // zero or less keeps the current width.
        meterRegisterProperty().addListener(it -> {
            MeterRegister register = getMeterRegister();
            if (register != null) {
                int numberOfRegisterDigits = register.getNumberOfRegisterDigits();
                if (numberOfRegisterDigits > 0) {
                    setNumberOfDigits(numberOfRegisterDigits);
                }
            }
        });

        // The listener covers later width changes; the direct call builds the array for the
        // default width of 5 before the control is used.
        numberOfDigitsProperty().addListener(it -> createDigitProperties());
        createDigitProperties();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new MeterRegisterViewSkin(this);
    }

    /**
     * Builds a fresh property for each position, every one starting at 0, and then sets value back
     * to 0, so any entry in progress is dropped when the width changes.
     */
    private void createDigitProperties() {
        int numberOfDigits = getNumberOfDigits();

        digitProperty = new IntegerProperty[numberOfDigits];

        for (int i = numberOfDigits - 1; i >= 0; --i) {
            digitProperty[i] = new SimpleIntegerProperty(this, "digit_" + i, 0);
        }

        setValue(0);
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

    public int getNumberOfDigits() {
        return numberOfDigits.get();
    }

    public IntegerProperty numberOfDigitsProperty() {
        return numberOfDigits;
    }

    public void setNumberOfDigits(int numberOfDigits) {
        this.numberOfDigits.set(numberOfDigits);
    }

    /**
     * Works from the highest position down, taking the quotient by 10^i as the digit and keeping
     * the remainder. With 5 digits and 1234: i=4 gives 0, i=3 gives 1 with 234 left, then 2, 3 and
     * 4.
     */
    private void updateDigits(long value) {
        for (int i = getNumberOfDigits() - 1; i >= 0; --i) {
            double digitValue = Math.pow(10, i);
            getDigitProperty(i).set((int) (value / digitValue));
            value = value % (int) digitValue;
        }
    }

    public boolean isHorizontalLayout() {
        return horizontalLayout.get();
    }

    public BooleanProperty horizontalLayoutProperty() {
        return horizontalLayout;
    }

    public void setHorizontalLayout(boolean horizontalLayout) {
        this.horizontalLayout.set(horizontalLayout);
    }

    public boolean isShowMultiplier() {
        return showMultiplier.get();
    }

    public BooleanProperty showMultiplierProperty() {
        return showMultiplier;
    }

    public void setShowMultiplier(boolean showMultiplier) {
        this.showMultiplier.set(showMultiplier);
    }

    public boolean isEditable() {
        return editable.get();
    }

    public BooleanProperty editableProperty() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable.set(editable);
    }

    /**
     * Rebuilds the number as the sum of digit × 10^i, so digits 0,0,1,2,3 give 123. The flag stops
     * the value listener from turning input "00" back into "0", which would stop a typed zero from
     * ever lengthening the entry. The finally block clears the flag even if something throws.
     */
    private void updateValue() {
        updatingValue = true;

        try {
            long result = 0;

            for (int i = getNumberOfDigits() - 1; i >= 0; --i) {
                result += (long) (getDigitProperty(i).get() * Math.pow(10, i));
            }

            setValue(result);
        }
        finally {
            updatingValue = false;
        }
    }

    public long getValue() {
        if (value.get() != null) {
            return value.get();
        }

        return 0;
    }

    public ObjectProperty<Long> valueProperty() {
        return value;
    }

    public void setValue(long value) {
        this.value.set(value);
    }

    public int getMultiplier() {
        return multiplier.get();
    }

    public IntegerProperty multiplierProperty() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier.set(multiplier);
    }

    /**
     * No bounds check is made; the index must be from 0 to numberOfDigits − 1, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public final IntegerProperty getDigitProperty(int index) {
        return digitProperty[index];
    }

}
