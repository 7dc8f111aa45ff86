/*
 * Lays out the header as a StackPane with two layers. The back layer holds the control's image
 * anchored bottom right, and over it nested section, content and row boxes hold the entity name, a
 * "#"-prefixed id and optional extra text. All text and the image are one-way bindings from the
 * control's properties, so the skin keeps no data of its own. The name label is wrapped in an
 * ActionsDecoratorPane that receives the control's edit action.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.SkinBase;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.ActionsDecoratorPane;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;

public class EntityOverviewHeaderSkin extends SkinBase<EntityOverviewHeader> {

	public EntityOverviewHeaderSkin(EntityOverviewHeader view) {
		super(view);

		ImageView imageView = new ImageView();
		imageView.getStyleClass().add("profile-bg");
		imageView.imageProperty().bind(view.backgroundImageProperty());
		imageView.setPreserveRatio(true);
		// Fixes the image height at 150 and scales the width to match, keeping it anchored to the
		// bottom-right corner.
		imageView.setFitHeight(150);
		StackPane.setAlignment(imageView, Pos.BOTTOM_RIGHT);

		StackPane backgroundStackPane = new StackPane(imageView);
		backgroundStackPane.getStyleClass().add("profile-bg-wrapper");

		VBox row = new VBox();
		row.getStyleClass().add("row");
		row.setFillWidth(true);

		VBox content = new VBox(row);
		content.getStyleClass().add("content");
		content.setFillWidth(true);

		VBox section = new VBox(content);
		section.getStyleClass().add("section");
		section.setFillWidth(true);

		// The content starts here.
		CrmLabel entityNameLabel = new CrmLabel();
		entityNameLabel.textProperty().bind(view.entityNameProperty());
		// Long names wrap and the label is capped at 80 high; text beyond that is cut with an
		// ellipsis in the middle.
		entityNameLabel.setMaxWidth(Double.MAX_VALUE);
		entityNameLabel.setMinHeight(Double.NEGATIVE_INFINITY);
		entityNameLabel.setMaxHeight(80);
		entityNameLabel.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);
		entityNameLabel.setWrapText(true);
		entityNameLabel.getStyleClass().add("entity-name-label");

		Label hashTagLabel = new Label("#");
		hashTagLabel.getStyleClass().add("green-label");

		CrmLabel entityIdLabel = new CrmLabel();
		entityIdLabel.setMaxWidth(Double.MAX_VALUE);
		entityIdLabel.getStyleClass().add("green-label");
		entityIdLabel.textProperty().bind(view.entityIdProperty());

		HBox hBox = new HBox(hashTagLabel, entityIdLabel);
		hBox.getStyleClass().add("id-box");

		CrmLabel extraInformationLabel = new CrmLabel();
		extraInformationLabel.setMaxWidth(Double.MAX_VALUE);
		extraInformationLabel.getStyleClass().add("extra-information-label");
		extraInformationLabel.textProperty().bind(view.extraInformationProperty());
		extraInformationLabel.visibleProperty().bind(view.extraInformationProperty().isNotEmpty());
		extraInformationLabel.managedProperty().bind(view.extraInformationProperty().isNotEmpty());

		// The decorator pane wraps the name label and places its button top right; its onEdit
		// follows the control's onEdit.
		ActionsDecoratorPane decoratorPane = new ActionsDecoratorPane(entityNameLabel);
		decoratorPane.onEditProperty().bind(view.onEditProperty());
		decoratorPane.setButtonPosition(Pos.TOP_RIGHT);

		row.getChildren().setAll(decoratorPane, hBox, extraInformationLabel);

		// The background is added first, so it stays behind the section in the stack.
		StackPane stackPane = new StackPane(backgroundStackPane, section);
		stackPane.getStyleClass().add("profile-section");

		getChildren().setAll(stackPane);
	}
}
