/*
 * A control that shows a title, an optional FontIcon and one content node, and leaves the layout
 * to InfoBoxSkin. Content is the default property, so children nested in FXML become the content.
 * When the content becomes a TextFlow, the constructor's listener gives it a line spacing of 5.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.text.TextFlow;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.skins.InfoBoxSkin;

@DefaultProperty("content")
public class InfoBox extends Control {

    public InfoBox() {
        getStyleClass().add("info-box");
        // Runs only on content changes, so any TextFlow set later gets the spacing. Other node
        // types are left alone, and a TextFlow that is replaced keeps the spacing it was given.
        contentProperty().addListener(observable -> {
            var content = getContent();
            if (content instanceof TextFlow) {
                ((TextFlow) content).setLineSpacing(5);
            }
        });
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // Used only when no skin has been set by CSS or setSkin.
        return new InfoBoxSkin(this);
    }

    private final StringProperty title = new SimpleStringProperty(this, "title");

    public String getTitle() {
        return title.get();
    }

    public StringProperty titleProperty() {
        return title;
    }

    public void setTitle(String title) {
        this.title.set(title);
    }

    private final ObjectProperty<FontIcon> icon = new SimpleObjectProperty<>(this, "fontIcon");

    public FontIcon getIcon() {
        return icon.get();
    }

    public ObjectProperty<FontIcon> iconProperty() {
        return icon;
    }

    public void setIcon(FontIcon icon) {
        this.icon.set(icon);
    }

    private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content");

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
