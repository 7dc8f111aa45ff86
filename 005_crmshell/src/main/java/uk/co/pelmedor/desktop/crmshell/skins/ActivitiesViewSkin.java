/*
 * Renders an ActivitiesView as a ListView over the view's own workers list, so adding or removing
 * a worker there updates the rows directly. Each row is a WorkerCell that binds its labels,
 * progress bar and cancel button to the worker it currently shows. The cell takes its left graphic
 * from the view's graphic factory.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.concurrent.Worker;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.crmshell.ActivitiesView;

/**
 * Lists the workers of an {@link ActivitiesView}, each with its graphic, title, message, progress
 * and a button to cancel it.
 */
public class ActivitiesViewSkin<T extends Worker<?>> extends SkinBase<ActivitiesView<T>> {

    public ActivitiesViewSkin(ActivitiesView<T> view) {
        super(view);

        ListView<T> listView = new ListView<>(view.getWorkers());
        listView.setPlaceholder(new Label("No activities"));
        listView.setCellFactory(list -> new WorkerCell());

        getChildren().add(listView);
    }

    private class WorkerCell extends ListCell<T> {

        private final Label titleLabel = new Label();
        private final Label messageLabel = new Label();
        private final ProgressBar progressBar = new ProgressBar();
        private final Button cancelButton = new Button("Cancel");
        private final BorderPane pane = new BorderPane();

        /**
         * Builds the row's nodes once and reuses the same pane for whichever worker the cell later
         * shows. The cancel handler reads getItem() at click time, so it always cancels the worker
         * currently shown.
         */
        WorkerCell() {
            getStyleClass().add("task-list-cell");
            titleLabel.getStyleClass().add("task-title");
            messageLabel.getStyleClass().add("task-message");
            progressBar.setMaxWidth(Double.MAX_VALUE);
            cancelButton.setOnAction(evt -> getItem().cancel());

            pane.setCenter(new VBox(titleLabel, progressBar, messageLabel));
            pane.setRight(cancelButton);
            BorderPane.setAlignment(cancelButton, Pos.CENTER);
        }

        @Override
        protected void updateItem(T worker, boolean empty) {
            super.updateItem(worker, empty);

            // Cells are reused for other workers and for empty rows, so the bindings to the last
            // worker are dropped first. Without this, an empty cell would keep following a worker
            // it no longer shows.
            titleLabel.textProperty().unbind();
            messageLabel.textProperty().unbind();
            progressBar.progressProperty().unbind();
            cancelButton.disableProperty().unbind();

            if (empty || worker == null) {
                setGraphic(null);
                return;
            }

            titleLabel.textProperty().bind(worker.titleProperty());
            messageLabel.textProperty().bind(worker.messageProperty());
            progressBar.progressProperty().bind(worker.progressProperty());
            // Cancel is enabled only while the worker runs; a succeeded, failed or cancelled
            // worker shows a disabled button.
            cancelButton.disableProperty().bind(worker.runningProperty().not());

            Callback<T, Node> factory = getSkinnable().getGraphicFactory();
            // With no factory the left slot is cleared, so a graphic made for the previous worker
            // does not linger in the reused pane.
            pane.setLeft(factory != null ? factory.call(worker) : null);
            setGraphic(pane);
        }
    }
}
