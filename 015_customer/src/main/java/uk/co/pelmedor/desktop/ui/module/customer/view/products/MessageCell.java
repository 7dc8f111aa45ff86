/*
 * List cell that draws a chat message as a bubble, aligned right for the viewer's own messages and
 * left for others, with a time line under it. The time is hidden when the next message in the list
 * is from the same sender and shows the same minute, so a run of quick messages shows one time at
 * its end.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.model.ChatMessage;

/**
 * A ListCell that represents a chat message.
 */
class MessageCell extends ListCell<ChatMessage> {

    /**
     * Uses a 12-hour clock with an AM/PM marker, and times are compared at this minute precision.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("hh.mm a");
    private final Label msgLabel;
    private final Label timeLabel;
    private final VBox graphicBox;
    private final HBox msgBox;

    public MessageCell() {
        getStyleClass().add("message-cell");

        msgLabel = new Label();
        msgLabel.setWrapText(true);
        msgLabel.getStyleClass().add("message-label");
        // Caps the bubble width so long messages wrap instead of widening the cell.
        msgLabel.setMaxWidth(510);

        msgBox = new HBox(msgLabel);

        timeLabel = new Label();
        timeLabel.getStyleClass().add("time-label");
        // Binding managed to visible removes a hidden time line's space as well.
        timeLabel.managedProperty().bind(timeLabel.visibleProperty());

        graphicBox = new VBox(msgBox, timeLabel);
        // The time line follows the bubble's alignment, so it sits on the same side.
        graphicBox.alignmentProperty().bind(msgBox.alignmentProperty());
        graphicBox.getStyleClass().add("message-box");
        setPrefWidth(0);
    }

    @Override
    protected void updateItem(final ChatMessage item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
        } else {
            // Equal observer and remote users mark the message as the viewer's own. The "me" class
            // is added or removed every time because a cell is reused for other messages.
            if (Objects.equals(item.observerUser(), item.remoteUser())) {
                msgBox.setAlignment(Pos.CENTER_RIGHT);
                UIUtil.addClassIfAbsent(msgLabel, "me");
            } else {
                msgLabel.getStyleClass().remove("me");
                msgBox.setAlignment(Pos.CENTER_LEFT);
            }

            msgLabel.setText(item.content());
            final String formattedTime = item.time().format(DATE_TIME_FORMATTER);
            timeLabel.setText(formattedTime);
            setGraphic(graphicBox);
            final int index = getIndex();
            // Example: two messages from the same sender, both at 10.15 AM, hide the first one's
            // time; if the second were at 10.16 AM or from another sender, both would show. The
            // last item always shows its time.
            if (index < getListView().getItems().size() - 1) {
                final ChatMessage nextItem = getListView().getItems().get(index + 1);
                timeLabel.setVisible(!Objects.equals(item.remoteUser(), nextItem.remoteUser()) || !Objects.equals(formattedTime, nextItem.time().format(DATE_TIME_FORMATTER)));
            } else {
                timeLabel.setVisible(true);
            }
        }
    }
}
