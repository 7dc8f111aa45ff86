/*
 * Shows a name label above either a value label or a caller-supplied graphic, stacked vertically.
 * Every constructor ends in the three-argument one, which falls back to a CrmLabel when no value
 * label is given. The name label is bound to the name property, but the value reaches its label
 * through a listener. That way a PhoneNumberLabel receives the value through setValue, and any
 * other label through setText. A tooltip on the value label mirrors the value. When a graphic is
 * set it takes the value label's place, and clearing the graphic brings the value label back.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.phonenumberfx.PhoneNumberLabel;

import javafx.beans.DefaultProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.controls.CrmLabel;

/**
 * An FXML child of this item becomes its graphic, which hides the value label.
 */
@DefaultProperty("graphic")
public class PropertyItem extends VBox {

    private final Label nameLbl;
    private final Label valueLbl;

    public PropertyItem() {
        this(null, null, new CrmLabel());
    }

    public PropertyItem(final String name, final String value) {
        this(name, value, new CrmLabel());
    }

    public PropertyItem(final Label valueLabel) {
        this(null, null, valueLabel);
    }

    public PropertyItem(final String name, final String value, final Label customValueLabel) {
        getStyleClass().add("property-item");

        nameLbl = new Label();
        nameLbl.setWrapText(true);
        nameLbl.textProperty().bind(nameProperty());
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so with wrapping on the label keeps the
        // height of all its wrapped lines instead of being cut short.
        nameLbl.setMinHeight(Double.NEGATIVE_INFINITY);
        nameLbl.getStyleClass().add("property-name");

        if (customValueLabel == null) {
            valueLbl = new CrmLabel();
        } else {
            valueLbl = customValueLabel;
        }
        valueLbl.getStyleClass().add("property-value");
        valueLbl.setWrapText(true);
        valueLbl.setMinHeight(Double.NEGATIVE_INFINITY);
        // The label's maximum width follows maxValueLabelWidth, 150 by default, so long values
        // wrap at that width.
        valueLbl.maxWidthProperty().bind(maxValueLabelWidth);
        // Calling getValue inside the listener revalidates the property, so the next change fires
        // the listener again.
        valueProperty().addListener(it -> {
            if (valueLbl instanceof PhoneNumberLabel) {
                ((PhoneNumberLabel) valueLbl).setValue(getValue());
            } else {
                valueLbl.setText(getValue());
            }
        });

        setMinHeight(Double.NEGATIVE_INFINITY);

        final Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(valueProperty());
        valueLbl.setTooltip(tooltip);

        // Any extra height in the box goes to the value label.
        setVgrow(valueLbl, Priority.ALWAYS);

        // Swapping the graphic rebuilds the children. The direct call fills them before any
        // graphic exists.
        graphicProperty().addListener(observable -> updateChildren());
        updateChildren();

        // Name and value are set last, after the listener is in place, so a non-null starting
        // value reaches the label. A null value fires nothing and leaves the label's text as it
        // was.
        setName(name);
        setValue(value);
    }

    private final DoubleProperty maxValueLabelWidth = new SimpleDoubleProperty(this, "maxValueLabelWidth", 150);

    public final DoubleProperty maxValueLabelWidthProperty() {
        return this.maxValueLabelWidth;
    }

    public final void setMaxValueLabelWidth(final double max) {
        maxValueLabelWidth.set(max);
    }

    public final double getMaxValueLabelWidth() {
        return maxValueLabelWidth.get();
    }

    private void updateChildren() {
        // setAll replaces the whole child list, so the second slot holds exactly one of the value
        // label or the graphic.
        if (getGraphic() == null) {
            getChildren().setAll(nameLbl, valueLbl);
        } else {
            getChildren().setAll(nameLbl, getGraphic());
        }
    }

    private final StringProperty name = new SimpleStringProperty(this, "name");

    public final StringProperty nameProperty() {
        return name;
    }

    public final String getName() {
        return nameProperty().get();
    }

    public final void setName(final String name) {
        nameProperty().set(name);
    }

    private final StringProperty value = new SimpleStringProperty(this, "value");

    public final StringProperty valueProperty() {
        return value;
    }

    public final String getValue() {
        return valueProperty().get();
    }

    public final void setValue(final String value) {
        valueProperty().set(value);
    }

    private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

    public final ObjectProperty<Node> graphicProperty() {
        return graphic;
    }

    public final Node getGraphic() {
        return graphicProperty().get();
    }

    public final void setGraphic(final Node graphic) {
        graphicProperty().set(graphic);
    }

}
