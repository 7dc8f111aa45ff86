/*
 * A titled, two-column grid of tariff features in which each slot is either an empty "Add feature"
 * field or a filled card with an icon, the feature title and a delete button. Adding and removing
 * are handed to two callback fields. Clicking an empty field runs onAddFeatures, and a card's
 * delete button passes its feature to onRemoveFeature. Both callbacks are read only at click time,
 * so they may be set at any point before the user clicks.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.product.management.model.TariffFeature;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.ItemFieldBase;
import uk.co.pelmedor.desktop.crmshell.SmallIconButton;
import uk.co.pelmedor.desktop.crmshell.TitledItemFieldContainer;
import uk.co.pelmedor.desktop.crmshell.util.TariffFeatureUtil;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class TariffFeaturesContainer extends TitledItemFieldContainer<TariffFeature> {

    public TariffFeaturesContainer() {

        setTitle("Tariff Features");
        setColumns(2);
        // The descriptor is ignored; every slot gets a new TariffFeatureItemField of its own.
        setItemFieldFactory(descriptor -> new TariffFeatureItemField());
        setIcon(new FontIcon(CrmIcon.TARIFF_FEATURES));
        // Starts in the success state, so the container shows its fields straight away and not a
        // loading indicator.
        setStatus(LoadingPane.LoadingStatus.SUCCESS);
    }

    /***************************************************************************
     *
     * Derived Properties
     *
     **************************************************************************/

    public Runnable getOnAddFeatures() {
        return onAddFeatures;
    }

    public void setOnAddFeatures(Runnable onAddFeatures) {
        this.onAddFeatures = onAddFeatures;
    }

    private Runnable onAddFeatures;

    public Consumer<TariffFeature> getOnRemoveFeature() {
        return onRemoveFeature;
    }

    public void setOnRemoveFeature(Consumer<TariffFeature> onRemoveFeature) {
        this.onRemoveFeature = onRemoveFeature;
    }

    private Consumer<TariffFeature> onRemoveFeature;

    /***************************************************************************
     *
     * Feature Item Field
     *
     **************************************************************************/

    public class TariffFeatureItemField extends ItemFieldBase<TariffFeature> {

        public TariffFeatureItemField() {

            super("Add feature", false);

            // Only an empty field starts an add; clicks on a filled card do nothing here, and
            // removal goes through its delete button.
            setOnMouseClicked(evt -> {
                if(!isFilled()) {
                    getOnAddFeatures().run();
                }
            });
        }

        @Override
        protected String getName() {
            // Relies on an item being present, so it is meant to be called only for a filled
            // field, as createFilledContent does.
            return getItem().getTitle();
        }

        protected String getDescription() {
            return "";
        }

        @Override
        protected Ikon getIcon() {
            return TariffFeatureUtil.getIkon(getItem());
        }

        @Override
        protected Node createFilledContent(TariffFeature item) {

            FontIcon icon = new FontIcon(getIcon());
            var iconWrapper = new StackPane(icon);
            iconWrapper.getStyleClass().add("icon-wrapper");

            Label name = new Label();
            name.setText(getName());
            name.getStyleClass().add("name");
            name.setMaxWidth(Double.MAX_VALUE);
            // Long titles wrap, and the "use preferred size" minimum height keeps the wrapped
            // lines from being clipped.
            name.setWrapText(true);
            name.setMinHeight(Double.NEGATIVE_INFINITY);

            DeleteButton removeButton = new DeleteButton(SmallIconButton.Type.WHITE);
            // Reads getItem() when the button is pressed, so the feature held at that moment is
            // the one passed to the callback.
            removeButton.setOnAction(e -> getOnRemoveFeature().accept(getItem()));

            var textBox = new VBox(name);
            textBox.setAlignment(Pos.CENTER);
            textBox.getStyleClass().add("text-box");

            var content = new HBox();
            content.setAlignment(Pos.CENTER_LEFT);
            content.getChildren().add(iconWrapper);
            content.getChildren().add(textBox);
            content.getChildren().add(removeButton);
            content.getStyleClass().add("entity-item");
            content.getStyleClass().add("entity-item-filled");
            content.setMaxHeight(Double.MAX_VALUE);
            HBox.setHgrow(icon, Priority.NEVER);
            // The text box takes all leftover width, which keeps the delete button against the
            // right edge of the card.
            HBox.setHgrow(textBox, Priority.ALWAYS);
            HBox.setHgrow(removeButton, Priority.NEVER);

            setFillWidth(true);

            return content;
        }
    }
}
