/*
 * Shows a Status as text, optionally followed by the info text in parentheses, and styles the
 * label by the status category. Changes to the status, the info text or the string provider all
 * rerun one update method, which rewrites the text and the category style together; a null status
 * empties the text and clears the category styles. The graphic follows the incomplete flag: an
 * INCOMPLETE label while it is set, otherwise the optional dot.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.shape.Circle;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class StatusLabel<T extends Status> extends Label {

    /**
     * The no-argument form always shows the dot.
     */
    public StatusLabel() {
        this(true);
    }

    /**
     * With showDot false the graphic is null except while the label is incomplete.
     */
    public StatusLabel(boolean showDot) {
        getStyleClass().add("status-label");

        // The dot graphic set here is kept by the graphic binding further down whenever the label
        // is not incomplete.
        Circle circle = showDot ? new Circle() : null;
        if (showDot) {
            // A radius of 5 gives a dot 10 units across.
            circle.setRadius(5);
            circle.getStyleClass().add("circle");
            setGraphic(circle);
        }

        // The property fields declared below are already set here, because Java runs field
        // initializers before the constructor body.
        status.addListener(observable -> updateStyleAndText());
        infoText.addListener(observable -> updateStyleAndText());
        // The status is still null here, so this first call leaves an empty text and no category
        // style.
        updateStyleAndText();

        // Lets the label stretch to the full width its parent offers instead of stopping at its
        // preferred width.
        setMaxWidth(Double.MAX_VALUE);

        Label incompleteLabel = new Label("INCOMPLETE");
        incompleteLabel.getStyleClass().add("incomplete-label");

        // Puts the graphic, whether dot or INCOMPLETE label, after the text.
        setContentDisplay(ContentDisplay.RIGHT);

        stringProvider.addListener(observable -> {
            if (getStringProvider() != null) {
                // Rebuilds the text with the info text suffix, and never passes a null status.
                updateStyleAndText();
            }
        });

        // Binding the graphic means setGraphic can no longer be called, so the graphic is either
        // the INCOMPLETE label or the dot, if any.
        graphicProperty().bind(Bindings.createObjectBinding(() -> isIncomplete() ? incompleteLabel : circle, incompleteProperty()));
    }

    /**
     * By default the text is the status's own toString result.
     */
    private final ObjectProperty<Callback<T, String>> stringProvider = new SimpleObjectProperty<>(
            this, "stringProvider", t -> t.toString());

    public Callback<T, String> getStringProvider() {
        return stringProvider.get();
    }

    public ObjectProperty<Callback<T, String>> stringProviderProperty() {
        return stringProvider;
    }

    public void setStringProvider(Callback<T, String> stringProvider) {
        this.stringProvider.set(stringProvider);
    }

    //--------------------------------------------------------------------------------------
    // INCOMPLETE PROPERTY
    //

    private final BooleanProperty incomplete = new SimpleBooleanProperty(this, "incomplete", false);

    public boolean isIncomplete() {
        return incomplete.get();
    }

    public BooleanProperty incompleteProperty() {
        return incomplete;
    }

    public void setIncomplete(boolean value) {
        incomplete.set(value);
    }

    //--------------------------------------------------------------------------------------
    // STATUS PROPERTY
    //

    private void updateStyleAndText() {
        // The text is built in two steps: the provider's text first, then the info text appended.
        // For example, a provider result of "Open" with info text "3 days" becomes "Open (3
        // days)", while null, empty or whitespace-only info text leaves "Open" alone.
        T status = getStatus();

        if (status != null) {
            setText(getStringProvider().call(status));

            if (StringUtils.isNotBlank(getInfoText())) {
                setText(getText() + " (" + getInfoText() + ")");
            }
            // The category of the current status is passed to UIUtil, so the label's style changes
            // whenever the status does.
            UIUtil.updateStyleFromEnum(this, status.getStatusCategory());
        } else {
            setText("");
            UIUtil.clearStylesByEnum(this, StatusCategory.class);
        }

    }

    /**
     * Null by default, which shows as empty text.
     */
    private final ObjectProperty<T> status = new SimpleObjectProperty<>(this, "status");

    public T getStatus() {
        return status.get();
    }

    public ObjectProperty<T> statusProperty() {
        return status;
    }

    public void setStatus(T value) {
        status.set(value);
    }


    /**
     * Read only by the update method, as an optional suffix.
     */
    private final StringProperty infoText = new SimpleStringProperty(this, "infoText");

    public String getInfoText() {
        return infoText.get();
    }

    public StringProperty infoTextProperty() {
        return infoText;
    }

    public void setInfoText(String value) {
        infoText.set(value);
    }
}
