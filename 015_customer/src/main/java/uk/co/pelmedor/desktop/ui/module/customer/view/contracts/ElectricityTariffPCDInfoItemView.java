/*
 * List cell view that shows one electricity tariff PCD record: its id, name, customer type,
 * creation date and sales period, refreshed whenever its item changes.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ElectricityTariffPCDInfoItemView extends AdvancedItemView<ElectricityTariffPCDInfo, Status> {

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatters.Date.SHORT_FORMATTER;
    /**
     * A single CustomerTypeUtil is shared by every instance, since the field is static.
     */
    private static final CustomerTypeUtil customerTypeUtil = new CustomerTypeUtil();

    public ElectricityTariffPCDInfoItemView() {
        getStyleClass().add("electricity-tariff-pcd-info-item-view");
        setInnerAlignment(Pos.CENTER_LEFT);
        // The status label is always hidden, which is why the item listener never sets a status.
        setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_HIDE);
        setIcon(CrmIcon.ELECTRICITY);

        GridPane gridPane = getGridPane();

        VBox createdOnBox = createCreatedOnBox();

        // Each column has equal min, pref and max widths, fixing it at 100 or 200 pixels so rows
        // line up down the list.
        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();

        col1.setMinWidth(100);
        col1.setPrefWidth(100);
        col1.setMaxWidth(100);

        col2.setMinWidth(200);
        col2.setPrefWidth(200);
        col2.setMaxWidth(200);

        Label salesStartEndLabel = createFieldTitleLabel("Sales Start / End");
        Label salesStartEndValue = createFieldValueLabel();

        gridPane.getColumnConstraints().setAll(col1, col2);

        // Column 0 holds the created-on box from the base class, and column 1 holds the sales
        // period.
        gridPane.add(createdOnBox, 0, 0);


        gridPane.add(createColumnBox(salesStartEndLabel, salesStartEndValue), 1, 0);

        // Runs on every item change. When the item becomes null, nothing is cleared, so the labels
        // keep the previous item's text.
        itemProperty().addListener(obs -> {
            ElectricityTariffPCDInfo pcd = getItem();

            if (pcd != null) {

                setSuperTitle("#" + pcd.getPcdId());
                setTitle(pcd.getPcdName());

                setSubtitle(customerTypeUtil.getDisplayName(pcd.getCustomerType()));
                // The created-on value passes through TimeUtils.LondonTime.startOfDay before it is
                // shown.
                setCreatedOn(TimeUtils.LondonTime.startOfDay(pcd.getCreatedOn()));

                LocalDate salesStartDate = pcd.getSalesStartDate();
                LocalDate salesEndDate = pcd.getSalesEndDate();

                // Both sales dates must be non-null, because DateTimeFormatter.format throws
                // NullPointerException on null. The text reads as the start date, the word "to",
                // then the end date.
                salesStartEndValue.setText(DATE_FORMATTER.format(salesStartDate) + " to " + DATE_FORMATTER.format(salesEndDate));
            }

        });

    }
}
