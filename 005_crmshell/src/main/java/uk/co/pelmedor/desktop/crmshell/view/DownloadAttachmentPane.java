/*
 * Builds, for each download attachment shown by the inherited attachment pane, a white download
 * button that hands that attachment to a replaceable handler held in a JavaFX property. The button
 * is shown and laid out only while a handler is set.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;

import uk.co.pelmedor.desktop.crmshell.DownloadButton;
import uk.co.pelmedor.desktop.crmshell.SmallIconButton;
import uk.co.pelmedor.desktop.crmshell.model.DownloadAttachment;

public class DownloadAttachmentPane extends AttachmentPane<DownloadAttachment> {

	/**
	 * Starts with a handler that only prints a notice, so buttons are visible from the outset;
	 * setting null hides every button this pane has created.
	 */
	private final ObjectProperty<Consumer<DownloadAttachment>> onDownloadAttachment
		= new SimpleObjectProperty<>(this, "onDownloadAttachment",
		attachment -> System.out.println("missing onDownloadAttachment handler"));

	public DownloadAttachmentPane() {
		getStyleClass().add("download-attachment-pane");
	}

	@Override
	protected Button createActionButton(DownloadAttachment attachment) {
		DownloadButton downloadButton = new DownloadButton(SmallIconButton.Type.WHITE);
		// Managed follows visible, so a hidden button also gives up its layout space.
		downloadButton.managedProperty().bind(downloadButton.visibleProperty());
		downloadButton.visibleProperty().bind(onDownloadAttachmentProperty().isNotNull());
		// The handler is read at click time, so a handler set later also applies to buttons that
		// already exist.
		downloadButton.setOnMouseClicked((MouseEvent evt) -> getOnDownloadAttachment().accept(attachment));
		return downloadButton;
	}

	public Consumer<DownloadAttachment> getOnDownloadAttachment() {
		return onDownloadAttachment.get();
	}

	public ObjectProperty<Consumer<DownloadAttachment>> onDownloadAttachmentProperty() {
		return onDownloadAttachment;
	}

	public void setOnDownloadAttachment(Consumer<DownloadAttachment> onDownloadAttachment) {
		this.onDownloadAttachment.set(onDownloadAttachment);
	}
}
