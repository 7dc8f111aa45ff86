/*
 * A column header made of a title label above a subtitle label, each bound to a string property.
 * The subtitle takes up space only while it has text.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CrmColumnHeader extends VBox {

    public CrmColumnHeader() {
        getStyleClass().add(DEFAULT_STYLE_CLASS);

        Label titleLabel = new Label();
        titleLabel.textProperty().bind(titleProperty());
        titleLabel.getStyleClass().add("title-label");

        Label subtitleLabel = new Label();
        subtitleLabel.textProperty().bind(subtitleProperty());
        subtitleLabel.getStyleClass().add("subtitle-label");
        // isNotEmpty treats null as empty. Binding managed as well as visible lets the VBox close
        // the gap instead of leaving a blank line.
        subtitleLabel.visibleProperty().bind(subtitleProperty().isNotEmpty());
        subtitleLabel.managedProperty().bind(subtitleProperty().isNotEmpty());

        getChildren().setAll(titleLabel, subtitleLabel);
    }

    public CrmColumnHeader(String title) {
        // Chaining to the no-argument constructor creates the labels and bindings first, so a
        // title set here appears at once.
        this();
        setTitle(title);
    }

    public CrmColumnHeader(String title, String subtitle) {
        this();
        setTitle(title);
        setSubtitle(subtitle);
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

    private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");

    public String getSubtitle() {
        return subtitle.get();
    }

    public StringProperty subtitleProperty() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle.set(subtitle);
    }

    /**
     * As a static constant it is already set when the constructor uses it, even though it is
     * declared last.
     */
    private static final String DEFAULT_STYLE_CLASS = "crm-column-header";
}
