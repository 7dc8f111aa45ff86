/*
 * A horizontal row that shows a status in uppercase in its own label, then a left text, a growing
 * spacer, and a right text pushed to the far edge. The left and right labels are bound straight to
 * their properties. Changes to the status, left text, right text or string provider rerun one
 * update method that rewrites the status text and the category style of the whole row. The status
 * label's graphic follows the incomplete flag: an INCOMPLETE label while it is set, and none
 * otherwise.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Callback;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class StatusLabel2<T extends Status> extends HBox {


    /**
     * The only child whose text is set by code rather than by a binding; the update method writes
     * it.
     */
    private final Label statusLabel = new Label();

    public StatusLabel2() {
        getStyleClass().add("status-label-2");


        Label leftTextLabel = new Label();
        leftTextLabel.getStyleClass().add("left");
        // Because of the binding, the text of this label can only be changed through leftText;
        // calling setText on it directly would throw.
        leftTextLabel.textProperty().bind(leftTextProperty());
        Label rightTextLabel = new Label();
        rightTextLabel.getStyleClass().add("right");
        // Likewise, only rightText can change this label's text.
        rightTextLabel.textProperty().bind(rightTextProperty());


        status.addListener(observable -> updateStyleAndText());
        leftText.addListener(observable -> updateStyleAndText());
        rightText.addListener(observable -> updateStyleAndText());
        // The status is still null here, so this call only clears the category styles.
        updateStyleAndText();

        setMaxWidth(Double.MAX_VALUE);

        Label incompleteLabel = new Label("INCOMPLETE");
        incompleteLabel.getStyleClass().add("incomplete-label");

        statusLabel.getStyleClass().add("status");
        // Unlike StatusLabel there is no dot, so the graphic is null unless the row is incomplete.
        statusLabel.graphicProperty().bind(Bindings.createObjectBinding(() -> isIncomplete() ? incompleteLabel : null, incompleteProperty()));

        stringProvider.addListener(observable -> {
            if (getStringProvider() != null) {
                // The text is refreshed through the same update method as a status change.
                updateStyleAndText();
            }
        });

        // The spacer takes every extra pixel of width, because its maximum width is unbounded and
        // its growth priority is ALWAYS, so the right text always sits at the right edge.
        Region spacer = new Region();
        spacer.getStyleClass().add("spacer");
        spacer.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(spacer, Priority.ALWAYS);

        // The order here is the on-screen order from left to right.
        getChildren().setAll(statusLabel, leftTextLabel, spacer, rightTextLabel);
    }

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
        // The provider's result is converted to uppercase in the default locale, so "In progress"
        // is shown as "IN PROGRESS".
        T status = getStatus();

        if (status != null) {
            statusLabel.setText(getStringProvider().call(status).toUpperCase());
            // The category style is set on the HBox itself, not on the status label, so style
            // rules can reach every child.
            UIUtil.updateStyleFromEnum(this, status.getStatusCategory());
        } else {
            // With a null status only the category style classes are removed.
            UIUtil.clearStylesByEnum(this, StatusCategory.class);
        }

    }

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
     * Declared after its accessors, but it is still initialized before the constructor body runs.
     */
    private final ObjectProperty<T> status = new SimpleObjectProperty<>(this, "status");


    //--------------------------------------------------------------------------------------
    // LEFT TEXT PROPERTY
    //

    public String getLeftText() {
        return leftText.get();
    }

    public StringProperty leftTextProperty() {
        return leftText;
    }

    public void setLeftText(String value) {
        leftText.set(value);
    }

    private final StringProperty leftText = new SimpleStringProperty(this, "leftText");



    //--------------------------------------------------------------------------------------
    // RIGHT TEXT PROPERTY
    //

    public String getRightText() {
        return rightText.get();
    }

    public StringProperty rightTextProperty() {
        return rightText;
    }

    public void setRightText(String value) {
        rightText.set(value);
    }

    private final StringProperty rightText = new SimpleStringProperty(this, "rightText");
}
