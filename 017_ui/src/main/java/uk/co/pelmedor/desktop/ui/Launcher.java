package uk.co.pelmedor.desktop.ui;

import javafx.application.Application;

// Starts UIInstance on the class path, where the java launcher refuses a main class that extends Application.
public class Launcher {

    public static void main(String[] args) {
        Application.launch(UIInstance.class, args);
    }
}
