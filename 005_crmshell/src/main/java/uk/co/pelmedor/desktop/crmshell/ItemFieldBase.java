/*
 * Standard tile content for an ItemField: an empty tile shows a plus icon with the prompt text,
 * and a filled tile shows an icon, the item's name and an optional failure label. Subclasses
 * customise the filled look by overriding getIcon, getName and isFailure, which are read each time
 * the content is rebuilt.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public abstract class ItemFieldBase<T> extends ItemField<T> {

    private final String promptText;
    private final boolean showFailureIndicator;

    public ItemFieldBase(String promptText, boolean showFailureIndicator) {
        this.promptText = promptText;
        this.showFailureIndicator = showFailureIndicator;
        // ItemField's constructor already ran build while promptText and showFailureIndicator were
        // unset, so content is rebuilt now that they hold their values.
        build();
    }

    @Override
    protected Node createEmptyContent() {

        FontIcon icon = new FontIcon(CrmIcon.PLUS_CIRCLE);
        icon.getStyleClass().add("add-icon");

        Label label = new Label(promptText);
        label.setWrapText(true);
        label.setMinHeight(Label.USE_PREF_SIZE);

        HBox content = new HBox();
        content.getChildren().addAll(icon, label);
        content.getStyleClass().add("entity-item");
        content.getStyleClass().add("entity-item-empty");

        return content;

    }

    @Override
    protected Node createFilledContent(T item) {
        FontIcon icon = new FontIcon(getIcon());
        StackPane iconWrapper = new StackPane(icon);
        iconWrapper.getStyleClass().add("icon-wrapper");

        Label name = new Label();
        name.setText(getName());
        name.getStyleClass().add("name");
        name.setMaxWidth(Double.MAX_VALUE);
        name.setWrapText(true);
        name.setMinHeight(Label.USE_PREF_SIZE);

        Label failure = new Label();
        failure.setText("Faulty");

        HBox failBox = new HBox(failure);
        failBox.getStyleClass().add("failure");
        // Shown and laid out only when the item reports a failure and the indicator was enabled at
        // construction; managed false stops the hidden label from taking space.
        failBox.setVisible(isFailure() && showFailureIndicator);
        failBox.setManaged(isFailure() && showFailureIndicator);

        HBox content = new HBox();
        content.getChildren().add(iconWrapper);
        content.getChildren().add(name);
        content.getChildren().add(failBox);
        content.getStyleClass().add("entity-item");
        content.getStyleClass().add("entity-item-filled");
        content.setMaxHeight(Double.MAX_VALUE);

        HBox.setHgrow(icon, Priority.NEVER);
        HBox.setHgrow(name, Priority.ALWAYS);
        HBox.setHgrow(failure, Priority.NEVER);

        setFillWidth(true);

        return content;
    }

    protected String getName() {
        // Needs a non-null item, which holds because it is only called for filled content.
        return getItem().toString();
    }

    protected Ikon getIcon() {
        return CrmIcon.ELECTRICITY;
    }

    protected boolean isFailure() {
        return false;
    }

}
