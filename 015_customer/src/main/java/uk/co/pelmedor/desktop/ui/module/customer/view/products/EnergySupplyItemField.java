/*
 * Builds the empty and filled displays for energy supply contracts, leaving icons, the empty
 * caption and the measuring-point label to subclasses. The empty display is an icon over a
 * caption. The filled display is a titled pane whose 2x2 grid shows supply address and
 * measuring-point number in the top row and last month's usage and cost below. Its title is the
 * contract definition name and its subtitle the product name, each cut to 50 characters.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.gemsfx.TextView;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.desktop.crmshell.CrmTitledPane;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;

abstract class EnergySupplyItemField<T extends EnergySupplyContract<?>> extends ServiceContractItemField<T> {

    /**
     * Longest title or subtitle kept whole; a 60-character name shows as its first 50 characters
     * plus "...", 53 in all.
     */
    private static final int MAX_LENGTH = 50;

    public EnergySupplyItemField() {
        super();
    }

    @Override
    protected Node createEmptyContent() {
        Label label = new Label(getEmptyLabelText());
        VBox content = new VBox();
        // getEmptyIcon and getFilledIcon are called on each build, and a node can have only one
        // parent, so implementations return a fresh node each time, as ElectricityItemField does.
        content.getChildren().add(getEmptyIcon());
        content.getChildren().add(label);
        content.getStyleClass().add("service-item");
        content.getStyleClass().add("service-item-empty");
        return content;
    }

    /**
     * Caption for the measuring-point number, such as "MPAN:" for electricity.
     */
    protected abstract String getMPRNLabel();

    @Override
    protected abstract Node getFilledIcon();

    @Override
    protected abstract Node getEmptyIcon();

    @Override
    protected abstract String getEmptyLabelText();

    @Override
    protected Node createFilledContent(T contract) {
        // 1
        Label lastMonthUsageLabel = new Label("Last Month's Usage:");
        lastMonthUsageLabel.getStyleClass().add("field-label");

        CrmLabel lastMonthUsageValue = new CrmLabel();

        lastMonthUsageValue.getStyleClass().add("field-value");
        // Usage and cost always read "Unknown"; this method fills in no figures for them.
        lastMonthUsageValue.setText("Unknown");

        VBox left1 = new VBox();

        left1.getChildren().add(lastMonthUsageLabel);
        left1.getChildren().add(lastMonthUsageValue);
        left1.getStyleClass().add("field");

        // 2
        Label lastMonthCostLabel = new Label("Last Month's Cost:");
        lastMonthCostLabel.getStyleClass().add("field-label");

        CrmLabel lastMonthCostValue = new CrmLabel();

        lastMonthCostValue.getStyleClass().add("field-value");
        lastMonthCostValue.setText("Unknown");

        VBox right1 = new VBox();

        right1.getChildren().add(lastMonthCostLabel);
        right1.getChildren().add(lastMonthCostValue);
        right1.getStyleClass().add("field");

        // 3
        Label supplyAddress = new Label("Supply Address:");
        supplyAddress.getStyleClass().add("field-label");

        TextView supplyAddressValueLabel = new TextView();

        supplyAddressValueLabel.getStyleClass().add("field-value");
        // A fixed 100-pixel preferred and minimum height keeps room for a multi-line address.
        supplyAddressValueLabel.setPrefHeight(100);
        supplyAddressValueLabel.setMinHeight(100);

        SummarizedAddress adr =  contract.getSupplyAddress();
        // A missing address shows a placeholder instead of blank text.
        if (adr != null) {
            supplyAddressValueLabel.setText(adr.getFlatAddress());
        } else {
            supplyAddressValueLabel.setText("None provide");
        }

        VBox left2 = new VBox();

        left2.getChildren().add(supplyAddress);
        left2.getChildren().add(supplyAddressValueLabel);
        left2.getStyleClass().add("field");

        // 4
        Label mpanLabel = new Label(getMPRNLabel());
        mpanLabel.getStyleClass().add("field-label");

        CrmLabel mpanValueLabel = new CrmLabel();

        mpanValueLabel.getStyleClass().add("field-value");

        RegistrableMeasurementPoint measuringPoint = contract.getMeasuringPoint();
        // Without a measuring point the number label stays empty.
        if (measuringPoint != null) {
            mpanValueLabel.setText(measuringPoint.getMprn());
        }

        VBox right2 = new VBox();

        right2.getChildren().add(mpanLabel);
        right2.getChildren().add(mpanValueLabel);
        right2.getStyleClass().add("field");

        // left side
        ColumnConstraints col1 = new ColumnConstraints();
        // Two equal 50% columns split the grid between left and right fields.
        col1.setPercentWidth(50);

        // right side
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(50);

        GridPane center = new GridPane();
        center.getStyleClass().add("grid");

        // GridPane.add takes column then row: address and number form row 0, usage and cost row 1.
        center.add(left2, 0, 0);
        center.add(right2, 1, 0);
        center.add(left1, 0, 1);
        center.add(right1, 1, 1);

        center.getColumnConstraints().addAll(col1, col2);

        CrmTitledPane container = new CrmTitledPane();

        container.setIcon(getFilledIcon());

        ProductContractDefinition productContractDefinition = contract.getProductContractDefinition();
        // Without a contract definition the pane gets neither title nor subtitle.
        if (productContractDefinition != null) {
            String pcdName = productContractDefinition.getName();
            // A null name is passed through unchanged.
            if (pcdName != null && pcdName.length() > MAX_LENGTH) {
                container.setTitle(pcdName.substring(0, MAX_LENGTH) + "...");
            } else {
                container.setTitle(pcdName);
            }

            // A definition is expected to carry a product; only the product's name is checked for
            // null.
            Product product = productContractDefinition.getProduct();
            final String productName = product.getName();
            if (productName != null && productName.length() > MAX_LENGTH) {
                container.setSubtitle(productName.substring(0, MAX_LENGTH) + "...");
            } else {
                container.setSubtitle(productName);
            }

        }

        container.setContent(center);
        // service-item is shared with the empty display, and service-item-filled marks this state.
        container.getStyleClass().addAll("service-item", "service-item-filled");

        return container;
    }
}
