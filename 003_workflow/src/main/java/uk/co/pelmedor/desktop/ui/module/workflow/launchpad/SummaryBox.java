/*
 * Summary card for one kind of workflow item that shows how many are to do, in progress and
 * closed, with a button to open the full list. A StatisticSummary is set into the
 * statisticsSummary property. A listener copies its counts into the total, per-status and overdue
 * counters, and each status tile's counter label is bound to its counter. The icon, the button
 * text and the tile titles are chosen from the type property of the parent box. The button runs
 * the onViewAll callback.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import javafx.beans.binding.Bindings;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.workflow.management.model.StatisticSummary;
import uk.co.pelmedor.crm.workflow.management.model.TaskStatus;
import uk.co.pelmedor.desktop.crmshell.StatusIndicator;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class SummaryBox extends WorkflowBox {

    private final ObjectProperty<StatisticSummary> statisticsSummary = new SimpleObjectProperty<>(this, "statisticsSummary");
    private final ObjectProperty<Runnable> onViewAll = new SimpleObjectProperty<>(this, "onViewAll");

    /**
     * Private counters that only the summary listener writes; the status tiles bind their labels
     * to them.
     */
    private final LongProperty todoCounter = new SimpleLongProperty(this, "todoCounter");
    private final LongProperty inProgressCounter = new SimpleLongProperty(this, "inProgressCounter");
    private final LongProperty closedCounter = new SimpleLongProperty(this, "closedCounter");

    public SummaryBox() {
        getStyleClass().add("summary-box");

        // This switch has no default, so it compiles only because it names every Type constant.
        // Adding a constant needs a case here.
        this.iconProperty().bind(Bindings.createObjectBinding(() -> {
            final Type type = getType();

            return switch (type) {
                case BUCKET -> CrmIcon.BUCKET;
                case WORKFLOW -> CrmIcon.WORKFLOW;
                case INCIDENT -> CrmIcon.INCIDENT;
            };
        }, typeProperty()));

        getChildren().add(createHeader());
        getChildren().add(createBody());
        getChildren().add(createFooter());

        // Reading the value inside this invalidation listener revalidates the property, so the
        // next set fires the listener again. Setting null resets all five counts to 0, which
        // matches the starting state.
        statisticsSummary.addListener(observable -> {
            final StatisticSummary summary = getStatisticsSummary();

            if (summary != null) {
                setTotal(summary.getTotalCount());
                setTodoCounter(summary.getToDoCount());
                setInProgressCounter(summary.getInProgressCount());
                setClosedCounter(summary.getClosedCount());
                setOverdueCounter(summary.getOverdueCount());
            } else {
                setTotal(0);
                setTodoCounter(0);
                setInProgressCounter(0);
                setClosedCounter(0);
                setOverdueCounter(0);
            }
        });
    }

    public StatisticSummary getStatisticsSummary() {
        return statisticsSummary.get();
    }

    public ObjectProperty<StatisticSummary> statisticsSummaryProperty() {
        return statisticsSummary;
    }

    public void setStatisticsSummary(StatisticSummary statisticsSummary) {
        this.statisticsSummary.set(statisticsSummary);
    }

    private Node createBody() {
        // Tiles appear in the order to do, in progress, closed. There is no tile for the overdue
        // count.
        final HBox box = new HBox(createStatusBox(TaskStatus.TO_DO),
                createStatusBox(TaskStatus.IN_PROGRESS),
                createStatusBox(TaskStatus.CLOSED));
        box.getStyleClass().add("body");

        return box;
    }

    private Node createStatusBox(TaskStatus status) {
        final StatusIndicator statusIndicator = new StatusIndicator();
        statusIndicator.setStatus(status);
        final Label typeLabel = new Label();
        typeLabel.getStyleClass().add("type-label");
        final Label counterLabel = new Label();
        counterLabel.getStyleClass().add("counter-label");

        // Each status binds its tile's counter label to the matching counter. A summary of 3, 5
        // and 12 shows '3' under To Do, '5' under In Progress and '12' under Closed. Any other
        // status gets a tile with an empty title and an unbound, empty counter.
        switch (status) {
            case TO_DO -> {
                typeLabel.setText("To Do");
                counterLabel.textProperty().bind(Bindings.createStringBinding(() -> Long.toString(getTodoCounter()),
                        todoCounterProperty()));
            }
            case IN_PROGRESS -> {
                typeLabel.setText("In Progress");
                counterLabel.textProperty().bind(Bindings.createStringBinding(() -> Long.toString(getInProgressCounter()),
                        inProgressCounterProperty()));
            }
            case CLOSED -> {
                typeLabel.setText("Closed");
                counterLabel.textProperty().bind(Bindings.createStringBinding(() -> Long.toString(getClosedCounter()),
                        closedCounterProperty()));
            }
            default -> {
            }
        }

        final VBox vBox = new VBox(counterLabel, typeLabel);
        vBox.getStyleClass().add("box");
        final HBox hBox = new HBox(statusIndicator, vBox);
        // The tile also gets a style class derived from its status, so each tile can be styled on
        // its own.
        hBox.getStyleClass().addAll("status-box", EnumUtil.convertToStyleClassName(status));

        return hBox;
    }

    private Node createFooter() {
        final Button button = new Button();
        button.setMaxWidth(Double.MAX_VALUE);
        // The button stays disabled until an onViewAll Runnable is set, which also keeps the
        // action handler from running with a null callback.
        button.disableProperty().bind(onViewAllProperty().isNull());
        button.setOnAction((evt) -> getOnViewAll().run());
        button.textProperty().bind(Bindings.createStringBinding(() -> {
            final Type type = getType();

            return switch (type) {
                case BUCKET -> "View all buckets";
                case WORKFLOW -> "View all workflows";
                case INCIDENT -> "View all incidents";
                default -> "???";
            };
        }, typeProperty()));
        // The margin takes effect only when the button's parent is a VBox.
        VBox.setMargin(button, new Insets(5));

        return button;
    }

    public Runnable getOnViewAll() {
        return onViewAll.get();
    }

    public ObjectProperty<Runnable> onViewAllProperty() {
        return onViewAll;
    }

    public void setOnViewAll(Runnable onViewAll) {
        this.onViewAll.set(onViewAll);
    }

    /**
     * These private accessors exist only for the bindings in createStatusBox and for the summary
     * listener.
     */
    private long getTodoCounter() {
        return todoCounter.get();
    }

    private LongProperty todoCounterProperty() {
        return todoCounter;
    }

    private void setTodoCounter(long todoCounter) {
        this.todoCounter.set(todoCounter);
    }

    private long getInProgressCounter() {
        return inProgressCounter.get();
    }

    private LongProperty inProgressCounterProperty() {
        return inProgressCounter;
    }

    private void setInProgressCounter(long inProgressCounter) {
        this.inProgressCounter.set(inProgressCounter);
    }

    private long getClosedCounter() {
        return closedCounter.get();
    }

    private LongProperty closedCounterProperty() {
        return closedCounter;
    }

    private void setClosedCounter(long closedCounter) {
        this.closedCounter.set(closedCounter);
    }
}
