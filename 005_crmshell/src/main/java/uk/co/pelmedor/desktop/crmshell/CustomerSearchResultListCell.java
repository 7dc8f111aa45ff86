/*
 * A list cell that shows a search result as an icon, two text lines and one status badge. The
 * layout is built once per cell and reused as the list recycles cells. updateItem fills in the
 * icon, lines and status from the results helper, and the customer or contract badge is picked by
 * the runtime type of the status.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.desktop.crmshell.util.BasicQuerySearchResultsUtil;

public class CustomerSearchResultListCell extends ListCell<BasicQuerySearchResults> {

    private final Label line1Label = new Label();
    private final Label line2Label = new Label();
    private final FontIcon fontIcon = new FontIcon();
    private final SimpleStatusLabel<CustomerStatus> customerStatusLabel;
    private final SimpleStatusLabel<ContractStatus> contractStatusLabel;

    private final BasicQuerySearchResultsUtil resultsUtil = new BasicQuerySearchResultsUtil();

    public CustomerSearchResultListCell() {
        getStyleClass().add("customer-search-result-list-cell");

        line1Label.getStyleClass().add("label1");
        line2Label.getStyleClass().add("label2");

        customerStatusLabel = createStatusLabel();
        contractStatusLabel = createStatusLabel();

        VBox vBox = new VBox(line1Label, line2Label);
        vBox.getStyleClass().add("vbox");
        HBox.setHgrow(vBox, Priority.ALWAYS);

        HBox hBox = new HBox(fontIcon, vBox, customerStatusLabel, contractStatusLabel);
        hBox.getStyleClass().add("hbox");
        // Hiding the row for null items keeps an empty cell from showing the icon and text left
        // from an earlier item, since updateItem does not clear them.
        hBox.visibleProperty().bind(itemProperty().isNotNull());
        // A preferred width of zero stops long text from widening the cell. The row takes the
        // width the list gives it, and the growing VBox absorbs it.
        hBox.setPrefWidth(0);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphic(hBox);
    }

    /**
     * Both badges share this setup. Each keeps at least its preferred width, leaves the layout
     * while its status is null, and shows the enum name in title case, or empty text for null.
     */
    private <T extends Status> SimpleStatusLabel<T> createStatusLabel() {
        SimpleStatusLabel<T> customerStatusStatusLabel = new SimpleStatusLabel<>();
        customerStatusStatusLabel.setMinWidth(Region.USE_PREF_SIZE);
        customerStatusStatusLabel.visibleProperty().bind(customerStatusStatusLabel.statusProperty().isNotNull());
        customerStatusStatusLabel.managedProperty().bind(customerStatusStatusLabel.statusProperty().isNotNull());
        customerStatusStatusLabel.setStringProvider(status -> status != null ? EnumUtil.formatEnumNameAsTitleCase(status.name()) : "");
        return customerStatusStatusLabel;
    }

    @Override
    protected void updateItem(BasicQuerySearchResults item, boolean empty) {
        super.updateItem(item, empty);

        // Both badges are reset on every update so a reused cell never keeps the previous item's
        // badge. At most one is set again below.
        customerStatusLabel.setStatus(null);
        contractStatusLabel.setStatus(null);

        if (!empty) {
            fontIcon.setIconCode(resultsUtil.getIkon(item));
            line1Label.setText(resultsUtil.getLine1(item));
            line2Label.setText(resultsUtil.getLine2(item));

            // A status that is neither a CustomerStatus nor a ContractStatus, or a null status,
            // leaves both badges hidden.
            Status status = resultsUtil.getStatus(item);
            if (status instanceof CustomerStatus) {
                customerStatusLabel.setStatus((CustomerStatus)status);
            }
            else if (status instanceof ContractStatus) {
                contractStatusLabel.setStatus((ContractStatus)status);
            }
        }
    }
}
