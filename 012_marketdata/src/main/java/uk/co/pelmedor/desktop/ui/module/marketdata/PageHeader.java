/*
 * Builds a horizontal page header from a back button, a title, a growing spacer, a right-aligned
 * box that mirrors the nodes list, and an update notification. Each part is shown and laid out
 * only while its property has a value: onBack non-null, title non-null, nodes non-empty, updatable
 * true. Because of @DefaultProperty("nodes"), children written inside the element in FXML go into
 * nodes and so into the right-hand box. Styling comes from the page-header style class and
 * page-header.css as the user agent stylesheet.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import java.util.Objects;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.UpdateNotificationView;

@DefaultProperty("nodes")
public class PageHeader extends HBox {

    private static final String DEFAULT_STYLE_CLASS = "page-header";

    public PageHeader() {
        super(10.0);

        getStyleClass().add(DEFAULT_STYLE_CLASS);
        setAlignment(Pos.CENTER_LEFT);
        // This margin is a layout constraint stored on the node. It adds 15 pixels below the
        // header only when the parent is a VBox.
        VBox.setMargin(this, new Insets(0.0, 0.0, 15.0, 0.0));

        FontIcon backIcon = new FontIcon();
        backIcon.setIconSize(35);

        Button backButton = new Button();
        backButton.getStyleClass().add("back-button");
        backButton.setGraphic(backIcon);
        // Each part binds managed to visible, so hidden parts leave no gap in the row.
        backButton.managedProperty().bind(backButton.visibleProperty());
        backButton.visibleProperty().bind(onBackProperty().isNotNull());
        // The button is visible only while onBack is set, so a click always reaches a runnable.
        backButton.setOnAction(event -> getOnBack().run());

        Label titleLabel = new Label();
        titleLabel.getStyleClass().add("title-label");
        titleLabel.textProperty().bind(titleProperty());
        titleLabel.managedProperty().bind(titleLabel.visibleProperty());
        titleLabel.visibleProperty().bind(titleProperty().isNotNull());

        HBox extendedBox = new HBox(10.0);
        extendedBox.getStyleClass().add("extended-box");
        extendedBox.setAlignment(Pos.CENTER_RIGHT);
        extendedBox.managedProperty().bind(extendedBox.visibleProperty());
        // The box shows only while the nodes list has at least one entry.
        extendedBox.visibleProperty().bind(Bindings.isNotEmpty(nodesProperty()));
        // Copies the nodes list into the box's children and keeps them in step with later
        // additions, removals and list replacement through setNodes.
        Bindings.bindContent(extendedBox.getChildren(), nodesProperty());

        UpdateNotificationView updateNode = new UpdateNotificationView();
        updateNode.managedProperty().bind(updateNode.visibleProperty());
        updateNode.visibleProperty().bind(updatableProperty());

        FontIcon refreshIcon = new FontIcon();
        refreshIcon.setIconSize(15);

        // The spacer takes all spare width, which pushes the extended box and update node to the
        // right edge.
        Region region = new Region();
        region.setPrefHeight(10.0);
        HBox.setHgrow(region, Priority.ALWAYS);

        // The order here is the left-to-right order on screen.
        getChildren().addAll(
                backButton,
                titleLabel,
                region,
                extendedBox,
                updateNode
        );
    }

    @Override
    public String getUserAgentStylesheet() {
        // requireNonNull fails at once with a NullPointerException if page-header.css is not on
        // the classpath next to this class.
        return Objects.requireNonNull(PageHeader.class.getResource("page-header.css")).toExternalForm();
    }

    // --- onBack (Runnable)
    private final ObjectProperty<Runnable> onBack = new SimpleObjectProperty<>(this, "onBack");

    public Runnable getOnBack() {
        return onBack.get();
    }

    public ObjectProperty<Runnable> onBackProperty() {
        return onBack;
    }

    public void setOnBack(Runnable onBack) {
        this.onBack.set(onBack);
    }

    // --- title (String)
    private final SimpleStringProperty title = new SimpleStringProperty(this, "title");

    public String getTitle() {
        return title.get();
    }

    public SimpleStringProperty titleProperty() {
        return title;
    }

    public void setTitle(String title) {
        this.title.set(title);
    }

    // --- nodes (ObservableList<Node>)
    private final ListProperty<Node> nodes = new SimpleListProperty<>(this, "nodes", FXCollections.observableArrayList());

    public ObservableList<Node> getNodes() {
        return nodes.get();
    }

    public ListProperty<Node> nodesProperty() {
        return nodes;
    }

    /**
     * The content binding follows the property rather than a single list, so the box keeps
     * mirroring after the list is replaced.
     */
    public void setNodes(ObservableList<Node> nodes) {
        this.nodes.set(nodes);
    }

    // --- updatable (Boolean)
    private final BooleanProperty updatable = new SimpleBooleanProperty(this, "updatable", false);

    public boolean isUpdatable() {
        return updatable.get();
    }

    public BooleanProperty updatableProperty() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable.set(updatable);
    }

}
