/*
 * Puts a search toggle on the left of a module toolbar. The toggle's selected state is two-way
 * bound to the module's start-page flag, so pressing it opens the start page, and changes to the
 * flag move the button too. Once the toggle is selected, a further press runs the optional click
 * callback instead of deselecting it.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;

import uk.co.pelmedor.desktop.shell.ModuleToolBar;

public class CrmModuleToolBar<T extends CrmModule> extends ModuleToolBar<T> {

    private final ToggleButton searchButton;
    /**
     * Optional; when null, a press on the selected button does nothing but is still swallowed.
     */
    private Runnable onSearchButtonClick;

    @Inject
    public CrmModuleToolBar(CrmShell shell, T module) {
        super(shell, module);

        getStyleClass().add("crm-module-toolbar");

        searchButton = new ToggleButton();
        searchButton.selectedProperty().bindBidirectional(module.showStartPageProperty());
        searchButton.getStyleClass().add("search-button");
        searchButton.setMaxHeight(Double.MAX_VALUE);
        // Filtering the press and consuming it while the toggle is selected stops the toggle from
        // turning itself off, which through the binding would also clear the module's start-page
        // flag.
        searchButton.addEventFilter(MouseEvent.MOUSE_PRESSED, evt -> {
            if (searchButton.isSelected()) {
                if (onSearchButtonClick != null) {
                    onSearchButtonClick.run();
                }
                evt.consume();
            }
        });

        getLeftItems().setAll(searchButton);
    }

    protected <V> void bindSearchButton(ObjectProperty<V> valueProperty, V searchValue) {

    }

    public Runnable getOnSearchButtonClick() {
        return onSearchButtonClick;
    }

    public void setOnSearchButtonClick(Runnable onClick) {
        this.onSearchButtonClick = onClick;
    }

    public ToggleButton getSearchButton() {
        return searchButton;
    }

}
