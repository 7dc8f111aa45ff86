/*
 * Lays out a list of attachments as a five-column grid. Each attachment gets one row holding its
 * icon, name, status icon, size and an action button supplied by the subclass, with a divider row
 * between entries. Any change to the list, or replacing the list, clears the grid and rebuilds
 * every row. Each status icon tracks its attachment's status through a listener and a binding.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.desktop.crmshell.model.Attachment;
import uk.co.pelmedor.desktop.crmshell.model.AttachmentStatus;
import uk.co.pelmedor.desktop.crmshell.util.FilesUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public abstract class AttachmentPane<T extends Attachment> extends GridPane {

	public AttachmentPane() {
		getStyleClass().add("attachment-pane");

		attachments.addListener((Observable it) -> updateAttachments());
		// The list starts empty here, so building in the constructor adds no rows and never calls
		// the subclass's createActionButton before the subclass is constructed.
		updateAttachments();

		ColumnConstraints col0 = new ColumnConstraints();
		ColumnConstraints col1 = new ColumnConstraints();
		ColumnConstraints col2 = new ColumnConstraints();
		ColumnConstraints col3 = new ColumnConstraints();
		ColumnConstraints col4 = new ColumnConstraints();

		// Only the name column grows to take spare width. The status column is centred and the
		// size column is right-aligned.
		col1.setHgrow(Priority.ALWAYS);

		col2.setHalignment(HPos.CENTER);
		col3.setHalignment(HPos.RIGHT);

		getColumnConstraints().setAll(col0, col1, col2, col3, col4);
	}

	private void updateAttachments() {
		getChildren().clear();

		ObservableList<T> attachmentObservableList = getAttachments();
		int numberOfAttachments = attachmentObservableList.size();

		for(int i = 0; i < numberOfAttachments; i++) {
			T attachment = attachmentObservableList.get(i);

			FontIcon icon = new FontIcon(attachment.getIkon());
			icon.getStyleClass().add("attachment-icon");

			Label nameLabel = new Label(attachment.getName());
			nameLabel.getStyleClass().add("attachment-name-label");

			long size = attachment.getSize();

			Label sizeLabel = new Label();
			sizeLabel.getStyleClass().add("attachment-size-label");
			// Negative infinity means use the preferred size, so the size text is not truncated
			// when space is short.
			sizeLabel.setMinWidth(Double.NEGATIVE_INFINITY);

			// A size of -1 shows as dashes instead of a byte count.
			if(size == -1) {
				sizeLabel.setText("---");
			} else {
				sizeLabel.setText(FilesUtil.humanReadableByteCountBin(size));
			}

			FontIcon statusIcon = new FontIcon();
			statusIcon.getStyleClass().add("status-icon");

			attachment.statusProperty().addListener((Observable it) -> updateStyleClassOfStatusIcon(attachment, statusIcon));
			updateStyleClassOfStatusIcon(attachment, statusIcon);

			// Uploading and downloading both show the loader icon. Statuses not listed get no
			// icon.
			statusIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> {
				return switch(attachment.getStatus()) {
					case UPLOADING, DOWNLOADING -> CrmIcon.LOADER;
					case COMPLETED -> CrmIcon.CHECK;
					case ERROR -> CrmIcon.DELETE;
					default -> null;
				};
			}, attachment.statusProperty()));

			// Attachments sit on even rows and dividers on the odd rows between them. With three
			// attachments, rows 0, 2 and 4 hold entries, rows 1 and 3 hold dividers, and nothing
			// follows the last entry.
			add(icon, 0, i * 2);
			add(nameLabel, 1, i * 2);
			add(statusIcon, 2, i * 2);
			add(sizeLabel, 3, i * 2);
			add(createActionButton(attachment), 4, i * 2);

			if(i < (numberOfAttachments - 1)) {
				Region divider = new Region();
				divider.getStyleClass().add("divider-line");
				setColumnSpan(divider, 5);
				add(divider, 0, (i * 2) + 1);
			}
		}
	}

	private void updateStyleClassOfStatusIcon(T attachment, FontIcon statusIcon) {
		AttachmentStatus status = attachment.getStatus();
		// setAll replaces every style class, so the class for the previous status is dropped and
		// only the current one remains alongside the two base classes.
		statusIcon.getStyleClass().setAll("ikonli-font-icon", "status-icon", EnumUtil.convertToStyleClassName(status));
	}

	protected abstract Button createActionButton(T attachment);

	private final ListProperty<T> attachments = new SimpleListProperty<>(this, "attachments", FXCollections.observableArrayList());

	public ObservableList<T> getAttachments() {
		return attachments.get();
	}

	public ListProperty<T> attachmentsProperty() {
		return attachments;
	}

	public void setAttachments(ObservableList<T> attachments) {
		this.attachments.set(attachments);
	}
}
