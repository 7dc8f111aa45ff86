/*
 * A grid pane showing an optional icon, title and help marker in the first row, an optional
 * subtitle beneath, then an optional separator and the content spanning the used columns. A change
 * to any of the seven display properties calls buildView, which removes every child and rebuilds
 * the grid from the current values. Nothing is updated in place, and the icon and content nodes
 * are reused on each rebuild. Clicking the help marker runs the runnable from getOnHelp. By
 * default that runnable asks the enclosing shell to show help for this pane.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.shell.HelpPane;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

@DefaultProperty("content")
@SuppressWarnings("unused")
public class CrmTitledPane extends GridPane {

	private final BooleanProperty showIcon = new SimpleBooleanProperty(this, "showIcon", true);

	/**
	 * The icon to display on the pane
	 */
	private final ObjectProperty<Node> icon = new SimpleObjectProperty(this, "icon");

	private final StringProperty title = new SimpleStringProperty(this, "title");

	private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");

	private final ObjectProperty<Node> content = new SimpleObjectProperty(this, "content");

	private final BooleanProperty showSeparator = new SimpleBooleanProperty(this, "showSeparator", true);

	private final BooleanProperty showHelpButton = new SimpleBooleanProperty(this, "showHelpButton");

	/**
	 * Callback run when the help marker is clicked. While it is null, getOnHelp builds a default.
	 */
	private Runnable onHelp;

	public CrmTitledPane() {
		this(null);
	}

	public CrmTitledPane(String title) {
		this(title, null);
	}

	public CrmTitledPane(String title, Node content) {
		this(title, null, content);
	}

	/**
	 * Properties are set before any listener is attached, so the explicit buildView call at the
	 * end is what renders these initial values.
	 */
	public CrmTitledPane(String title, String subtitle, Node content) {
		getStyleClass().add("crm-titled-pane");
		setFocusTraversable(false);
		setTitle(title);
		setSubtitle(subtitle);
		setContent(content);
		setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

		InvalidationListener updateViewListener = it -> {
			buildView();
		};
		iconProperty().addListener(updateViewListener);
		titleProperty().addListener(updateViewListener);
		subtitleProperty().addListener(updateViewListener);
		showHelpButtonProperty().addListener(updateViewListener);
		showSeparatorProperty().addListener(updateViewListener);
		contentProperty().addListener(updateViewListener);
		showIconProperty().addListener(updateViewListener);
		buildView();

		// Registered after the rebuild listener and fired only on later icon changes. The
		// constructors never set an icon, so every icon given through setIcon gets the title-icon
		// class.
		iconProperty().addListener(it -> {
			UIUtil.addClassIfAbsent(getIcon(), "title-icon");
		});
	}

	/**
	 * Worked example with a visible icon, title, help marker, subtitle, separator and content. Row
	 * 0 holds the icon at column 0, the title at 1 and the help marker at 2. The subtitle goes to
	 * row 1, column 1. The span is 1+1+1+1 = 4, so the separator fills row 2 across four columns
	 * and the content fills row 3.
	 */
	private void buildView() {
		// Clearing comes first because the same icon and content nodes are added again on each
		// rebuild. Adding a node that is already in the children list would fail.
		getChildren().clear();

		int column = 0;
		int row = 0;

		Node icon = getIcon();
		if (icon != null && isShowIcon()) {
			GridPane.setMargin(icon, new Insets(0, 15.0d, 0, 0));
			GridPane.setValignment(icon, VPos.CENTER);
			add(icon, column, row);
			column++;
		}

		String title = getTitle();
		if (StringUtils.isNotBlank(title)) {
			// The title label is created anew and its text copied rather than bound; later title
			// changes reach it only through the rebuild.
			TextView titleLabel = new TextView();
			titleLabel.setText(getTitle());
			titleLabel.getStyleClass().add("title");
			titleLabel.setMaxWidth(Double.MAX_VALUE);

			GridPane.setFillWidth(titleLabel, true);
			GridPane.setFillHeight(titleLabel, false);
			GridPane.setHgrow(titleLabel, Priority.ALWAYS);
			GridPane.setValignment(titleLabel, VPos.CENTER);
			add(titleLabel, column, row);
			column++;
		}

		if (isShowHelpButton()) {
			Label helpIcon = new Label();
			helpIcon.setText("?");
			helpIcon.getStyleClass().add("help-icon");
			helpIcon.setOnMouseClicked(event -> showHelp());
			GridPane.setValignment(helpIcon, VPos.CENTER);
			GridPane.setHalignment(helpIcon, HPos.RIGHT);
			GridPane.setMargin(helpIcon, new Insets(10.0d, 0, 0, 0));
			add(helpIcon, column, row);
		}

		// Build row 2:
		String subtitle = getSubtitle();
		// An icon moves the subtitle down even when showIcon is false. Without a title, icon or
		// help marker, the subtitle stays in row 0.
		if (StringUtils.isNotBlank(title) || icon != null || isShowHelpButton()) {
			row++;
		}

		// When the icon occupies column 0, the subtitle takes column 1 so it lines up under the
		// title.
		if (icon != null && isShowIcon()) {
			column = 1;
		} else {
			column = 0;
		}

		if (StringUtils.isNotBlank(subtitle)) {
			TextView subtitleLabel = new TextView();
			subtitleLabel.textProperty().bind(subtitleProperty());
			subtitleLabel.getStyleClass().add("subtitle");
			GridPane.setValignment(subtitleLabel, VPos.CENTER);
			add(subtitleLabel, column, row);
			row++;
		}

		// Build final row
		int columnSpan =  1;
		if (icon != null) {
			columnSpan++;
		}
		if (StringUtils.isNotBlank(title)) {
			columnSpan++;
		}
		if (isShowHelpButton()) {
			columnSpan++;
		}
		// The separator appears only when there is title or subtitle text and showSeparator is
		// true. It starts at column 0 of the next free row.
		if ((StringUtils.isNotBlank(title) || StringUtils.isNotBlank(subtitle)) && isShowSeparator()) {
			Separator separator = new Separator();
			GridPane.setMargin(separator, new Insets(15.0d, 0, 15.0d, 0));
			GridPane.setColumnSpan(separator, columnSpan);
			add(separator, 0, row);
			row++;
		}

		Node content = getContent();
		if (content != null) {
			GridPane.setColumnSpan(content, columnSpan);
			GridPane.setHgrow(content, Priority.ALWAYS);
			GridPane.setVgrow(content, Priority.ALWAYS);
			GridPane.setFillWidth(content, true);
			GridPane.setFillHeight(content, true);
			add(content, 0, row);
		}
	}

	private void showHelp() {
		Runnable runnable = getOnHelp();
		if (runnable != null) {
			runnable.run();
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

	public final StringProperty subtitleProperty() {
		return subtitle;
	}

	public final String getSubtitle() {
		return subtitleProperty().get();
	}

	public final void setSubtitle(String title) {
		subtitleProperty().set(title);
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

	public final BooleanProperty showSeparatorProperty() {
		return showSeparator;
	}

	public final boolean isShowSeparator() {
		return showSeparatorProperty().get();
	}

	public final void setShowSeparator(boolean showSeparator) {
		showSeparatorProperty().set(showSeparator);
	}

	public final BooleanProperty showHelpButtonProperty() {
		return showHelpButton;
	}

	public final boolean isShowHelpButton() {
		return showHelpButtonProperty().get();
	}

	public final void setShowHelpButton(boolean showHelpButton) {
		showHelpButtonProperty().set(showHelpButton);
	}

	/**
	 * With no callback set, each call returns a new runnable. That runnable looks up the node with
	 * style class shell from the scene root, casts it to CrmShell and, if one is found, gives it a
	 * help context. The context targets this pane, has no markers and reports wrapped as true.
	 * Because getScene is dereferenced, the runnable must only run while the pane is in a scene.
	 */
	public Runnable getOnHelp() {
		return Objects.requireNonNullElseGet(onHelp, () -> {
			return () -> {
				CrmShell shell = (CrmShell)getScene().getRoot().lookup(".shell");
				if (shell != null) {
					shell.setHelpContext(new HelpPane.HelpContext() {
						@Override
						public Node getHelpTargetNode() {
							return CrmTitledPane.this;
						}

						@Override
						public List<HelpPane.HelpMarker> getHelpMarkers() {
							return Collections.emptyList();
						}

						@Override
						public boolean isWrapped() {
							return true;
						}
					});
				}			};
		});
	}

	public void setOnHelp(Runnable onHelp) {
		this.onHelp = onHelp;
	}
}
