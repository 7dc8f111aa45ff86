/*
 * Renders one `QuotationLite` as a two-row grid. The top row holds the status dot and the
 * quotation name; the bottom row holds the assignee, with a user icon, and the expiry date. All
 * nodes are built once in the constructor and reused as the table recycles the cell. `updateItem`
 * only refreshes texts, status and style classes. A null item removes the graphic, and a later
 * non-null item restores it.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;

import com.dlsc.gemsfx.gridtable.GridTableCell;

import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.desktop.crmshell.StatusDot;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class SimpleQuotationCell extends GridTableCell<QuotationLite, QuotationLite> {

    /**
     * Two-digit day, abbreviated month and four-digit year separated by dashes. The month text
     * follows the default locale, because `ofPattern` is called without one.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd-MMM-yyyy");

    private final StatusDot<State> statusDot = new StatusDot<>();
    private final Label quotationNameLabel = new Label();
    private final Label assignedNameLabel;
    private final Label expiredDateLabel;
    private final GridPane gridPane;

    public SimpleQuotationCell() {
        quotationNameLabel.getStyleClass().add("quotation-name-label");

        assignedNameLabel = new Label();
        FontIcon fontIcon = new FontIcon();
        fontIcon.setIconSize(15);
        fontIcon.setIconCode(CrmIcon.USER);
        assignedNameLabel.setGraphic(fontIcon);
        assignedNameLabel.setGraphicTextGap(5);
        assignedNameLabel.getStyleClass().add("assigned-name-label");

        expiredDateLabel = new Label();
        expiredDateLabel.getStyleClass().add("expired-date-label");

        gridPane = new GridPane();
        gridPane.getStyleClass().add("inner-pane");
        gridPane.setHgap(10);
        gridPane.setPrefWidth(250);
        gridPane.add(statusDot, 0, 0);
        // The name spans columns 1 and 2 of the first row, above both the assignee and the date.
        gridPane.add(quotationNameLabel, 1, 0, 2, 1);
        gridPane.add(assignedNameLabel, 1, 1);
        gridPane.add(expiredDateLabel, 2, 1);

        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.NEVER);
        // `Double.NEGATIVE_INFINITY` equals `Region.USE_PREF_SIZE`, so the status-dot column never
        // shrinks below its preferred width.
        col1.setMinWidth(Double.NEGATIVE_INFINITY);

        ColumnConstraints col2 = new ColumnConstraints();
        col2.setHalignment(HPos.LEFT);
        col2.setHgrow(Priority.SOMETIMES);
        col2.setPrefWidth(130);

        ColumnConstraints col3 = new ColumnConstraints();
        col3.setHalignment(HPos.CENTER);
        col3.setHgrow(Priority.SOMETIMES);

        RowConstraints row1 = new RowConstraints();
        row1.setVgrow(Priority.NEVER);

        RowConstraints row2 = new RowConstraints();
        row2.setVgrow(Priority.NEVER);

        gridPane.getColumnConstraints().addAll(col1, col2, col3);
        gridPane.getRowConstraints().addAll(row1, row2);

        setText("");
        setGraphic(gridPane);
    }

    @Override
    protected void updateItem(QuotationLite item, boolean empty) {
        super.updateItem(item, empty);

        // Only a null item clears the cell; the `empty` flag is not consulted separately.
        if (item == null) {
            setText("");
            setGraphic(null);
        } else {
            statusDot.setStatus(item.status());
            quotationNameLabel.setText(item.name());

            assignedNameLabel.setText(item.assignee());
            // The expiry date is formatted directly, so a quotation with a null `expiredDate()`
            // throws `NullPointerException` here.
            expiredDateLabel.setText(item.expiredDate().format(DATE_TIME_FORMATTER));
            // Style classes are reset on every update because cells are reused. Without this, an
            // "expired" class from a previous item would stay on a non-expired one. "label" is
            // included because `setAll` replaces the Label's default class.
            expiredDateLabel.getStyleClass().setAll("label", "expired-date-label");

            if (Objects.equals(item.status(), State.EXPIRED)) {
                expiredDateLabel.getStyleClass().setAll("label", "expired-date-label", "expired");
            }

            setText("");
            // The graphic is set again because the null branch may have removed it on an earlier
            // update.
            setGraphic(gridPane);
        }
    }
}
