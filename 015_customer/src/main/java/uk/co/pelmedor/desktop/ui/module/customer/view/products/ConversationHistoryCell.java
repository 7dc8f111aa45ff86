/*
 * Renders one conversation-history entry as a list cell: a fixed-width label whose text says how
 * long ago the last contact was, with a comment icon overlaid by the conversation count, above a
 * row holding the contact date, the user's full name, a dot and a button. The node tree is built
 * once in the constructor and reused across items. updateItem only rewrites the texts, attaches
 * the prebuilt graphicBox, and toggles a "last" style class on the final row of the list.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign2.MaterialDesignC;

import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.model.ConversationHistory;

public class ConversationHistoryCell extends ListCell<ConversationHistory> {

    /**
     * Used by updateItem for the date in front of ", with ": day number, full month name and
     * four-digit year.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd MMMM yyyy");

    private final Label lastConversationInterval;
    private final Text countText;
    private final Text moreSymbol;
    /**
     * Kept as a field because updateItem attaches it only when the cell holds an item and detaches
     * it on empty rows.
     */
    private final VBox graphicBox;
    private final Label timeLabel;
    private final Label conversationUserLabel;

    public ConversationHistoryCell() {
        getStyleClass().add("history-list-cell");

        // Conversation Interval
        lastConversationInterval = new Label();
        // Setting min, pref and max all to 500 pins the label to exactly that width, whatever the
        // length of its text.
        lastConversationInterval.setPrefWidth(500);
        lastConversationInterval.setMinWidth(500);
        lastConversationInterval.setMaxWidth(500);
        lastConversationInterval.getStyleClass().add("interval-label");

        StackPane countPane = new StackPane();
        countPane.getStyleClass().add("count-pane");

        FontIcon fontIcon = new FontIcon(MaterialDesignC.COMMENT);
        fontIcon.getStyleClass().add("comment-icon");

        countText = new Text();
        countText.getStyleClass().add("count-text");

        moreSymbol = new Text("+");
        moreSymbol.getStyleClass().add("more-symbol");
        // Binding managed to visible means the hidden "+" takes no space in countBox, so counts of
        // 99 or less sit alone.
        moreSymbol.managedProperty().bind(moreSymbol.visibleProperty());

        HBox countBox = new HBox(countText, moreSymbol);
        countBox.getStyleClass().add("count-box");
        // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE value, so the box is only as tall as its
        // text instead of stretching to the pane's full height over the icon.
        countBox.setMaxHeight(Double.NEGATIVE_INFINITY);
        countBox.setAlignment(Pos.TOP_CENTER);

        countPane.getChildren().addAll(fontIcon, countBox);

        // As the label's graphic, the icon and count are drawn beside the interval text.
        lastConversationInterval.setGraphic(countPane);

        timeLabel = new Label();
        timeLabel.getStyleClass().add("time-label");

        conversationUserLabel = new Label();
        conversationUserLabel.getStyleClass().add("user-label");

        Circle circle = new Circle(4);
        circle.getStyleClass().add("circle");
        HBox.setMargin(circle, new Insets(0, 10, 0, 15));

        Button readConversationButton = new Button("Read Conversation");
        readConversationButton.getStyleClass().add("read-conversation-button");
        readConversationButton.setOnAction(event -> System.out.println("Read conversation"));

        HBox bottomBox = new HBox();
        bottomBox.setAlignment(Pos.CENTER_LEFT);
        bottomBox.getStyleClass().add("bottom-box");
        bottomBox.getChildren().addAll(timeLabel, conversationUserLabel, circle, readConversationButton);

        graphicBox = new VBox(lastConversationInterval, bottomBox);
        graphicBox.setAlignment(Pos.CENTER_LEFT);
        graphicBox.getStyleClass().add("graphic-box");

        setPrefWidth(0); // Lets the cell shrink to the list view's width
    }

    @Override
    protected void updateItem(ConversationHistory item, boolean empty) {
        super.updateItem(item, empty);

        // Empty rows, such as those past the end of the list or a reused cell, drop the graphic so
        // no stale entry shows.
        if (empty || item == null) {
            setText(null); // Clear text
            setGraphic(null); // Clear graphic
            return;
        }

        ZonedDateTime lastContactTime = item.lastContactTime();
        ZonedDateTime now = ZonedDateTime.now();

        // The current time is read on each update, so the text is fixed at update time and does
        // not advance while the row stays on screen.
        lastConversationInterval.setText(getTimeDifference(lastContactTime, now));

        int count = item.conversationCount();

        // Counts above 99 are capped: 150 shows "99" with the "+" made visible, while 42 shows
        // "42" and hides the "+".
        countText.setText(count > 99 ? "99" : String.valueOf(count));
        moreSymbol.setVisible(count > 99);

        timeLabel.setText(lastContactTime.format(DATE_TIME_FORMATTER) + ", with ");
        conversationUserLabel.setText(item.conversationUser().getFullName());

        setGraphic(graphicBox);

        // Use UIUtil method to set 'last' class
        boolean condition = getIndex() == getListView().getItems().size() - 1;
        // Only the row at index size-1 gets the class; with 5 items, that is the cell at index 4.
        // Because cells are reused across indices, the class is switched off again on every other
        // update.
        UIUtil.toggleClassOnCondition(this, "last", condition);
    }

    /**
     * Picks the largest fitting unit and truncates, counting months as 30 days and years as 365.
     * So 90 seconds gives toMinutes 1 and "1 minute", 45 days falls in 30..59 and gives "1 month",
     * 200 days gives 200/30 = 6 months, and 800 days gives 800/365 = 2 years.
     */
    private String getTimeDifference(ZonedDateTime start, ZonedDateTime end) {
        Duration duration = Duration.between(start, end);

        // Under one minute the text shows whole seconds, e.g. 42 seconds gives "Messages over 42
        // seconds".
        if (duration.toMinutes() < 1) {
            return "Messages over " + duration.toSeconds() + " seconds";
        } else if (duration.toMinutes() < 2) {
            return "Messages over 1 minute";
        } else if (duration.toMinutes() < 60) {
            return "Messages over " + duration.toMinutes() + " minutes";
        } else if (duration.toHours() < 2) {
            return "Messages over 1 hour";
        } else if (duration.toHours() < 24) {
            return "Messages over " + duration.toHours() + " hours";
        } else if (duration.toDays() < 2) {
            return "Messages over 1 day";
        } else if (duration.toDays() < 30) {
            return "Messages over " + duration.toDays() + " days";
        } else if (duration.toDays() < 60) {
            return "Messages over 1 month";
        } else if (duration.toDays() < 365) {
            return "Messages over " + (duration.toDays() / 30) + " months";
        } else if (duration.toDays() < 730) {
            return "Messages over 1 year";
        } else {
            return "Messages over " + (duration.toDays() / 365) + " years";
        }
    }
}
