/*
 * Builds a fixed column of header, content box and footer wrapper once in the constructor, and
 * drives each part from properties. The content box mirrors the nodes list and shows the
 * placeholder label instead when the list is empty and a placeholder text is set. It is hidden and
 * unmanaged while collapsed. Clicking the title label toggles expansion. The menu button shows a
 * content-bound copy of the menu items, and the extras node goes into the standard header only
 * while that header is still in place.
 */
package uk.co.pelmedor.desktop.shell.panes;

import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * A titled section: header with title, subtitle, extras and an optional menu button, then the
 * section's nodes (or the placeholder when there are none), then an optional footer. Clicking the
 * title collapses or expands the nodes.
 */
@DefaultProperty("nodes")
public class SectionPane extends VBox {

    private final CrmLabel titleLabel = new CrmLabel();
    private final CrmLabel subtitleLabel = new CrmLabel();
    /**
     * Kept so setHeader can find its position and the extras can check whether it is still shown.
     */
    private final HBox header;

    public SectionPane(Node... nodes) {
        this();
        // Replaces rather than appends; this fires the content listener, which fills the content
        // box.
        getNodes().setAll(nodes);
    }

    public SectionPane() {
        getStyleClass().add("section-pane");

        titleLabel.getStyleClass().add("title");
        titleLabel.textProperty().bind(title);
        // Only the title label toggles; clicks elsewhere in the header do nothing here.
        titleLabel.setOnMouseClicked(evt -> setExpanded(!isExpanded()));
        subtitleLabel.getStyleClass().add("subtitle");
        subtitleLabel.textProperty().bind(subtitle);
        // An empty or null subtitle hides the label and frees its space.
        subtitleLabel.visibleProperty().bind(subtitle.isNotEmpty());
        subtitleLabel.managedProperty().bind(subtitleLabel.visibleProperty());

        MenuButton menuButton = new MenuButton();
        menuButton.getStyleClass().add("section-menu-button");
        // The content binding keeps the button's items equal to menuItems as that list changes.
        Bindings.bindContent(menuButton.getItems(), menuItems);
        // Hidden and taking no space by default, since showMenuButton starts false.
        menuButton.visibleProperty().bind(showMenuButton);
        menuButton.managedProperty().bind(showMenuButton);

        VBox titles = new VBox(titleLabel, subtitleLabel);
        titles.getStyleClass().add("titles");
        HBox.setHgrow(titles, Priority.ALWAYS);
        StackPane extrasWrapper = new StackPane();
        header = new HBox(titles, extrasWrapper, menuButton);
        header.setAlignment(Pos.CENTER_LEFT);
        header.getStyleClass().add("header");
        // once another header took the place of this one, that header shows the extras
        extras.subscribe(node -> extrasWrapper.getChildren().setAll(node == null || header.getParent() != this ? List.of() : List.of(node)));

        VBox content = new VBox();
        content.getStyleClass().add("content");
        VBox.setVgrow(content, Priority.ALWAYS);
        Label placeholderLabel = new Label();
        placeholderLabel.getStyleClass().add("placeholder");
        placeholderLabel.textProperty().bind(placeholder);
        // The placeholder shows only when there are no nodes and a placeholder text exists.
        // Otherwise the nodes themselves become the content box's children, which takes them out
        // of any other parent.
        InvalidationListener updateContent = it -> content.getChildren().setAll(nodes.isEmpty() && getPlaceholder() != null ? List.of(placeholderLabel) : nodes);
        // No first run is needed: nodes start empty and the placeholder null, which matches the
        // empty content box.
        nodes.addListener(updateContent);
        placeholder.addListener(updateContent);
        // Collapsing hides the content and drops it from layout, so the section shrinks to header
        // and footer.
        content.visibleProperty().bind(expanded);
        content.managedProperty().bind(expanded);

        StackPane footerWrapper = new StackPane();
        footer.subscribe(node -> {
            footerWrapper.getChildren().setAll(node == null ? List.of() : List.of(node));
            // Without a footer, the wrapper takes no layout space.
            footerWrapper.setManaged(node != null);
        });
        // CSS classes follow the flags, so styles can react to the collapsed state and to border
        // removal.
        expanded.subscribe(value -> UIUtil.toggleClassOnCondition(this, "collapsed", !value));
        noBorder.subscribe(value -> UIUtil.toggleClassOnCondition(this, "no-border", value));

        getChildren().setAll(header, content, footerWrapper);
    }

    /**
     * Puts another node in place of the standard header.
     */
    protected final void setHeader(Node node) {
        // Swaps only the standard header's slot and keeps content and footer in place; extras set
        // afterwards are not put into the old header.
        getChildren().set(getChildren().indexOf(header), node);
    }

    public final CrmLabel getTitleLabel() {
        return titleLabel;
    }

    public final CrmLabel getSubtitleLabel() {
        return subtitleLabel;
    }

    private final ObservableList<Node> nodes = FXCollections.observableArrayList();

    public final ObservableList<Node> getNodes() {
        return nodes;
    }

    private final ObservableList<MenuItem> menuItems = FXCollections.observableArrayList();

    public final ObservableList<MenuItem> getMenuItems() {
        return menuItems;
    }

    private final StringProperty title = new SimpleStringProperty(this, "title");

    public final StringProperty titleProperty() {
        return title;
    }

    public final String getTitle() {
        return title.get();
    }

    public final void setTitle(String title) {
        this.title.set(title);
    }

    private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");

    public final StringProperty subtitleProperty() {
        return subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle.set(subtitle);
    }

    private final ObjectProperty<Node> extras = new SimpleObjectProperty<>(this, "extras");

    public final ObjectProperty<Node> extrasProperty() {
        return extras;
    }

    public final void setExtras(Node extras) {
        this.extras.set(extras);
    }

    private final ObjectProperty<Node> footer = new SimpleObjectProperty<>(this, "footer");

    public final void setFooter(Node footer) {
        this.footer.set(footer);
    }

    private final StringProperty placeholder = new SimpleStringProperty(this, "placeholder");

    public final String getPlaceholder() {
        return placeholder.get();
    }

    public final void setPlaceholder(String placeholder) {
        this.placeholder.set(placeholder);
    }

    /**
     * Starts expanded.
     */
    private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded", true);

    public final BooleanProperty expandedProperty() {
        return expanded;
    }

    public final boolean isExpanded() {
        return expanded.get();
    }

    public final void setExpanded(boolean expanded) {
        this.expanded.set(expanded);
    }

    private final BooleanProperty showMenuButton = new SimpleBooleanProperty(this, "showMenuButton");

    public final void setShowMenuButton(boolean show) {
        showMenuButton.set(show);
    }

    private final BooleanProperty noBorder = new SimpleBooleanProperty(this, "noBorder");

    public final void setNoBorder(boolean noBorder) {
        this.noBorder.set(noBorder);
    }
}
