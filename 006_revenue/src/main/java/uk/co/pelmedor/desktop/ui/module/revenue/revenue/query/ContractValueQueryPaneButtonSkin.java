package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import com.dlsc.gemsfx.skins.CustomComboBoxSkinBase;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Custom skin for {@link ContractValueQueryPaneButton} that shows a "Filters" button
 * and opens the query pane as popup
 */
public class ContractValueQueryPaneButtonSkin extends CustomComboBoxSkinBase<ContractValueQueryPaneButton> {

    private final ContractValueQueryPaneView pane;

    /**
     * Construct
     *
     * @param control {@link ContractValueQueryPaneButton} to handle
     * @param pane    view to show
     */
    public ContractValueQueryPaneButtonSkin(ContractValueQueryPaneButton control,
                                            ContractValueQueryPaneView pane) {
        super(control);
        this.pane = pane;

        control.getStyleClass().add("contract-value-query-pane-button");

        final FontIcon icon = new FontIcon(CrmIcon.PRICING_STRATEGY_MANUAL);
        icon.setIconSize(20);

        final Button button = new Button("Filters");
        button.setGraphic(icon);
        button.setContentDisplay(ContentDisplay.RIGHT);
        // Calls the skin's own show(), which restores the fields before the popup opens.
        button.setOnAction(evt -> show());

        getChildren().add(button);
    }

    /**
     * Restoring first means edits that were never applied are thrown away, so reopening always
     * shows the last applied query, or empty fields if none was applied.
     */
    @Override
    public void show() {
        // Restore fields since we might want to show the same screen
        pane.getController().restoreFields();
        super.show();
    }

    @Override
    protected Node getPopupContent() {
        // getView loads the FXML, so the popup content and the controller behind it are created on
        // first use.
        return pane.getView();
    }
}
