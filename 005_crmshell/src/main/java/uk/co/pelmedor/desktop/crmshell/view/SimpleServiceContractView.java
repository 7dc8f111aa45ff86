/*
 * A horizontal row that shows one service contract as an icon, a title, a product line and,
 * depending on a constructor flag, a status badge and supply address or a dropdown arrow. The
 * layout is fixed once in the constructor. In list mode the status label and address label are
 * added and no arrow button. Otherwise the arrow button is added and the "button-cell" style class
 * applies. Every change to the contract property runs updateItem, which rewrites all labels, their
 * visibility and the icon from the new contract. The arrow shows only while showDropdownArrow is
 * true, which it is not by default.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.text.WordUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.desktop.crmshell.StatusLabel;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class SimpleServiceContractView extends HBox {

    private final Label titleLabel = new Label();
    private final Label productLabel = new Label();
    private final Label addressLabel = new Label();
    /**
     * Built with false, which is passed straight to StatusLabel; the status text itself comes from
     * the string provider set in the constructor.
     */
    private final StatusLabel<ContractStatus> statusLabel = new StatusLabel<>(false);
    private final FontIcon fontIcon = new FontIcon();

    /**
     * Drives both visibility and layout space of the arrow; it only has an effect outside list
     * mode, since the arrow button is never added there.
     */
    private final BooleanProperty showDropdownArrow = new SimpleBooleanProperty(false);

    /**
     * The flag is read only here, so a view cannot switch between list and button layout later; a
     * new instance is needed.
     */
    public SimpleServiceContractView(boolean cellIsUsedInsideListView) {

        getStyleClass().add("simple-service-contract-view");

        setMaxWidth(Double.MAX_VALUE);
        // Negative infinity is the JavaFX "use preferred size" marker, so the row never grows
        // taller than its content needs.
        setMaxHeight(Double.NEGATIVE_INFINITY);

        if(!cellIsUsedInsideListView) {
            getStyleClass().add("button-cell");
        }

        titleLabel.getStyleClass().add("title-label");
        titleLabel.setMaxWidth(Double.MAX_VALUE);
        // Lets the title take all spare width in the title box, which pushes the status badge,
        // when present, to the right edge.
        HBox.setHgrow(titleLabel, Priority.ALWAYS);

        productLabel.getStyleClass().add("subtitle-label");

        addressLabel.getStyleClass().add("subtitle-label");

        // A minimum width of "use preferred size" keeps the status badge from being truncated when
        // the row is narrow.
        statusLabel.setMinWidth(Double.NEGATIVE_INFINITY);
        // Lower-cases the status label and then capitalises each word, so a label such as "IN
        // PROGRESS" shows as "In Progress"; a null status shows as empty text.
        statusLabel.setStringProvider(status -> status != null ? WordUtils.capitalize(status.getLabel().toLowerCase()) : "");

        var titleBox = new HBox(titleLabel);
        titleBox.getStyleClass().add("title-box");

        // The status badge and address line exist only in list mode, so setting them in button
        // mode changes labels that are never shown.
        if(cellIsUsedInsideListView) {
            titleBox.getChildren().add(statusLabel);
        }

        var textBox = new VBox();
        textBox.setAlignment(Pos.CENTER_LEFT);
        textBox.getStyleClass().add("text-box");
        HBox.setHgrow(textBox, Priority.ALWAYS);
        textBox.getChildren().add(titleBox);

        if(cellIsUsedInsideListView) {
            textBox.getChildren().add(addressLabel);
        }

        textBox.getChildren().add(productLabel);

        var arrow = new Region();
        arrow.getStyleClass().add("arrow");
        var arrowButton = new StackPane(arrow);
        arrowButton.getStyleClass().add("arrow-button");

        // Binding managed as well as visible means a hidden arrow takes up no space in the row.
        arrow.visibleProperty().bind(showDropdownArrowProperty());
        arrow.managedProperty().bind(showDropdownArrowProperty());

        if(cellIsUsedInsideListView)  {
            getChildren().setAll(fontIcon, textBox);

        } else {
            getChildren().setAll(fontIcon, textBox, arrowButton);
        }

        setAlignment(Pos.CENTER_LEFT);

        // Listeners
        contractProperty().addListener(it -> updateItem(getContract()));

        // Tooltips
        UIUtil.installTooltip(titleLabel);
        UIUtil.installTooltip(addressLabel);
        UIUtil.installTooltip(productLabel);
    }

    public BooleanProperty showDropdownArrowProperty() {
        return showDropdownArrow;
    }

    /**
     * Refreshes all labels and the icon from the given contract; null clears the row. Labels are
     * cleared when the contract has no product contract definition.
     */
    public void updateItem(ServiceContract contract) {

        if (contract != null) {

            fontIcon.setVisible(true);

            // Title, product, address and status all come through the product contract definition;
            // without one, only the icon is still set below.
            var productContractDefinition = contract.getProductContractDefinition();
            if (productContractDefinition != null) {
                titleLabel.setText(productContractDefinition.getName());

                Product product = productContractDefinition.getProduct();
                if(product != null)
                    productLabel.setText("# " + contract.getId() + " / Product: " + product.getName());
                else
                    productLabel.setText("(No product found))");

                // Only energy supply contracts have an address line; for every other type the
                // label is hidden and unmanaged so it leaves no gap.
                if(contract instanceof EnergySupplyContract<?> energySupplyContract) {
                    var supplyAddress = energySupplyContract.getSupplyAddress();
                    if(supplyAddress != null)
                        addressLabel.setText(supplyAddress.getFlatAddressLine());
                    else
                        addressLabel.setText("Non provided");
                    addressLabel.setVisible(true);
                    addressLabel.setManaged(true);
                } else {
                    addressLabel.setVisible(false);
                    addressLabel.setManaged(false);
                }

                statusLabel.setVisible(true);
                statusLabel.setStatus(contract.getContractStatus());
            } else {
                titleLabel.setText("");
                productLabel.setText("");
                addressLabel.setText("");
                addressLabel.setVisible(false);
                addressLabel.setManaged(false);
                statusLabel.setVisible(false);
            }

            // Picks the icon by contract subtype; if none of these types match, the icon keeps
            // whatever code the previous contract left on it.
            if(contract instanceof ElectricitySupplyContract) {
                fontIcon.setIconCode(CrmIcon.ELECTRICITY);
            } else if(contract instanceof GasSupplyContract) {
                fontIcon.setIconCode(CrmIcon.GAS);
            } else if(contract instanceof DeviceContract) {
                fontIcon.setIconCode(CrmIcon.DEVICE);
            }

            // Runs after the chain above and on its own, so a contract that is also a
            // SubscriptionContract ends up with the subscription icon.
            if(contract instanceof SubscriptionContract) {
                fontIcon.setIconCode(CrmIcon.SUBSCRIPTION);
            }

        } else {

            // The address label is cleared and hidden here as well, so no stale address remains.
            titleLabel.setText("");
            productLabel.setText("");
            addressLabel.setText("");
            addressLabel.setVisible(false);
            addressLabel.setManaged(false);

            fontIcon.setVisible(false);
            statusLabel.setVisible(false);
        }
    }

    /***************************************************************************
     *
     * Properties
     *
     **************************************************************************/

    // --- Contract
    public ServiceContract getContract() {
        return contract.get();
    }
    public ObjectProperty<ServiceContract> contractProperty() {
        return contract;
    }
    public void setContract(ServiceContract value) {
        contract.set(value);
    }
    /**
     * Field initialisers run before the constructor body whatever their position, so this property
     * already exists when the constructor adds its listener.
     */
    private final ObjectProperty<ServiceContract> contract = new SimpleObjectProperty<>(this, "contract");
}
