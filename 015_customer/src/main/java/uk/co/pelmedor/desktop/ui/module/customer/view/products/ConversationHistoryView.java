/*
 * Shows a customer's conversation history as a paged list, five rows high, whose items come from
 * the conversationHistory list property. Callers react to "Read Conversation" through the
 * onOpenConversationHistory consumer. The cell class is an inner, non-static member, so each cell
 * reads the enclosing view's consumer. Its button is disabled while no consumer is set and, when
 * clicked, passes the cell's current item to it. Each cell builds its node tree once, keeps it as
 * its permanent graphic and hides it on empty rows, while updateItem rewrites only the texts for
 * each item.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign2.MaterialDesignC;

import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.model.ConversationHistory;

public class ConversationHistoryView extends StackPane {

    /**
     * Callback that receives the entry whose button was clicked; while it is null, a binding
     * disables the button in every cell.
     */
    private final ObjectProperty<Consumer<ConversationHistory>> onOpenConversationHistory = new SimpleObjectProperty<>(this, "onOpenConversationHistory");

    /**
     * Starts with an empty observable list, so the list view has items to bind to before any
     * setter is called.
     */
    private final ListProperty<ConversationHistory> conversationHistory = new SimpleListProperty<>(this, "conversationHistory", FXCollections.observableArrayList());

    public ConversationHistoryView() {
        getStyleClass().add("conversation-history-view");

        PagingListView<ConversationHistory> listView = new PagingListView<>();
        listView.setVisibleRowCount(5);
        // Every row uses the inner cell class, which reads this view's callback property.
        listView.setCellFactory(view -> new ConversationHistoryCell());
        // The items are bound rather than copied once, so replacing the list through
        // setConversationHistory also replaces what the list view shows.
        listView.itemsProperty().bind(conversationHistoryProperty());
        listView.getStyleClass().add("history-list-view");

        getChildren().add(listView);
    }

    public Consumer<ConversationHistory> getOnOpenConversationHistory() {
        return onOpenConversationHistory.get();
    }

    public ObjectProperty<Consumer<ConversationHistory>> onOpenConversationHistoryProperty() {
        return onOpenConversationHistory;
    }

    public void setOnOpenConversationHistory(Consumer<ConversationHistory> onOpenConversationHistory) {
        this.onOpenConversationHistory.set(onOpenConversationHistory);
    }

    public ObservableList<ConversationHistory> getConversationHistory() {
        return conversationHistory.get();
    }

    public ListProperty<ConversationHistory> conversationHistoryProperty() {
        return conversationHistory;
    }

    public void setConversationHistory(ObservableList<ConversationHistory> conversationHistory) {
        this.conversationHistory.set(conversationHistory);
    }

    /**
     * Declared non-static so that each cell can reach the onOpenConversationHistory property of
     * the view that created it.
     */
    class ConversationHistoryCell extends ListCell<ConversationHistory> {

        /**
         * Shared short date pattern, used for the date in front of ", with ".
         */
        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatters.Date.SHORT_FORMATTER;

        private final Label lastConversationInterval;
        private final Text countText;
        private final Text moreSymbol;

        private final Label timeLabel;
        private final Label conversationUserLabel;

        public ConversationHistoryCell() {
            getStyleClass().add("history-list-cell");

            // Conversation Interval
            lastConversationInterval = new Label();
            // Setting min, pref and max all to 500 pins the label to exactly that width.
            lastConversationInterval.setPrefWidth(500);
            lastConversationInterval.setMinWidth(500);
            lastConversationInterval.setMaxWidth(500);
            lastConversationInterval.getStyleClass().add("interval-label");

            FontIcon fontIcon = new FontIcon(MaterialDesignC.COMMENT);
            fontIcon.getStyleClass().add("comment-icon");

            countText = new Text();
            countText.getStyleClass().add("count-text");

            moreSymbol = new Text("+");
            moreSymbol.getStyleClass().add("more-symbol");
            // The "+" takes no space in countBox while hidden, so small counts sit alone.
            moreSymbol.managedProperty().bind(moreSymbol.visibleProperty());

            HBox countBox = new HBox(countText, moreSymbol);
            countBox.getStyleClass().add("count-box");
            // USE_PREF_SIZE as max height keeps the box only as tall as its text, so it does not
            // stretch over the icon.
            countBox.setMaxHeight(Double.NEGATIVE_INFINITY);
            countBox.setAlignment(Pos.TOP_CENTER);

            StackPane countPane = new StackPane();
            countPane.getStyleClass().add("count-pane");
            countPane.getChildren().addAll(fontIcon, countBox);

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
            // While no consumer is set, this binding keeps the button disabled, so the action
            // below never runs with a null consumer.
            readConversationButton.disableProperty().bind(onOpenConversationHistoryProperty().isNull());
            // getItem() is read at click time, so the callback gets whatever entry the reused cell
            // shows at that moment, not the one it held when it was built.
            readConversationButton.setOnAction(event -> getOnOpenConversationHistory().accept(getItem()));

            HBox bottomBox = new HBox();
            bottomBox.setAlignment(Pos.CENTER_LEFT);
            bottomBox.getStyleClass().add("bottom-box");
            bottomBox.getChildren().addAll(timeLabel, conversationUserLabel, circle, readConversationButton);

            VBox graphicBox = new VBox(lastConversationInterval, bottomBox);
            graphicBox.setAlignment(Pos.CENTER_LEFT);
            graphicBox.getStyleClass().add("graphic-box");
            // The graphic stays attached to the cell and is hidden whenever the cell has no item,
            // which lets updateItem return early on empty rows without clearing anything.
            graphicBox.visibleProperty().bind(itemProperty().isNotNull());

            setGraphic(graphicBox);
            // GRAPHIC_ONLY stops any cell text from being drawn, so the graphic is the cell's only
            // content.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            setPrefWidth(0); // Lets the cell shrink to the list view's width
        }

        @Override
        protected void updateItem(ConversationHistory item, boolean empty) {
            super.updateItem(item, empty);

            // On empty rows the labels keep their old texts, but these are not shown because the
            // graphic's visibility follows the item.
            if (empty || item == null) {
                return;
            }

            ZonedDateTime lastContactTime = item.lastContactTime();
            ZonedDateTime now = ZonedDateTime.now();

            // Elapsed time is measured against the clock at update time, so it does not advance
            // while the row stays on screen.
            lastConversationInterval.setText(getTimeDifference(lastContactTime, now));

            int count = item.conversationCount();

            // Counts above 99 are capped at "99" with a visible "+": 150 shows as "99+", while 7
            // shows as "7" with no "+".
            countText.setText(count > 99 ? "99" : String.valueOf(count));
            moreSymbol.setVisible(count > 99);

            timeLabel.setText(lastContactTime.format(DATE_TIME_FORMATTER) + ", with ");
            // The user's full name follows the "date, with " text, so the row names the contact
            // date and the user it was with.
            conversationUserLabel.setText(item.conversationUser().getFullName());

            // Use UIUtil method to set 'last' class
            boolean condition = getIndex() == getListView().getItems().size() - 1;
            // With 5 items only the cell at index 4 gets "last"; since cells are reused across
            // indices, the class is switched off again on every other update.
            UIUtil.toggleClassOnCondition(this, "last", condition);
        }

        /**
         * Picks the largest fitting unit and truncates, counting months as 30 days and years as
         * 365. So 90 seconds gives "1 minute", 3 hours 59 minutes gives 3 hours, 45 days gives "1
         * month", and 200 days gives 200/30 = 6 months.
         */
        private String getTimeDifference(ZonedDateTime start, ZonedDateTime end) {
            Duration duration = Duration.between(start, end);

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
                // Covers 60 to 364 days, so the result runs from 2 to 12 months: 364/30 = 12.
                return "Messages over " + (duration.toDays() / 30) + " months";
            } else if (duration.toDays() < 730) {
                return "Messages over 1 year";
            } else {
                // From 730 days up, the text counts whole 365-day years: 1100 days gives 3 years.
                return "Messages over " + (duration.toDays() / 365) + " years";
            }
        }
    }
}
