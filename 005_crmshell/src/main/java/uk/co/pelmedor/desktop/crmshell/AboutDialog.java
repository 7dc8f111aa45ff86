package uk.co.pelmedor.desktop.crmshell;

import java.io.IOException;
import java.time.Year;
import java.util.Properties;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class AboutDialog extends VBox {

    /**
     * The Close button runs this callback. The button's disable state is bound to this being null,
     * so a click cannot reach run() on a null value.
     */
    private final ObjectProperty<Runnable> onClose = new SimpleObjectProperty<>(this, "onClose");
    private final ObjectProperty<Runnable> onShowConfiguration = new SimpleObjectProperty<>(this, "onShowConfiguration");

    public AboutDialog() {

        getStyleClass().add("about-dialog");
        setFillWidth(true);

        Label titleLabel = new Label("Example CRM");
        titleLabel.getStyleClass().add("title-label");
        // Setting the minimum width to the preferred width stops the title from being truncated in
        // a narrow header. The horizontal grow lets the title take the spare space, which pushes
        // the version label to the right.
        titleLabel.setMinWidth(USE_PREF_SIZE);
        titleLabel.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(titleLabel, Priority.ALWAYS);

        Label versionLabel = new Label(getVersionText());
        versionLabel.getStyleClass().add("version-label");
        versionLabel.setTextAlignment(TextAlignment.RIGHT);
        versionLabel.setWrapText(true);
        // Using the preferred height as the minimum lets the two-line, wrapped version text keep
        // its full height.
        versionLabel.setMinHeight(USE_PREF_SIZE);

        HBox header = new HBox(titleLabel, versionLabel);
        header.setAlignment(Pos.CENTER_LEFT);
        header.getStyleClass().add("header");

        Label body = new Label("This software is protected by copyright law and international treaties. Unauthorised " +
                "reproduction or distribution of this software, or any portion of it, may result in severe civil and " +
                "criminal penalties, and will be prosecuted to the maximum extent possible under the law.");
        body.setWrapText(true);
        body.setMaxHeight(Double.MAX_VALUE);
        body.getStyleClass().add("body");
        body.setMinHeight(USE_PREF_SIZE);

        Button configurationButton = new Button("System Configuration");
        configurationButton.setAlignment(Pos.CENTER_RIGHT);
        configurationButton.disableProperty().bind(onShowConfigurationProperty().isNull());
        configurationButton.setOnAction(evt -> getOnShowConfiguration().run());

        // No image is set here. Any image supplied later is scaled to 135 pixels wide with its
        // aspect ratio kept.
        ImageView logoImageView = new ImageView();
        logoImageView.setFitWidth(135);
        logoImageView.setPreserveRatio(true);
        logoImageView.getStyleClass().add("logo");

        Button closeButton = new Button("Close");
        closeButton.disableProperty().bind(onCloseProperty().isNull());
        closeButton.setOnAction(evt -> getOnClose().run());
        closeButton.setDefaultButton(true);
        // Focus can be requested only once the button is in a scene, so this listener waits for
        // the scene to be set. It runs again on each later scene change.
        closeButton.sceneProperty().addListener(observable -> {
            if (closeButton.getScene() != null) {
                closeButton.requestFocus();
            }
        });

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        HBox footer = new HBox(logoImageView, spacer, configurationButton, closeButton);
        footer.setAlignment(Pos.CENTER_LEFT);
        footer.getStyleClass().add("footer");

        getChildren().setAll(header, body, footer);
    }

    private String getVersionText() {
        Properties buildProperties = new Properties();
        try {
            buildProperties.load(AboutDialog.class.getResourceAsStream("version.properties"));
            return "Version: " + buildProperties.getProperty("version")
                    + " \u2022 Build Time: " + buildProperties.get("build.date") + "\n"
                    + "Copyright \u00a9 " + Year.now().getValue() + " Example Ltd.";
        }
        catch (IOException e) {
            LoggingDomain.CONFIG.warn("unable to retrieve build information from version.properties file", e);
            return "";
        }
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

    public Runnable getOnShowConfiguration() {
        return onShowConfiguration.get();
    }

    public ObjectProperty<Runnable> onShowConfigurationProperty() {
        return onShowConfiguration;
    }

    public void setOnShowConfiguration(Runnable onShowConfiguration) {
        this.onShowConfiguration.set(onShowConfiguration);
    }
}
