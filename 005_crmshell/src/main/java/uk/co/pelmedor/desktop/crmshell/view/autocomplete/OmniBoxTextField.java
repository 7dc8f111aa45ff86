package uk.co.pelmedor.desktop.crmshell.view.autocomplete;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

/**
 * A text field that, as the user types, asks its services for matching results and offers them in
 * a popup (the omni box). Picking a result makes it the omni box's selected result and, unless
 * turned off, puts its text into the field.
 */
public class OmniBoxTextField extends TextField {

    private final ObservableList<OmniBoxService<?>> omniBoxServices = FXCollections.observableArrayList();
    private final OmniBox omniBox = new OmniBox();
    private final Popup popup = new Popup();
    private boolean updateFieldWithSelectedResult = true;
    /**
     * Counts search calls. Only answers to the latest one are shown.
     */
    private int searchCount;

    public OmniBoxTextField() {
        getStyleClass().add("omni-box-text-field");

        // A click outside the popup hides it.
        popup.setAutoHide(true);
        popup.getContent().add(omniBox);
        // A node of the popup that was clicked stays its focus owner, and takes the keys typed in the field
        // while the popup shows: each showing, and each click on the field, gives the focus to the box
        // itself, which takes no keys.
        popup.setOnShowing(evt -> omniBox.requestFocus());
        addEventHandler(MouseEvent.MOUSE_PRESSED, evt -> omniBox.requestFocus());

        // Only typing searches, so text set by the program does not open the popup; nor does Enter (which
        // picks from the list) or a modifier key alone.
        addEventHandler(KeyEvent.KEY_RELEASED, evt -> {
            if (evt.getCode() == KeyCode.DOWN && popup.isShowing()) {
                // Focus and selection move into the list, so Enter then picks the first result.
                omniBox.listView.requestFocus();
                omniBox.listView.getSelectionModel().selectFirst();
            } else if (evt.getCode() == KeyCode.ESCAPE) {
                popup.hide();
            } else if (!evt.getCode().isNavigationKey() && !evt.getCode().isModifierKey() && evt.getCode() != KeyCode.ENTER) {
                search(getText());
            }
        });

        omniBox.selectedSearchResultProperty().addListener(it -> {
            SearchResult<?> result = omniBox.getSelectedSearchResult();
            // The property only changes when another result is picked, so picking the same result
            // twice does not set the text again.
            if (result != null && updateFieldWithSelectedResult) {
                setText(result.getText());
            }
        });
    }

    public final ObservableList<OmniBoxService<?>> getOmniBoxServices() {
        return omniBoxServices;
    }

    public final OmniBox getOmniBox() {
        return omniBox;
    }

    public final void setUpdateFieldWithSelectedResult(boolean updateFieldWithSelectedResult) {
        this.updateFieldWithSelectedResult = updateFieldWithSelectedResult;
    }

    /**
     * Asks every service in the background; only the answers to the latest search are shown.
     */
    private void search(String pattern) {
        // The count rises before the blank check, so pending answers for an earlier pattern cannot
        // reopen the popup after the field was emptied.
        int count = ++searchCount;
        if (pattern == null || pattern.isBlank()) {
            popup.hide();
            return;
        }

        // A copy, so services added or removed meanwhile neither affect this search nor get read
        // off the FX thread.
        List<OmniBoxService<?>> services = List.copyOf(omniBoxServices);
        Thread.ofVirtual().start(() -> {
            // One context per search, shared by all services.
            SearchContext context = new SearchContext();
            List<SearchResult<?>> results = new ArrayList<>();
            // Results keep the order of the services. If a service throws, the thread ends and
            // this search shows nothing.
            services.forEach(service -> results.addAll(service.search(context, pattern)));
            // The count is compared on the FX thread, the only place where it is written.
            Platform.runLater(() -> {
                if (count == searchCount) {
                    showResults(results);
                }
            });
        });
    }

    private void showResults(List<SearchResult<?>> results) {
        omniBox.results.setAll(results);
        // A field that is no longer in a scene has no window to show the popup from.
        if (results.isEmpty() || getScene() == null) {
            popup.hide();
            return;
        }
        // The popup is as wide as the field and opens under its bottom-left corner.
        omniBox.setPrefWidth(getWidth());
        Bounds bounds = localToScreen(getLayoutBounds());
        popup.show(this, bounds.getMinX(), bounds.getMaxY());
    }

    /**
     * The popup content: a filter field over the list of results.
     */
    public final class OmniBox extends VBox {

        private final ObservableList<SearchResult<?>> results = FXCollections.observableArrayList();
        /**
         * With no filter set the predicate is null, and every result is shown.
         */
        private final FilteredList<SearchResult<?>> filteredResults = new FilteredList<>(results);
        private final TextField filterField = new TextField();
        private final ListView<SearchResult<?>> listView = new ListView<>(filteredResults);
        private final ReadOnlyObjectWrapper<SearchResult<?>> selectedSearchResult = new ReadOnlyObjectWrapper<>(this, "selectedSearchResult");
        private final ObjectProperty<Predicate<SearchResult<?>>> resultFilter = new SimpleObjectProperty<>(this, "resultFilter");

        private OmniBox() {
            getStyleClass().add("omni-box");
            filterField.setPromptText("Filter");
            filteredResults.predicateProperty().bind(resultFilter);
            // The popup takes the keys while a node of its own has the focus, so none takes it on showing:
            // typing goes on in the text field until the filter or the list is clicked (or Down pressed).
            filterField.setFocusTraversable(false);
            listView.setFocusTraversable(false);

            listView.setPlaceholder(new Label("No results"));
            listView.setCellFactory(view -> new ListCell<>() {
                @Override
                protected void updateItem(SearchResult<?> item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused, so empty ones are cleared.
                    setText(empty || item == null ? null : item.getText());
                    setGraphic(empty || item == null ? null : item.getIcon());
                }
            });
            listView.setOnMouseClicked(evt -> select());
            listView.setOnKeyPressed(evt -> {
                if (evt.getCode() == KeyCode.ENTER) {
                    select();
                }
            });

            getChildren().setAll(filterField, listView);
        }

        /**
         * A click or Enter with nothing selected does nothing.
         */
        private void select() {
            SearchResult<?> result = listView.getSelectionModel().getSelectedItem();
            if (result != null) {
                selectedSearchResult.set(result);
                // The result is set before hiding, so the field text is updated first.
                popup.hide();
            }
        }

        public ReadOnlyObjectProperty<SearchResult<?>> selectedSearchResultProperty() {
            return selectedSearchResult.getReadOnlyProperty();
        }

        public SearchResult<?> getSelectedSearchResult() {
            return selectedSearchResult.get();
        }

        public TextField getFilterField() {
            return filterField;
        }

        public void setResultFilter(Predicate<SearchResult<?>> resultFilter) {
            this.resultFilter.set(resultFilter);
        }
    }
}
