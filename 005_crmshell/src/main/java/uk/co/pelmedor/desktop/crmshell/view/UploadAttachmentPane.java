/*
 * Attachment pane for uploads whose action button for each attachment is a delete button that
 * hands that attachment to a replaceable delete handler.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;

import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.SmallIconButton;
import uk.co.pelmedor.desktop.crmshell.model.UploadAttachment;

public class UploadAttachmentPane extends AttachmentPane<UploadAttachment> {

    public UploadAttachmentPane() {
        getStyleClass().add("upload-attachment-pane");
    }

    @Override
    protected Button createActionButton(UploadAttachment attachment) {
        DeleteButton deleteButton = new DeleteButton(SmallIconButton.Type.WHITE);
        // Binding managed to visible means a hidden button takes no layout space.
        deleteButton.managedProperty().bind(deleteButton.visibleProperty());
        // The button is visible only while a handler is set. Because the default handler is
        // non-null, it shows until the handler is set to null.
        deleteButton.visibleProperty().bind(onDeleteAttachmentProperty().isNotNull());
        deleteButton.setOnMouseClicked((evt) -> {
            // The handler is read at click time, so a handler set after the button was created is
            // still the one used.
            getOnDeleteAttachment().accept(attachment);
        });
        return deleteButton;
    }

    // ---- onDeleteAttachment event handler -------------------------------------------------------------------------

    private final ObjectProperty<Consumer<UploadAttachment>> onDeleteAttachment = new SimpleObjectProperty<>(this,
            "onDeleteAttachment", (Consumer<UploadAttachment>) (attachment) -> {
        // The default handler only prints a note to standard output, and being non-null it keeps
        // the delete buttons visible before a real handler is set.
        System.out.println("missing onDeleteAttachment handler");
    });

    public Consumer<UploadAttachment> getOnDeleteAttachment() {
        return onDeleteAttachment.get();
    }

    public ObjectProperty<Consumer<UploadAttachment>> onDeleteAttachmentProperty() {
        return onDeleteAttachment;
    }

    public void setOnDeleteAttachment(Consumer<UploadAttachment> onDeleteAttachment) {
        this.onDeleteAttachment.set(onDeleteAttachment);
    }
}
