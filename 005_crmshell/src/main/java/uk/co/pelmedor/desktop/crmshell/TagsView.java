/*
 * A control that holds a tag list, a search field and the settings a skin needs to connect them: a
 * converter for tag text, a suggestion provider for what the field offers, and a producer for tags
 * made from typed text. The class itself only stores these values; its default skin is
 * TagsViewSkin, which receives this control.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.SearchField;

import java.util.Collection;
import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;
import javafx.util.StringConverter;

import uk.co.pelmedor.desktop.crmshell.skins.TagsViewSkin;

/**
 * A list of tags with a search field for adding more; onAction runs after a tag was added or
 * removed by the user. Converter and new item producer start as the search field's own; by
 * default nothing is suggested.
 */
public class TagsView<T> extends Control {

    /**
     * Created together with the control and never replaced, so the converter and producer defaults
     * below can be read from it during field initialisation.
     */
    private final SearchField<T> searchField = new SearchField<>();

    public TagsView() {
        getStyleClass().add("tags-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TagsViewSkin<>(this);
    }

    public SearchField<T> getSearchField() {
        return searchField;
    }

    /**
     * Starts with its own empty list; a caller may set another list, as the tags item in
     * PropertyView does with its value.
     */
    private final ListProperty<T> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public ListProperty<T> itemsProperty() {
        return items;
    }

    public ObservableList<T> getItems() {
        return items.get();
    }

    /**
     * Takes the search field's converter only once, at construction; later changes to either
     * converter are not mirrored in the other.
     */
    private final ObjectProperty<StringConverter<T>> converter = new SimpleObjectProperty<>(this, "converter", searchField.getConverter());

    public ObjectProperty<StringConverter<T>> converterProperty() {
        return converter;
    }

    public StringConverter<T> getConverter() {
        return converter.get();
    }

    public void setConverter(StringConverter<T> converter) {
        this.converter.set(converter);
    }

    private final ObjectProperty<Callback<SearchField.SearchFieldSuggestionRequest, Collection<T>>> suggestionProvider = new SimpleObjectProperty<>(this, "suggestionProvider", request -> List.of());

    public ObjectProperty<Callback<SearchField.SearchFieldSuggestionRequest, Collection<T>>> suggestionProviderProperty() {
        return suggestionProvider;
    }

    public void setSuggestionProvider(Callback<SearchField.SearchFieldSuggestionRequest, Collection<T>> suggestionProvider) {
        this.suggestionProvider.set(suggestionProvider);
    }

    private final ObjectProperty<Callback<String, T>> newItemProducer = new SimpleObjectProperty<>(this, "newItemProducer", searchField.getNewItemProducer());

    public ObjectProperty<Callback<String, T>> newItemProducerProperty() {
        return newItemProducer;
    }

    public void setNewItemProducer(Callback<String, T> newItemProducer) {
        this.newItemProducer.set(newItemProducer);
    }

    /**
     * A plain field rather than a property, so it cannot be bound or observed.
     */
    private Runnable onAction;

    public Runnable getOnAction() {
        return onAction;
    }

    public void setOnAction(Runnable onAction) {
        this.onAction = onAction;
    }
}
