/*
 * A BorderPane whose center always shows the node held in its content property; it starts by
 * showing a DesertView with an empty-dashboard message.
 */
package uk.co.pelmedor.desktop.shell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class Dashboard extends BorderPane {
	
	public Dashboard() {
		getStyleClass().add("dashboard");
		
		// This replaces the content property's default placeholder label. That field is declared
		// below, but Java initialises it before this body runs.
		setContent(new DesertView("Dashboard is currently empty."));
		
		Label title = new Label("Dashboard");
		title.getStyleClass().add("title");
		
		// Binding the center means setCenter would throw while bound; the initial content is the
		// empty-state view.
		centerProperty().bind(contentProperty());
	}

	protected void updateView() {
		
	}
	
	private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content", new Label("No content"));
	    public final Node getContent() { return content.get(); }
	    public final ObjectProperty<Node> contentProperty() { return content; }
	    public final void setContent(Node value) { content.set(value); }
		
	
}
