/*
 * Renders a TagsView as a search field above a scrollable flow of removable tag labels. The search
 * field takes the control's converter, suggestion provider and new-item producer. Committing it,
 * by Enter or the plus button, parses the typed text into items that are appended to the control's
 * item list. Any invalidation of the items property rebuilds every tag node, and both adding and
 * removing tags then run the control's onAction callback.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.gemsfx.SearchField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.TagsView;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class TagsViewSkin<T> extends SkinBase<TagsView<T>> {

    /**
     * Holds one wrapper node per item, in list order; build() replaces all its children at once.
     */
    private final FlowPane container;
    private final SearchField<T> textField;

    public TagsViewSkin(TagsView<T> control) {
        super(control);

        var vBox = new VBox();
        vBox.setFillWidth(true);
        vBox.getStyleClass().add("container");
        getChildren().add(vBox);

        // The search field comes from the control, and the three bindings keep it following later
        // changes to the control's converter, suggestion provider and new-item producer.
        textField = control.getSearchField();
        textField.setPlaceholder(new Label("No matching items found, press Enter to add."));
        textField.setAutoCommitOnFocusLost(false);
        textField.setShowSearchIcon(false);
        textField.converterProperty().bind(control.converterProperty());
        textField.suggestionProviderProperty().bind(control.suggestionProviderProperty());
        textField.newItemProducerProperty().bind(control.newItemProducerProperty());
        // The committed value is ignored and the raw text is read instead, so typed text that
        // matches no suggestion can still become tags.
        textField.setOnCommit(evt -> addTagHandler());
        textField.setPromptText("Add tag ...");

        vBox.getChildren().add(textField);

        Button addButton = new Button();
        addButton.setGraphic(createIconGraphic(CrmIcon.PLUS));
        addButton.disableProperty().bind(textField.textProperty().isEmpty());
        // The button is enabled only when the text is non-blank and a suggestion is selected. For
        // example, text "ab" with nothing selected leaves it disabled.
        addButton.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            var notBlank = StringUtils.isNotBlank(textField.getText());
            var notEmpty = textField.getSelectedItem() != null;
            return !notBlank || !notEmpty;

        }, textField.textProperty(), textField.selectedItemProperty()));
        // Goes through the same commit handler as Enter, which reads the field's text rather than
        // the selected item.
        addButton.setOnAction(evt -> {
            T selectedItem = textField.getSelectedItem();
            if (selectedItem != null) {
                textField.getOnCommit().accept(selectedItem);
            }
        });

        var rightWrapper = new StackPane(addButton);
        rightWrapper.getStyleClass().add("right-wrapper");

        textField.setRight(rightWrapper);

        container = new FlowPane();
        container.getStyleClass().add("tags-container");

        var scrollPane = new ScrollPane(container);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        vBox.getChildren().add(scrollPane);

        // Rebuilds on any invalidation of the items property; the explicit build() after it
        // renders the items already present at construction.
        control.itemsProperty().addListener((InvalidationListener) obs -> build());

        build();
    }

    private Node createIconGraphic(Ikon icon) {
        var fontIcon = new FontIcon(icon);
        var iconWrapper = new StackPane(fontIcon);
        iconWrapper.getStyleClass().add("icon-wrapper");
        iconWrapper.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);

        return iconWrapper;
    }

    /**
     * Blank text is ignored, but onAction still runs when addTag adds nothing. For example, text
     * "," passes the blank check yet yields no items.
     */
    private void addTagHandler() {
        final String tagText = textField.getText();
        if (StringUtils.isBlank(tagText)) {
            return;
        }

        addTag(tagText);
        actionHandler();
    }

    private void actionHandler() {
        Runnable onAction = getSkinnable().getOnAction();
        if (onAction != null) {
            onAction.run();
        }
    }

    /**
     * Splits on commas, trims, drops blank pieces and converts each piece through the control's
     * converter. For example, " red, ,blue " becomes fromString("red") and fromString("blue").
     * Unlike convertToString, this requires a non-null converter.
     */
    private void addTag(String tagLabel) {
        if (StringUtils.isBlank(tagLabel)) {
            return;
        }

        TagsView<T> tagsView = getSkinnable();

        final List<T> newTags = Arrays.stream(tagLabel.split(","))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .map(tagsView.getConverter()::fromString)
                .toList();

        // The field is cleared only when at least one item was produced, so input made only of
        // commas and spaces stays in the field.
        if (!newTags.isEmpty()) {
            tagsView.getItems().addAll(newTags);
            textField.clear();
        }
    }

    /**
     * Nodes are built into a separate list and swapped in with one setAll, so the flow pane sees a
     * single change per rebuild.
     */
    private void build() {
        List<Node> tagNodes = new ArrayList<>();
        for (T item : getSkinnable().getItems()) {
            var tagWrapper = new StackPane();
            tagWrapper.getStyleClass().add("tag-wrapper");

            Node removeButton = createIconGraphic(CrmIcon.CLOSE);
            removeButton.getStyleClass().add("remove-button");

            // Tying managed to visible lets a stylesheet hide the close icon without its space
            // staying reserved.
            removeButton.managedProperty().bind(removeButton.visibleProperty());
            // List.remove drops the first element equal to this item, so with duplicate tags
            // either close icon removes the earlier one. The press is consumed for every mouse
            // button, so parent handlers never see it.
            removeButton.setOnMousePressed(evt -> {
                if (evt.isPrimaryButtonDown()) {
                    getSkinnable().getItems().remove(item);
                    actionHandler();
                }
                evt.consume();
            });
            StackPane.setAlignment(removeButton, Pos.CENTER_RIGHT);

            Label tag = new Label();
            tag.getStyleClass().add("tag");
            // Caps each label at the pane's inner width, so a long tag is shortened by the label
            // instead of widening the flow. For example, width 300 with insets 10 and 10 gives
            // 280.
            tag.maxWidthProperty()
                    .bind(Bindings.createDoubleBinding(() -> (container.getWidth() - container.getInsets().getLeft() - container.getInsets().getRight()),
                            container.widthProperty(), container.insetsProperty()));
            tag.setText(convertToString(item));

            tagWrapper.getChildren().addAll(tag, removeButton);
            tagNodes.add(tagWrapper);
        }

        container.getChildren().setAll(tagNodes);
    }

    /**
     * Falls back to the item's own toString when no converter is set.
     */
    private String convertToString(T item) {
        StringConverter<T> converter = getSkinnable().getConverter();
        if (converter != null) {
            return converter.toString(item);
        }
        return item.toString();
    }
}
