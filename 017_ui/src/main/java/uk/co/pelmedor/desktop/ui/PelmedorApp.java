package uk.co.pelmedor.desktop.ui;

import javafx.application.Application;

// The JavaFX application base class of the program's UI instances.
public abstract class PelmedorApp extends Application {
}
