/*
 * A tag input that turns typed text into string tags and shows each tag as a closable chip.
 * Suggestions come from the separate availableTags list. The list is filtered by a
 * case-insensitive "contains" test on the user's text, while the matcher uses a case-insensitive
 * prefix test.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.ChipView;
import com.dlsc.gemsfx.TagsField;

import java.util.stream.Collectors;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.lang3.StringUtils;

public class SimpleTagField extends TagsField<String> {

    private final ListProperty<String> availableTags = new SimpleListProperty<>(this, "availableTags", FXCollections.observableArrayList());

    public SimpleTagField() {
        setPromptText("Add tags...");
        // The typed text becomes the tag unchanged, so "Urgent" and "urgent" become two different
        // tags.
        setNewItemProducer(text -> text);
        setTagViewFactory((tag) -> {
            ChipView<String> chipView = new ChipView<>();
            chipView.setText(tag);
            chipView.setValue(tag);
            // Closing a chip removes its tag from the field's tag list, which in turn removes the
            // chip.
            chipView.setOnClose((evt) -> {
                getTags().remove(tag);
            });
            // Negative infinity is the JavaFX value for "use preferred size", so chips stay no
            // taller than their content.
            chipView.setMaxHeight(Double.NEGATIVE_INFINITY);
            return chipView;
        });
        // Both the tag and the typed text are lower-cased, so matching ignores case.
        setMatcher((tag, text) -> {
            return tag.toLowerCase().startsWith(text.toLowerCase());
        });
        // For example, with available tags "Gold" and "Silver", typing "ol" suggests only "Gold".
        setSuggestionProvider(request
                -> getAvailableTags().stream()
                .filter(tag -> StringUtils.containsIgnoreCase(tag, request.getUserText()))
                .collect(Collectors.toList())
        );
    }

    public ObservableList<String> getAvailableTags() {
        return availableTags.get();
    }

    public ListProperty<String> availableTagsProperty() {
        return availableTags;
    }

    /**
     * This replaces the whole backing list rather than copying into it, so later edits to the
     * passed list show up in the suggestions.
     */
    public void setAvailableTags(ObservableList<String> availableTags) {
        this.availableTags.set(availableTags);
    }

}
