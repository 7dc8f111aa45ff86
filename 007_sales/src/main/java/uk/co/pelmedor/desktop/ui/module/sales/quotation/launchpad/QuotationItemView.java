/*
 * Single-row list entry for one quotation, built on AdvancedItemView, whose grid, title, super
 * title, status and menu items it fills. The constructor places assignee, customer name, creation
 * date and product type in four columns of one grid row. A listener on the item property rewrites
 * these cells, the title texts and the status each time a non-null quotation is set. The menu
 * offers five quotation actions, and the base view's status label is kept hidden.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;

import jakarta.inject.Inject;

import java.time.LocalDate;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

public final class QuotationItemView extends AdvancedItemView<QuotationLite, State> {

    private final Label assignedToLabel;
    private final Label customerNameLabel;
    private final Label createDateLabel;
    private final Label supplyLabel;

    private final FontIcon assignedToIcon;

    /**
     * Field injection fills these only after construction, so they are still null while the
     * constructor runs.
     */
    @Inject
    private CrmShell shell;

    @Inject
    private QuotationService quotationService;

    @Inject
    private InfoBus infoBus;

    public QuotationItemView() {
        getStyleClass().addAll("item-view", "quotation-item-view");

        assignedToIcon = new FontIcon();
        assignedToIcon.setIconSize(18);
        assignedToIcon.setIconCode(CrmIcon.USER);

        assignedToLabel = new Label();
        assignedToLabel.getStyleClass().addAll("assigned-name-label");
        assignedToLabel.setGraphic(assignedToIcon);

        customerNameLabel = new Label();
        customerNameLabel.getStyleClass().addAll("customer-name-label");

        createDateLabel = new Label();
        createDateLabel.getStyleClass().add("create-date-label");

        supplyLabel = new Label();
        supplyLabel.getStyleClass().add("supply-type-label");
        // The right margin keeps the product type text away from the row's right edge.
        GridPane.setMargin(supplyLabel, new Insets(0, 20, 0, 0));

        GridPane gridPane = getGridPane();
        // With no horizontal gap, column spacing comes only from margins and style rules.
        gridPane.setHgap(0);

        // Each call returns a new constraints object, so right-aligning the fourth column leaves
        // the other three left-aligned.
        ColumnConstraints col1 = getColumnConstraints();
        ColumnConstraints col2 = getColumnConstraints();
        ColumnConstraints col3 = getColumnConstraints();
        ColumnConstraints col4 = getColumnConstraints();
        col4.setHalignment(HPos.RIGHT);

        gridPane.getColumnConstraints().addAll(col1, col2, col3, col4);

        // One row with a minimum height of 10, content centred vertically, growing only when the
        // grid has spare height.
        RowConstraints row1 = new RowConstraints();
        row1.setMinHeight(10);
        row1.setValignment(VPos.CENTER);
        row1.setVgrow(Priority.SOMETIMES);

        gridPane.getRowConstraints().add(row1);
        gridPane.add(assignedToLabel, 0, 0);
        gridPane.add(customerNameLabel, 1, 0);
        gridPane.add(createDateLabel, 2, 0);
        gridPane.add(supplyLabel, 3, 0);

        initMenuItems();
        // The status is still passed to the base view through setStatus, but its label is never
        // shown.
        setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_HIDE);

        // Update UI when the quotation changes
        itemProperty().addListener(it -> {
            // A null item skips the update, so the row keeps the previous quotation's text.
            QuotationLite quotation = getItem();
            if (quotation != null) {
                setSuperTitle(quotation.id());
                setTitle(quotation.name());
                setStatus(quotation.status());

                String assignee = quotation.assignee();
                assignedToLabel.setText(assignee);
                assignedToIcon.setVisible(assignee != null);

                String customerName = quotation.customerName();
                // Missing values become empty strings so no label is left showing text from an
                // earlier item.
                customerNameLabel.setText((customerName == null) ? "" : customerName);

                LocalDate createDate = quotation.createDate();
                createDateLabel.setText((createDate == null) ? "" : createDate.format(DateTimeFormatters.Date.SHORT_FORMATTER));

                LocalDate expirationDate = quotation.expiredDate();
                // Resets the style classes to the base "label" class plus this label's own class,
                // which removes any "expired" left by a previous item before the check below.
                createDateLabel.getStyleClass().setAll("label", "create-date-label");
                if (expirationDate != null) {
                    // Only an expiry date strictly before today marks the creation date as
                    // expired.
                    if (expirationDate.isBefore(LocalDate.now())) {
                        createDateLabel.getStyleClass().add("expired");
                    }
                }

                String productType = quotation.productType();
                // Lower-cases the value and then capitalises its first letter, so "ELECTRICITY"
                // becomes "Electricity".
                supplyLabel.setText((productType == null) ? "" : StringUtils.capitalize(productType.toLowerCase()));
            }
        });
    }

    private ColumnConstraints getColumnConstraints() {
        ColumnConstraints constraints = new ColumnConstraints();
        constraints.setHalignment(HPos.LEFT);
        return constraints;
    }

    /**
     * setAll replaces whatever the base view's menu list already held with these five actions, in
     * this order.
     */
    private void initMenuItems() {
        MenuItem moveItem = new MenuItem("Move Quotation");
        moveItem.setGraphic(new FontIcon(CrmIcon.MOVE));
        moveItem.getStyleClass().add("move-item");
        moveItem.setOnAction(event -> System.out.println("Move Quotation"));

        MenuItem copyItem = new MenuItem("Copy Quotation");
        copyItem.setGraphic(new FontIcon(CrmIcon.COPY));
        copyItem.getStyleClass().add("copy-item");
        copyItem.setOnAction(event -> System.out.println("Copy Quotation"));

        MenuItem deleteItem = new MenuItem("Delete Quotation");
        deleteItem.setGraphic(new FontIcon(CrmIcon.TRASHCAN));
        deleteItem.getStyleClass().add("delete-item");
        deleteItem.setOnAction(event -> System.out.println("Delete Quotation"));

        MenuItem changeStatusItem = new MenuItem("Change Status");
        changeStatusItem.setGraphic(new FontIcon(CrmIcon.CHANGE_STATE));
        changeStatusItem.getStyleClass().add("change-status-item");
        changeStatusItem.setOnAction(event -> System.out.println("Change Status"));

        MenuItem downloadItem = new MenuItem("Download PDF");
        downloadItem.setGraphic(new FontIcon(CrmIcon.DOCUMENT));
        downloadItem.getStyleClass().add("download-item");
        downloadItem.setOnAction(event -> System.out.println("Download PDF"));

        getMenuItems().setAll(moveItem, copyItem, deleteItem, changeStatusItem, downloadItem);
    }

}
