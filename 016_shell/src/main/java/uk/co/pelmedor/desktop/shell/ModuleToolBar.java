/*
 * A toolbar for one shell module, split into left, center and right boxes whose children mirror
 * three observable item lists. The center box grows to take spare width, pushing the right box to
 * the far edge. The right list is preset with a refresh button that calls module.refresh() and a
 * close button that asks the shell to close the module.
 */
package uk.co.pelmedor.desktop.shell;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ModuleToolBar<T extends ShellModule> extends HBox {
	
	private final Shell shell;
	private final T module;
	
	private final HBox left = new HBox();
	private final HBox center = new HBox();
	private final HBox right = new HBox();
	
	public ModuleToolBar(Shell shell, T module) {
		this.shell = Objects.requireNonNull(shell);
		this.module = (T) Objects.requireNonNull(module);
		
		// The item lists are declared below but initialised before this body runs. bindContent
		// copies each list now and keeps its box in step afterwards, so nodes should be added
		// through the item lists, not through the boxes' children.
		Bindings.bindContent(left.getChildren(), leftItems);
		Bindings.bindContent(center.getChildren(), centerItems);
		Bindings.bindContent(right.getChildren(), rightItems);
		
		getStyleClass().addAll("module-toolbar");
		
		left.setAlignment(Pos.CENTER_LEFT);
		center.setAlignment(Pos.CENTER);
		right.setAlignment(Pos.CENTER_RIGHT);
		
		HBox.setHgrow(left, Priority.NEVER);
		HBox.setHgrow(center, Priority.ALWAYS);
		HBox.setHgrow(right, Priority.NEVER);

		left.getStyleClass().add("left");
		center.getStyleClass().add("center");
		right.getStyleClass().add("right");
		
		Button refreshButton = new Button();
		refreshButton.setOnAction(evt -> module.refresh());
		refreshButton.getStyleClass().addAll("refresh-button", "refresh-icon");
		
		Button closeButton = new Button();
		closeButton.setOnAction(evt -> shell.closeModule(module));

		
		closeButton.getStyleClass().addAll("close-button", "close-icon");
		
		Separator separator = new Separator();
		separator.setOrientation(Orientation.VERTICAL);
		
		HBox buttons = new HBox();
		buttons.getChildren().addAll(separator, refreshButton, closeButton);
		buttons.getStyleClass().add("buttons");

		// setAll replaces the whole right list, so a later setAll on getRightItems would drop
		// these buttons; adding to the list keeps them.
		rightItems.setAll(buttons);
		
		getChildren().setAll(left, center, right);
	}
	
	public Shell getShell() {
		return shell;
	}
	
	public T getModule() {
		return module;
	}
	
	public HBox getLeft() {
		return left;
	}
	
	public HBox getCenter() {
		return center;
	}
	
	public HBox getRight() {
		return right;
	}
	
	private final ObservableList<Node> leftItems = FXCollections.observableArrayList();
		public final ObservableList<Node> getLeftItems() { return leftItems; }

	private final ObservableList<Node> centerItems = FXCollections.observableArrayList();
		public final ObservableList<Node> getCenterItems() { return centerItems; }
		
	private final ObservableList<Node> rightItems = FXCollections.observableArrayList();
		public final ObservableList<Node> getRightItems() { return rightItems; }

	
}
