/*
 * Lays out named values in a grid with one row per item: a name label in the first column and, in
 * the second, either a read-only label or a type-specific editor. Which of the two is used depends
 * on the item's editable flag at the moment the grid is built. Any change to the item list clears
 * the grid and builds every row again, so rows never keep their old nodes. Item subclasses choose
 * how a value is shown and edited by overriding createLabel and createEditor; labels and editors
 * stay bound to the item's value property.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.controlsfx.control.PopOver;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.IntegerNumberTextField;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

/**
 * A two-column list of named values. Each item shows its value as text; an editable item shows an
 * editor instead, which writes straight into the item's value. Items made without the editable
 * flag are editable.
 */
public class PropertyView extends GridPane {

    /**
     * Every change, even a reorder, triggers a full rebuild through the listener set up in the
     * constructor.
     */
    private final ObservableList<Item<?>> items = FXCollections.observableArrayList();

    public PropertyView() {
        getStyleClass().add("property-view");
        // An invalidation listener is enough because build reads the whole list each time; nothing
        // is built before the first change, which is fine since the list starts empty.
        items.addListener((InvalidationListener) it -> build());
    }

    /**
     * The live list, not a copy; adding, removing or replacing items here rebuilds the grid.
     */
    public final ObservableList<Item<?>> getItems() {
        return items;
    }

    private void build() {
        getChildren().clear();
        for (int row = 0; row < items.size(); row++) {
            Item<?> item = items.get(row);

            Label nameLabel = new Label(item.name);
            nameLabel.getStyleClass().add("property-name");
            // Keeps the name column from shrinking below its text when the value column takes the
            // spare width.
            nameLabel.setMinWidth(USE_PREF_SIZE);

            // The flag is read only here, so calling setEditable afterwards shows only after the
            // items list changes again.
            Node valueNode = item.editable.get() ? item.createEditor() : item.createLabel();
            valueNode.getStyleClass().add("property-value");
            GridPane.setHgrow(valueNode, Priority.ALWAYS);

            // The row index follows list order, so the first item goes in row 0.
            addRow(row, nameLabel, valueNode);
        }
    }

    /**
     * A named value. The base item has no editor, so it always shows its value as text.
     */
    public static class Item<T> {

        /**
         * Shown as the name label text; fixed for the item's lifetime.
         */
        private final String name;
        private final ObjectProperty<T> value = new SimpleObjectProperty<>(this, "value");
        private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable");
        /**
         * Default text is empty for null and toString otherwise; date, tag and other subclasses
         * replace it with their own formatting.
         */
        private final ObjectProperty<Callback<T, String>> stringProvider = new SimpleObjectProperty<>(this, "stringProvider", v -> v == null ? "" : v.toString());

        public Item(String name, T value, boolean editable) {
            this.name = name;
            this.value.set(value);
            this.editable.set(editable);
        }

        public final ObjectProperty<T> valueProperty() {
            return value;
        }

        public final T getValue() {
            return value.get();
        }

        public final void setValue(T value) {
            this.value.set(value);
        }

        public final void setEditable(boolean editable) {
            this.editable.set(editable);
        }

        public final void setStringProvider(Callback<T, String> stringProvider) {
            this.stringProvider.set(stringProvider);
        }

        protected Label createLabel() {
            Label label = new Label();
            // Bound to both the value and the provider, so the label updates when either changes,
            // without rebuilding the grid.
            label.textProperty().bind(Bindings.createStringBinding(() -> stringProvider.get().call(getValue()), value, stringProvider));
            return label;
        }

        protected Node createEditor() {
            return createLabel();
        }
    }

    public static class StringItem extends Item<String> {

        /**
         * Both flags are read when a label or editor is built, so they must be set before the item
         * is added to the view to take effect.
         */
        private boolean wrapText;
        private boolean enableMultilineEditing;

        public StringItem(String name, String value) {
            this(name, value, true);
        }

        public StringItem(String name, String value, boolean editable) {
            super(name, value, editable);
        }

        public final void setWrapText(boolean wrapText) {
            this.wrapText = wrapText;
        }

        public final void setEnableMultilineEditing(boolean enableMultilineEditing) {
            this.enableMultilineEditing = enableMultilineEditing;
        }

        @Override
        protected Label createLabel() {
            Label label = super.createLabel();
            label.setWrapText(wrapText);
            return label;
        }

        @Override
        protected Node createEditor() {
            TextInputControl editor;
            if (enableMultilineEditing) {
                TextArea textArea = new TextArea();
                textArea.setWrapText(wrapText);
                // Three text rows tall by default.
                textArea.setPrefRowCount(3);
                editor = textArea;
            } else {
                // A single-line field unless multiline editing was enabled before this editor was
                // built.
                editor = new TextField();
            }
            // Two-way binding: typing updates the item, and setting the item's value updates the
            // field.
            editor.textProperty().bindBidirectional(valueProperty());
            return editor;
        }
    }

    public static class IntegerItem extends Item<Integer> {

        public IntegerItem(String name, Integer value, boolean editable) {
            super(name, value, editable);
        }

        @Override
        protected Node createEditor() {
            IntegerNumberTextField editor = new IntegerNumberTextField();
            // Bound both ways to the field's number value, so the item holds an Integer rather
            // than the typed text.
            editor.valueProperty().bindBidirectional(valueProperty());
            return editor;
        }
    }

    public static class DoubleItem extends Item<Double> {

        public DoubleItem(String name, Double value) {
            this(name, value, true);
        }

        public DoubleItem(String name, Double value, boolean editable) {
            super(name, value, editable);
        }

        @Override
        protected Node createEditor() {
            DoubleNumberTextField editor = new DoubleNumberTextField();
            editor.valueProperty().bindBidirectional(valueProperty());
            return editor;
        }
    }

    /**
     * A point in time edited by its date: picking another day keeps the time of day and the zone
     * (London for a value that was empty).
     */
    public static class DateBasedOnZonedDateTimeItem extends Item<ZonedDateTime> {

        public DateBasedOnZonedDateTimeItem(String name, ZonedDateTime value) {
            this(name, value, true);
        }

        public DateBasedOnZonedDateTimeItem(String name, ZonedDateTime value, boolean editable) {
            super(name, value, editable);
            // The label shows only the date in the medium format, without the time part.
            setStringProvider(date -> date == null ? "" : DateTimeFormatters.Date.MEDIUM_FORMATTER.format(date));
        }

        @Override
        protected Node createEditor() {
            // The picker starts at the date part only; the time and zone stay in the item.
            DatePicker picker = new DatePicker(getValue() == null ? null : getValue().toLocalDate());
            picker.valueProperty().addListener(it -> {
                LocalDate date = picker.getValue();
                ZonedDateTime old = getValue();
                // Clearing the picker clears the value; otherwise old.with(date) swaps only the
                // date fields, so a value at 14:30 in its zone stays at 14:30 on the newly picked
                // day.
                if (date == null) {
                    setValue(null);
                } else if (old == null) {
                    // With no old time to keep, the value starts at the first moment of the picked
                    // day.
                    setValue(date.atStartOfDay(TimeUtils.LONDON_ZONE_ID));
                } else {
                    setValue(old.with(date));
                }
            });
            // Keeps the picker in step when the value is set elsewhere; the picker listener then
            // writes back the same day, time and zone, so the two listeners settle.
            valueProperty().addListener(it -> picker.setValue(getValue() == null ? null : getValue().toLocalDate()));
            return picker;
        }
    }

    /**
     * A due date; the label gets the "overdue" pseudo class once the date has passed.
     */
    public static class DueByDateItem extends Item<LocalDate> {

        private static final PseudoClass OVERDUE = PseudoClass.getPseudoClass("overdue");

        public DueByDateItem(String name, LocalDate value, boolean editable) {
            super(name, value, editable);
            setStringProvider(date -> date == null ? "" : DateTimeFormatters.Date.MEDIUM_FORMATTER.format(date));
        }

        @Override
        protected Label createLabel() {
            Label label = super.createLabel();
            // Compared with today's date only when the value changes or a label is built, so a
            // date that passes while the label is shown is marked after the next change or
            // rebuild.
            InvalidationListener overdueListener = it -> label.pseudoClassStateChanged(OVERDUE, getValue() != null && getValue().isBefore(LocalDate.now()));
            valueProperty().addListener(overdueListener);
            // Run once by hand, so a label made for a date that has already passed starts out
            // marked.
            overdueListener.invalidated(valueProperty());
            return label;
        }

        @Override
        protected Node createEditor() {
            DatePicker picker = new DatePicker();
            // Bound both ways, so picking or clearing a date writes the item's value directly.
            picker.valueProperty().bindBidirectional(valueProperty());
            return picker;
        }
    }

    /**
     * A status; when editable, a click on it offers the status selection view in a popover.
     */
    public static class StatusItem<T extends Status> extends Item<T> {

        /**
         * Optional; without it the editable item shows the same label as the read-only one.
         */
        private StatusSelectionView<T> statusSelectionView;

        public StatusItem(String name, T value, boolean editable) {
            super(name, value, editable);
        }

        public final void setStatusSelectionView(StatusSelectionView<T> statusSelectionView) {
            this.statusSelectionView = statusSelectionView;
        }

        @Override
        protected Label createLabel() {
            SimpleStatusLabel<T> label = new SimpleStatusLabel<>(true);
            // Bound, so the label follows every value change, including one made through the
            // popover.
            label.statusProperty().bind(valueProperty());
            return label;
        }

        @Override
        protected Node createEditor() {
            Label label = createLabel();
            if (statusSelectionView != null) {
                label.setOnMouseClicked(evt -> {
                    // A new popover is made for each click, but the selection view is shared, so
                    // its selection handler is replaced each time to close the popover of this
                    // click.
                    PopOver popOver = new PopOver(statusSelectionView);
                    popOver.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
                    statusSelectionView.setOnSelection(status -> {
                        setValue(status);
                        popOver.hide();
                    });
                    popOver.show(label);
                });
            }
            return label;
        }
    }

    /**
     * A list of tags, edited through a {@link TagsView}.
     */
    public static class TagsItem<T> extends Item<ObservableList<T>> {

        private final Callback<T, String> converter;
        private final ListProperty<T> availableTags = new SimpleListProperty<>(this, "availableTags", FXCollections.observableArrayList());
        /**
         * fromString reads this field at call time, but the tags view only gets its own producer
         * if this field is set before the editor is built.
         */
        private Callback<String, T> newItemProducer;

        public TagsItem(String name, ObservableList<T> tags, boolean editable) {
            this(name, tags, editable, Object::toString);
        }

        public TagsItem(String name, ObservableList<T> tags, boolean editable, Callback<T, String> converter) {
            super(name, tags, editable);
            this.converter = converter;
            // Example: tags a and b show as "a, b"; a null list shows as empty text.
            setStringProvider(list -> list == null ? "" : list.stream().map(converter::call).collect(Collectors.joining(", ")));
        }

        public final void setAvailableTags(ObservableList<T> availableTags) {
            this.availableTags.set(availableTags);
        }

        public final void setNewItemProducer(Callback<String, T> newItemProducer) {
            this.newItemProducer = newItemProducer;
        }

        @Override
        protected Node createEditor() {
            TagsView<T> tagsView = new TagsView<>();
            // The tags view is given the item's own list rather than a copy, so tags added or
            // removed there change the item's list in place.
            tagsView.itemsProperty().set(getValue());
            tagsView.setConverter(new StringConverter<>() {
                @Override
                public String toString(T tag) {
                    return tag == null ? "" : converter.call(tag);
                }

                @Override
                public T fromString(String text) {
                    return newItemProducer == null ? null : newItemProducer.call(text);
                }
            });
            // Without a producer, the tags view keeps the search field's default one.
            if (newItemProducer != null) {
                tagsView.setNewItemProducer(newItemProducer);
            }
            // Case-insensitive substring match on each tag's converted text: typing "ur" suggests
            // a tag shown as "Urgent". The available list is read at each request, so later
            // changes to it take effect.
            tagsView.setSuggestionProvider(request -> availableTags.stream()
                    .filter(tag -> converter.call(tag).toLowerCase().contains(request.getUserText().toLowerCase()))
                    .toList());
            return tagsView;
        }
    }

    /**
     * A rating of up to five stars.
     */
    public static class RatingItem extends Item<Integer> {

        public RatingItem(String name, Integer value, boolean editable) {
            super(name, value, editable);
        }

        private StarRatingView createStarRatingView() {
            StarRatingView view = new StarRatingView();
            // A null rating shows as zero stars.
            view.setRating(getValue() == null ? 0 : getValue());
            return view;
        }

        @Override
        protected Label createLabel() {
            Label label = new Label();
            label.setGraphic(createStarRatingView());
            // The read-only stars ignore the mouse, so clicks cannot change them.
            label.setMouseTransparent(true);
            return label;
        }

        @Override
        protected Node createEditor() {
            StarRatingView view = createStarRatingView();
            // Each rating chosen on the stars is written to the item as its value.
            view.ratingProperty().addListener(it -> setValue(view.getRating()));
            return view;
        }
    }
}
