/*
 * Builds the frame of an undecorated stage as a BorderPane: a title bar bound to the stage's title
 * on top and the given content in the centre. The buttons and mouse handlers act directly on the
 * stage, except close, which runs the replaceable close handler.
 */
package uk.co.pelmedor.desktop.shell;

import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

/**
 * Window chrome for an undecorated stage: a title bar that moves the window, with minimise,
 * maximise and close buttons, above the content. Closing runs the close handler instead of
 * closing the stage directly.
 */
public class CustomStage extends BorderPane {

    private Runnable closeHandler;

    public CustomStage(Stage stage, Node content) {
        Objects.requireNonNull(stage);
        getStyleClass().add("custom-stage");
        // Until setCloseHandler replaces it, closing just closes the stage.
        closeHandler = stage::close;

        Label title = new Label();
        title.textProperty().bind(stage.titleProperty());
        title.getStyleClass().add("title");
        title.setMaxWidth(Double.MAX_VALUE);
        // A growing title pushes the three buttons to the right end of the bar.
        HBox.setHgrow(title, Priority.ALWAYS);

        Button minimize = new Button();
        minimize.getStyleClass().add("minimize-button");
        minimize.setOnAction(evt -> stage.setIconified(true));

        Button maximize = new Button();
        maximize.getStyleClass().add("maximize-button");
        maximize.setOnAction(evt -> stage.setMaximized(!stage.isMaximized()));

        Button close = new Button();
        close.getStyleClass().add("close-button");
        // The handler is read at each click, so one set later still takes effect.
        close.setOnAction(evt -> closeHandler.run());

        HBox titleBar = new HBox(title, minimize, maximize, close);
        titleBar.setAlignment(Pos.CENTER_LEFT);
        titleBar.getStyleClass().add("title-bar");

        // Offset of the stage from the pointer, kept from press to drag; a stage at x 100 pressed
        // at screen x 150 stores -50, and a drag to 200 then puts the stage at 150.
        double[] offset = new double[2];
        titleBar.setOnMousePressed(evt -> {
            offset[0] = stage.getX() - evt.getScreenX();
            offset[1] = stage.getY() - evt.getScreenY();
        });
        titleBar.setOnMouseDragged(evt -> {
            // Dragging does not move a maximised window.
            if (!stage.isMaximized()) {
                stage.setX(evt.getScreenX() + offset[0]);
                stage.setY(evt.getScreenY() + offset[1]);
            }
        });
        titleBar.setOnMouseClicked(evt -> {
            if (evt.getClickCount() == 2) {
                stage.setMaximized(!stage.isMaximized());
            }
        });

        setTop(titleBar);
        setCenter(content);
    }

    public void setCloseHandler(Runnable closeHandler) {
        this.closeHandler = Objects.requireNonNull(closeHandler);
    }
}
