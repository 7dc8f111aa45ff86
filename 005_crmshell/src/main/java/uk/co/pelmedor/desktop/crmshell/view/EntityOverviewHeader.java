/*
 * Holds the data for an entity's overview header as JavaFX properties: background image, name, id,
 * extra text and an edit action. All drawing is left to EntityOverviewHeaderSkin, which it creates
 * as its default skin. The skin binds its nodes to these properties, so setting a property updates
 * the header, while nothing in this class reacts to the values itself.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;

/**
 * Displays the top level view for the entity, when viewed in the overview page.
 */
public class EntityOverviewHeader extends Control {

	public EntityOverviewHeader() {
		// Excluded from focus traversal, so keyboard focus skips the header.
		setFocusTraversable(false);
		getStyleClass().add("entity-overview-header");
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new EntityOverviewHeaderSkin(this);
	}

	/**
	 * Background image for the header
	 */
	private final ObjectProperty<Image> backgroundImage = new SimpleObjectProperty<>(this, "backgroundImage");

	/**
	 * The skin shows this image at a fitted height of 150 with its aspect ratio kept; null shows
	 * no image.
	 */
	public Image getBackgroundImage() {
		return backgroundImage.get();
	}

	public ObjectProperty<Image> backgroundImageProperty() {
		return backgroundImage;
	}

	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage.set(backgroundImage);
	}

	/**
	 * Entity name.
	 */
	private final StringProperty entityName = new SimpleStringProperty(this, "entityName");

	public String getEntityName() {
		return entityName.get();
	}

	public StringProperty entityNameProperty() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName.set(entityName);
	}

	/**
	 * Entity id.
	 */
	private final StringProperty entityId = new SimpleStringProperty(this, "entityId");

	public String getEntityId() {
		return entityId.get();
	}

	public StringProperty entityIdProperty() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId.set(entityId);
	}

	/**
	 * On edit
	 */
	private final ObjectProperty<Runnable> onEdit = new SimpleObjectProperty<>(this, "onEdit");

	/**
	 * The skin binds the decorator pane's onEdit to this property, so the current Runnable is
	 * passed through as it is.
	 */
	public final ObjectProperty<Runnable> onEditProperty() {
		return onEdit;
	}

	public final Runnable getOnEdit() {
		return onEdit.get();
	}

	public final void setOnEdit(Runnable onEdit) {
		this.onEdit.set(onEdit);
	}

	/**
	 * Any extra information
	 */
	private final StringProperty extraInformation = new SimpleStringProperty(this, "extraInformation");

	/**
	 * A null or empty value hides the extra-information label in the skin and removes it from
	 * layout.
	 */
	public String getExtraInformation() {
		return extraInformation.get();
	}

	public StringProperty extraInformationProperty() {
		return extraInformation;
	}

	public void setExtraInformation(String extraInformation) {
		this.extraInformation.set(extraInformation);
	}
}
