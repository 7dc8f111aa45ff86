/*
 * A vertical box that summarises buckets, workflows or incidents. A binding derives the icon from
 * the type. createHeader builds a header showing that icon with the total count, a plural type
 * name, and an "N OVERDUE" label that is visible only when the overdue count is positive. Because
 * the header's labels are bound to the properties, later changes to type, total or overdue count
 * update the header without rebuilding it. The constructor does not add the header to the box's
 * children.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class WorkflowBox extends VBox {

    public enum Type {
        BUCKET,
        WORKFLOW,
        INCIDENT
    }

    ////////////////////////////////////////////////////////////////////////////

    private final ObjectProperty<Type> type =
            new SimpleObjectProperty<>(this, "type", Type.WORKFLOW);

    public Type getType() {
        return type.get();
    }

    public ObjectProperty<Type> typeProperty() {
        return type;
    }

    public void setType(Type type) {
        this.type.set(type);
    }

    ////////////////////////////////////////////////////////////////////////////

    private final ObjectProperty<Ikon> icon =
            new SimpleObjectProperty<>(this, "icon", CrmIcon.WORKFLOW);

    public Ikon getIcon() {
        return icon.get();
    }

    public ObjectProperty<Ikon> iconProperty() {
        return icon;
    }

    public void setIcon(Ikon icon) {
        this.icon.set(icon);
    }

    ////////////////////////////////////////////////////////////////////////////

    private final IntegerProperty total =
            new SimpleIntegerProperty(this, "total");

    public int getTotal() {
        return total.get();
    }

    public IntegerProperty totalProperty() {
        return total;
    }

    public void setTotal(int total) {
        this.total.set(total);
    }

    ////////////////////////////////////////////////////////////////////////////

    private final IntegerProperty overdueCounter =
            new SimpleIntegerProperty(this, "overdueCounter");

    public int getOverdueCounter() {
        return overdueCounter.get();
    }

    public IntegerProperty overdueCounterProperty() {
        return overdueCounter;
    }

    public void setOverdueCounter(int overdueCounter) {
        this.overdueCounter.set(overdueCounter);
    }

    ////////////////////////////////////////////////////////////////////////////

    public WorkflowBox() {
        getStyleClass().add("workflow-box");

        // The icon is bound to the type, so calling setIcon directly throws, because a bound
        // property cannot be set. Change the type instead.
        iconProperty().bind(Bindings.createObjectBinding(() -> switch (getType()) {
            case BUCKET -> CrmIcon.BUCKET;
            case WORKFLOW -> CrmIcon.WORKFLOW;
            case INCIDENT -> CrmIcon.INCIDENT;
            default -> null;
        }, typeProperty()));
    }


    /**
     * Each call builds new nodes with their own bindings to this box's properties.
     */
    protected Node createHeader() {
        FontIcon fontIcon = new FontIcon();
        fontIcon.iconCodeProperty().bind(iconProperty());

        Label counterLabel = new Label();
        counterLabel.getStyleClass().add("counter-label");
        counterLabel.setGraphic(fontIcon);
        // The count text sits beside the icon because the icon is the label's graphic; a total of
        // 12 shows as "12".
        counterLabel.textProperty().bind(Bindings.createStringBinding(
                () -> Integer.toString(getTotal()),
                totalProperty()
        ));

        Label typeLabel = new Label();
        typeLabel.getStyleClass().add("type-label");
        typeLabel.textProperty().bind(Bindings.createStringBinding(
                () -> switch (getType()) {
                    case BUCKET -> "Buckets";
                    case WORKFLOW -> "Workflows";
                    case INCIDENT -> "Incidents";
                    default -> "???";
                },
                typeProperty()
        ));

        HBox box = new HBox(counterLabel, typeLabel);
        box.getStyleClass().add("box");
        StackPane.setAlignment(box, Pos.CENTER_LEFT);


        Label overdueLabel = new Label();
        overdueLabel.textProperty().bind(Bindings.createStringBinding(
                () -> getOverdueCounter() + " OVERDUE",
                overdueCounterProperty()
        ));
        // Hidden at zero or below but still managed, so it keeps its place in the stack pane. A
        // count of 3 shows "3 OVERDUE".
        overdueLabel.visibleProperty().bind(overdueCounterProperty().greaterThan(0));
        overdueLabel.getStyleClass().add("overdue-label");
        StackPane.setAlignment(overdueLabel, Pos.TOP_RIGHT);


        StackPane stackPane = new StackPane(box, overdueLabel);

        stackPane.getStyleClass().add("header");
        // Region.USE_PREF_SIZE as minimum stops the parent VBox from shrinking the header below
        // its preferred height.
        stackPane.setMinHeight(Double.NEGATIVE_INFINITY);
        return stackPane;
    }
}
