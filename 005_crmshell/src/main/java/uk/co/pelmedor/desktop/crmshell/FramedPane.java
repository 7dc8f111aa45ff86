/*
 * A StackPane that wraps one content node in an optional frame made of a title box (title label
 * plus close icon) and a border region. All of the frame is visible only while showFrame is true.
 * Whenever content changes, updateView rebuilds the child list, which keeps the title box and
 * border stacked above the content. The close icon appears only when the frame is shown and an
 * onClose callback is set, and clicking it runs that callback.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Children nested in FXML are assigned to content.
 */
@DefaultProperty("content")
public class FramedPane extends StackPane {

    /**
     * Drawn on top of everything but mouse transparent (see the constructor), so clicks pass
     * through to the content below.
     */
    private final Region border = new Region();

    private final HBox titleBox = new HBox();

    private final ObjectProperty<Runnable> onClose =
        new SimpleObjectProperty<>(this, "onClose");

    private final StringProperty frameTitle =
        new SimpleStringProperty(this, "frameTitle", "Untitled");

    /**
     * Defaults to false, so the frame stays hidden until it is switched on.
     */
    private final BooleanProperty showFrame =
        new SimpleBooleanProperty(this, "showFrame");

    private final ObjectProperty<Node> content =
        new SimpleObjectProperty<>(this, "content");

    public FramedPane(Node content) {
        getStyleClass().add("framed-pane");

        var titleLabel = new Label();
        titleLabel.textProperty().bind(frameTitle);
        titleLabel.getStyleClass().add("frame-title-label");
        titleLabel.visibleProperty().bind(showFrame);

        border.getStyleClass().add("border");
        border.setMouseTransparent(true);
        border.visibleProperty().bind(showFrame);

        var closeIcon = new FontIcon(CrmIcon.CLOSE);
        closeIcon.getStyleClass().add("close-icon");
        // The wrapper is visible only while onClose is non-null, and a hidden node gets no clicks,
        // so this does not run with a null callback.
        closeIcon.setOnMouseClicked(evt -> getOnClose().run());

        var iconWrapper = new StackPane(closeIcon);
        iconWrapper.visibleProperty().bind(showFrameProperty().and(onCloseProperty().isNotNull()));
        // Unmanaged while hidden, so the title box leaves no gap where the icon would be.
        iconWrapper.managedProperty().bind(iconWrapper.visibleProperty());
        iconWrapper.getStyleClass().add("icon-wrapper");
        StackPane.setAlignment(closeIcon, Pos.CENTER);

        titleBox.getChildren().setAll(
            titleLabel,
            iconWrapper
        );

        titleBox.getStyleClass().add("title-box");
        titleBox.setAlignment(Pos.BASELINE_CENTER);
        titleBox.visibleProperty().bind(showFrameProperty());
        titleBox.managedProperty().bind(showFrameProperty());
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the StackPane keeps the title box at its
        // preferred size instead of stretching it, and pins it top-centre.
        titleBox.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        StackPane.setAlignment(titleBox, Pos.TOP_CENTER);

        // Set before the listener is added, so the explicit updateView call below is what shows
        // the first content.
        setContent(content);

        contentProperty().addListener(observable -> updateView());

        updateView();
    }

    public FramedPane() {
        this(null);
    }

    public Runnable getOnClose() {
        return onClose.get();
    }

    public ObjectProperty<Runnable> onCloseProperty() {
        return onClose;
    }

    public void setOnClose(Runnable onClose) {
        this.onClose.set(onClose);
    }

    private void updateView() {
        // Child order is content, then title box, then border; later children paint on top. With
        // null content only the frame nodes remain.
        getChildren().clear();
        if (getContent() != null) {
            getChildren().add(getContent());
        }
        getChildren().addAll(titleBox, border);
    }

    public String getFrameTitle() {
        return frameTitle.get();
    }

    public StringProperty frameTitleProperty() {
        return frameTitle;
    }

    public void setFrameTitle(String frameTitle) {
        this.frameTitle.set(frameTitle);
    }

    public boolean getShowFrame() {
        return showFrame.get();
    }

    public BooleanProperty showFrameProperty() {
        return showFrame;
    }

    public void setShowFrame(boolean showFrame) {
        this.showFrame.set(showFrame);
    }

    public Node getContent() {
        return content.get();
    }

    public ObjectProperty<Node> contentProperty() {
        return content;
    }

    public void setContent(Node content) {
        this.content.set(content);
    }
}
