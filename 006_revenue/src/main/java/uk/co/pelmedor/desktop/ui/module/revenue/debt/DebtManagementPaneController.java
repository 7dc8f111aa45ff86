/*
 * Switches the debt management area between three injected views (company debt, accounts debt and
 * reports), showing one at a time in a stack pane. A popover anchored on the switch label holds
 * the selector pane, and its show and hide events rotate the switch icon. Each switch handler
 * reacts only to the primary button and goes through switchView, which swaps the content, retitles
 * the label and closes the popover.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.PopOver;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.ControllerBase;

@Singleton
public class DebtManagementPaneController extends ControllerBase {

    @Inject
    private CompanyDebtView companyDebtView;

    @Inject
    private AccountsDebtView accountsDebtView;

    @Inject
    private DebtReportsView reportsView;

    @FXML
    private StackPane contentPane;

    @FXML
    private Label switchLabel;

    @FXML
    private FontIcon switchIcon;

    @FXML
    private HBox selectorPane;

    private final PopOver popOver = new PopOver(selectorPane);

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The selector pane becomes the popover's content here, once FXML has injected it, and the
        // arrow points up at the switch label.
        popOver.setContentNode(selectorPane);
        popOver.setArrowLocation(PopOver.ArrowLocation.TOP_CENTER);
        // The icon is turned 180 degrees while the popover shows and back to 0 once it has hidden.
        popOver.setOnHidden(evt -> switchIcon.setRotate(0));
        popOver.setOnShowing(evt -> switchIcon.setRotate(180));

        // Company debt is the starting view.
        switchView(companyDebtView.getView(), ViewType.COMPANY_DEBT);
    }

    /**
     * Primary clicks open the selector at the switch label and are consumed; clicks with other
     * buttons are left alone.
     */
    public void showSelector(MouseEvent evt) {
        if (evt.getButton() == MouseButton.PRIMARY) {
            popOver.show(switchLabel);
            evt.consume();
        }
    }

    public void switchToCompanyDebt(MouseEvent evt) {
        if (evt.getButton() == MouseButton.PRIMARY) {
            switchView(companyDebtView.getView(), ViewType.COMPANY_DEBT);
            evt.consume();
        }
    }

    public void switchToAccountsDebt(MouseEvent evt) {
        if (evt.getButton() == MouseButton.PRIMARY) {
            switchView(accountsDebtView.getView(), ViewType.ACCOUNTS_DEBT);
            evt.consume();
        }
    }

    public void switchToReportsView(MouseEvent evt) {
        if (evt.getButton() == MouseButton.PRIMARY) {
            switchView(reportsView.getView(), ViewType.REPORTS);
            evt.consume();
        }
    }

    /**
     * setAll leaves only the chosen view in the pane, and the label takes that view's title.
     */
    private void switchView(Node view, ViewType type) {
        contentPane.getChildren().setAll(view);
        switchLabel.setText(type.getTitle());
        popOver.hide();
    }

    /**
     * Each constant supplies the text shown on the switch label.
     */
    private enum ViewType {

        COMPANY_DEBT {
            @Override
            public String getTitle() {
                return "Company debt overview";
            }
        },
        ACCOUNTS_DEBT {
            @Override
            public String getTitle() {
                return "Accounts in debt";
            }
        },
        REPORTS {
            @Override
            public String getTitle() {
                return "Reports";
            }
        };

        public abstract String getTitle();
    }
}
