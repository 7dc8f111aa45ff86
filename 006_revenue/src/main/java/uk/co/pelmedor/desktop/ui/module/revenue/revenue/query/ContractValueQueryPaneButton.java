package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.revenue.management.model.query.ContractValueQuery;

/**
 * Provides a button with "filter" glyph with a pane that opens up under to show
 * what filters that can be applied to the {@link ContractValueQuery}
 */
public class ContractValueQueryPaneButton extends ComboBoxBase<ContractValueQuery> {

    private final ContractValueQueryPaneView pane;

    /**
     * Construct
     */
    public ContractValueQueryPaneButton() {
        // The pane is created once per button and kept for its whole life, so the filter state
        // survives each time the popup is closed and reopened.
        pane = new ContractValueQueryPaneView();
        // The button's value is bound to the controller's query, so only the Apply action changes
        // it; calling setValue directly on the button would throw because the property is bound.
        valueProperty().bind(this.pane.getController().queryProperty());
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ContractValueQueryPaneButtonSkin(this, pane);
    }

    @Override
    public void hide() {
        // The skin cast assumes the default skin; hide or show before a skin is created throws
        // NullPointerException.
        super.hide();
        ((ContractValueQueryPaneButtonSkin) getSkin()).hide();
    }

    @Override
    public void show() {
        super.show();
        ((ContractValueQueryPaneButtonSkin) getSkin()).show();
    }

    /**
     * Get controller (also known as presenter for the pane view)
     *
     * @return {@link ContractValueQueryPaneController}
     */
    public final ContractValueQueryPaneController getController() {
        return pane.getController();
    }
}
