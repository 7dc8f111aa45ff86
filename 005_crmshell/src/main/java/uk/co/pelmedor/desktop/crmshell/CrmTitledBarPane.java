/*
 * A vertical pane with a title bar, made of an optional icon and a label bound to the title, above
 * a content area that holds at most one node. Listeners on the icon and content properties replace
 * the shown children, so setting either later updates the view. The icon area and the content area
 * both drop out of layout while hidden.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

@DefaultProperty("content")
@SuppressWarnings("unused")
public class CrmTitledBarPane extends VBox {

	private final StackPane contentPane;

	private final BooleanProperty showIcon = new SimpleBooleanProperty(this, "showIcon", true);

	/**
	 * The icon to display on the pane
	 */
	private final ObjectProperty<Node> icon = new SimpleObjectProperty(this, "icon");

	private final StringProperty title = new SimpleStringProperty(this, "title");

	private final ObjectProperty<Node> content = new SimpleObjectProperty(this, "content");

	public CrmTitledBarPane() {
		this(null);
	}

	public CrmTitledBarPane(String title) {
		this(title, null);
	}

	/**
	 * Title and content are set before any listener exists. The icon is still shown by the
	 * explicit updateIcon call, and the content by subscribe, which passes the current value to
	 * its consumer at once. So values given here still appear.
	 */
	public CrmTitledBarPane(String title, Node content) {
		getStyleClass().add("crm-titled-bar-pane");
		setTitle(title);
		setContent(content);
		setFocusTraversable(false);

		Label titleLabel = new Label();
		titleLabel.textProperty().bind(titleProperty());

		StackPane iconPane = new StackPane();
		iconPane.getStyleClass().add("icon-pane");
		// Binding managed to visible means a hidden icon pane takes no space. With showIcon false,
		// the label starts at the bar's left edge.
		iconPane.managedProperty().bind(iconPane.visibleProperty());
		iconPane.visibleProperty().bind(showIconProperty());

		iconProperty().addListener((p, ov, nv) -> {
			updateIcon(nv, iconPane);
		});
		updateIcon(getIcon(), iconPane);

		HBox titleBar = new HBox();
		titleBar.getStyleClass().add("top-bar");
		titleBar.getChildren().addAll(iconPane, titleLabel);

		contentPane = new StackPane();
		contentPane.getStyleClass().add("content-pane");
		contentPane.managedProperty().bind(contentPane.visibleProperty());
		// The content pane's visibility follows whether content is non-null. A pane without
		// content shows only its title bar, and because managed is bound too, it adds no height.
		contentPane.visibleProperty().bind(contentProperty().isNotNull());
		VBox.setVgrow(contentPane, Priority.ALWAYS);
		contentProperty().subscribe(newV -> updateContent(newV));

		getChildren().addAll(titleBar, contentPane);
	}

	/**
	 * Puts the single icon in place of whatever the icon pane held, or empties the pane for null.
	 * Whether the pane shows is decided separately by showIcon.
	 */
	private void updateIcon(Node icon, StackPane iconPane) {
		if (icon != null) {
			iconPane.getChildren().setAll(icon);
		} else {
			iconPane.getChildren().clear();
		}
	}

	private void updateContent(Node content) {
		if (content != null) {
			contentPane.getChildren().setAll(content);
		} else {
			contentPane.getChildren().clear();
		}
	}

	public final boolean isShowIcon() {
		return showIcon.get();
	}

	public final BooleanProperty showIconProperty() {
		return showIcon;
	}

	public final void setShowIcon(boolean showIcon) {
		this.showIcon.set(showIcon);
	}

	public final Node getIcon() {
		return icon.get();
	}

	public final ObjectProperty<Node> iconProperty() {
		return icon;
	}

	public final void setIcon(Node icon) {
		this.icon.set(icon);
	}

	public final StringProperty titleProperty() {
		return title;
	}

	public final String getTitle() {
		return titleProperty().get();
	}

	public final void setTitle(String title) {
		titleProperty().set(title);
	}

	public final ObjectProperty<Node> contentProperty() {
		return content;
	}

	public final Node getContent() {
		return contentProperty().get();
	}

	public final void setContent(Node content) {
		contentProperty().set(content);
	}
}
