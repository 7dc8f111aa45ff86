/*
 * Small standalone JavaFX application that binds a combo box's items to a list property and
 * selects "A" while that list is still empty. A button then fills the list with A, B and C, so the
 * effect of a selection made before its item exists can be watched.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.application.Application;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TestComboBox extends Application {

    private final ListProperty<String> items =
            new SimpleListProperty<>(FXCollections.observableArrayList());

    @Override
    public void start(Stage primaryStage) throws Exception {
        ComboBox<String> comboBox = new ComboBox<>();
        // bindContent keeps the combo box's own item list a copy of items, so the setAll in the
        // button handler reaches it.
        Bindings.bindContent(comboBox.getItems(), items);
        // The list is still empty here, so "A" is not yet among the items.
        comboBox.getSelectionModel().select("A");

        Button button = new Button("Replace items");
        button.setOnAction((evt) -> {
            items.setAll("A", "B", "C");
        });

        VBox vbox = new VBox(10, comboBox, button);
        vbox.setPadding(new Insets(20));

        Scene scene = new Scene(vbox);
        primaryStage.setScene(scene);
        primaryStage.setTitle("ComboBox Bug");
        primaryStage.sizeToScene();
        primaryStage.centerOnScreen();
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch();
    }
}
