/*
 * Base for card views that show a name on the first row and a counter row, such as "5 tasks / 2
 * overdue", on the second row of a one-column grid. Subclasses write nameLabel themselves and
 * implement updateCounters() to look up their item's totals. This class calls updateCounters() on
 * every item change, and updateCounters(int, int) renders the numbers. A tooltip mirrors the name
 * so the full text stays readable when the label is cut short.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadController;

public abstract class SimpleWorkflowItemViewBase<T> extends WorkflowItemViewBase<T> {

    protected final Label nameLabel = new Label();
    private final Label totalLabel = new Label();
    private final Label totalTextLabel = new Label();
    private final Label overdueLabel = new Label();
    private final Label overdueTextLabel = new Label();
    private final Label separatorLabel = new Label("/");

    public SimpleWorkflowItemViewBase(final LaunchPadController launchPadController) {
        super(launchPadController);

        getStyleClass().add("simple-workflow-item-view");

        setShowTitle(false);

        final var tooltip = new Tooltip();
        // The binding keeps the tooltip in step with every later setText on nameLabel.
        tooltip.textProperty().bind(nameLabel.textProperty());
        final var gridPane = getGridPane();
        // A zero minimum width lets the grid shrink below its text width instead of forcing the
        // card wider.
        gridPane.setMinWidth(0);
        Tooltip.install(gridPane, tooltip);

        nameLabel.getStyleClass().add("name-label");
        totalLabel.getStyleClass().add("total-label");
        totalTextLabel.getStyleClass().add("total-text-label");
        overdueLabel.getStyleClass().add("overdue-items-label");
        overdueTextLabel.getStyleClass().add("overdue-text-label");
        separatorLabel.getStyleClass().add("separator-label");

        // With a zero minimum and an unbounded maximum, the label fills the column; text that
        // still does not fit is wrapped or ellipsised in the middle.
        nameLabel.setMinWidth(0);
        nameLabel.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);
        nameLabel.setMaxWidth(Double.MAX_VALUE);
        nameLabel.setWrapText(true);

        final var hBox = new HBox(totalLabel, totalTextLabel, separatorLabel, overdueLabel, overdueTextLabel);
        hBox.getStyleClass().add("hbox");

        gridPane.add(nameLabel, 0, 0);
        gridPane.add(hBox, 0, 1);
        // This constraint only takes effect when the grid's parent is an HBox.
        HBox.setHgrow(gridPane, Priority.ALWAYS);

        final var col0 = new ColumnConstraints();
        col0.setFillWidth(true);
        col0.setHgrow(Priority.ALWAYS);

        gridPane.getColumnConstraints().setAll(col0);

        // The listener only fires after construction, once an item is set, so calling the abstract
        // method from here reaches a fully built subclass.
        itemProperty().addListener((InvalidationListener) it -> {
            updateCounters();
        });

        // A preferred width of zero keeps the card's width from being driven by its text; the
        // surrounding layout decides it.
        setPrefWidth(0);
    }

    /**
     * Only totals above 1 take the plural: 3 shows "3 tasks", while 1 and 0 use "task".
     */
    protected void updateCounters(final int total, final int overdue) {
        totalLabel.setText(Integer.toString(total));

        if (total > 1) {
            totalTextLabel.setText("tasks");
        } else {
            totalTextLabel.setText("task");
        }

        overdueLabel.setText(Integer.toString(overdue));
        overdueTextLabel.setText("overdue");

        // Hiding and unmanaging the overdue count, its text and the separator together removes
        // them from layout. For example, (5, 0) renders just "5 tasks", while (5, 2) renders "5
        // tasks / 2 overdue".
        overdueLabel.setVisible(overdue > 0);
        overdueLabel.setManaged(overdue > 0);
        overdueTextLabel.setVisible(overdue > 0);
        overdueTextLabel.setManaged(overdue > 0);
        separatorLabel.setVisible(overdue > 0);
        separatorLabel.setManaged(overdue > 0);
    }

    /**
     * Implementations read their item's counts and pass them to updateCounters(int, int); they
     * skip the call when the item is null.
     */
    protected abstract void updateCounters();
}
