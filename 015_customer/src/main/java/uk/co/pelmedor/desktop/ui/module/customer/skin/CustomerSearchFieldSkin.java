/*
 * Skins the customer search field as a text field with an Advanced Search link and a popup of
 * results below it. Each edit clears the popup, repositions it and restarts a background service.
 * The service's task waits half a second, then hands itself to the module's search request
 * consumer as the request. That consumer reads the field's text when it asks for the search data
 * and returns results through the task, which forwards them to the popup content on the FX thread.
 */
package uk.co.pelmedor.desktop.ui.module.customer.skin;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.stage.Popup;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.textfield.CustomTextField;

import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.desktop.crmshell.util.SkinUtil;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.search.CustomerSearchField;
import uk.co.pelmedor.desktop.ui.module.customer.view.search.CustomerSearchRequestOld;

public class CustomerSearchFieldSkin extends SkinBase<CustomerSearchField> {

    /**
     * Debounce delay: restart cancels a task that is still sleeping, so only text left unchanged
     * for this long reaches the module.
     */
    private static final long SEARCH_DELAY_MILLISECONDS = 500;

    private final CustomTextField textField;
    private final CustomerSearchResultContent content;
    private final CustomerManagementModule module;
    private final Popup popup;

    public CustomerSearchFieldSkin(CustomerSearchField control) {
        super(control);

        this.module = control.getModule();

        final Label advancedSearchBtn = new Label("Advanced Search");
        advancedSearchBtn.getStyleClass().add("advanced-search-button");
        advancedSearchBtn.setOnMouseClicked(evt -> module.showAdvancedSearchScreen());

        final Service<Boolean> searchService = new Service<>() {
            @Override
            protected Task<Boolean> createTask() {
                return new SearchTask();
            }
        };

        this.content = new CustomerSearchResultContent(module);
        this.content.setFocusTraversable(true);
        this.content.prefWidthProperty().bind(control.widthProperty());

        this.textField = new CustomTextField();
        this.textField.setPromptText("Search...");
        this.textField.setRight(advancedSearchBtn);
        this.textField.focusedProperty().addListener(obs -> updatePopup());
        // The two-way binding keeps the control's pattern and the visible text in step, so setting
        // the pattern also triggers a search.
        this.textField.textProperty().bindBidirectional(control.patternProperty());
        this.textField.textProperty().addListener(obs -> {
            content.clear();
            updatePopup();
            textField.requestFocus();
            searchService.restart();
        });

        control.widthProperty().addListener(obs -> updatePopup());
        control.layoutXProperty().addListener(obs -> updatePopup());

        this.popup = new Popup();
        this.popup.getContent().setAll(content);
        // Clicking outside hides the popup; with autoFix off it is not shifted to stay on screen.
        this.popup.setAutoHide(true);
        this.popup.setAutoFix(false);

        getChildren().add(textField);

        updatePopup();
    }

    private void updatePopup() {
        // The popup is wanted only while the field has focus and holds non-blank text; otherwise
        // it is hidden.
        if (textField.isFocused() && StringUtils.isNotBlank(textField.getText())) {
            // Screen coordinates of the control put the popup 5 pixels below its bottom-left
            // corner; a control at y 100 with height 30 places it at y 135.
            Bounds bounds = getSkinnable().localToScreen(getSkinnable().getBoundsInLocal());
            if (popup.isShowing()) {
                popup.setX(bounds.getMinX());
                popup.setY(bounds.getMinY() + getSkinnable().getHeight() + 5d);
            } else {
                popup.show(textField, bounds.getMinX(), bounds.getMinY() + getSkinnable().getHeight() + 5d);
                popup.getScene().getStylesheets().add(
                    Objects.requireNonNull(CustomerManagementModule.class.getResource("customer.css")).toExternalForm()
                );
            }
        } else {
            popup.hide();
        }
    }

    private class SearchTask extends Task<Boolean> implements CustomerSearchRequestOld, Consumer<List<BasicQuerySearchResults>> {

        @Override
        protected Boolean call() throws Exception {
            // An interrupt from restart ends the task here, before any request is sent.
            Thread.sleep(SEARCH_DELAY_MILLISECONDS);

            if (module.getSearchRequestConsumer() != null) {
                Platform.runLater(() -> 
                    module.getSearchRequestConsumer().accept(this)
                );
                // True means a request was handed on; false means no consumer was registered and
                // nothing is searched.
                return true;
            }

            return false;
        }

        @Override
        public CustomerSearchRequestOld.SearchData getSearchData() {
            return CustomerSearchRequestOld.SearchData.searchByPattern(
                    textField.getText()
            );
        }

        @Override
        public Consumer<List<BasicQuerySearchResults>> getResultConsumer() {
            return this;
        }

        @Override
        public void accept(List<BasicQuerySearchResults> searchResults) {
            SkinUtil.runInFXThread(() -> content.processResult(searchResults));
        }
    }
}
