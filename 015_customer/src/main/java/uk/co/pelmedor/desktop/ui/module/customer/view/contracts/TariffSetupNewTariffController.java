/*
 * Drives the first tariff-setup step: it shows the customer's current tariff contract definition
 * in read-only labels and offers the customer's other electricity tariff definitions in a search
 * combo box. The owner supplies the customer, the current tariff and related values through JavaFX
 * properties. initialize wires listeners so that a new current tariff refills the labels and a new
 * customer starts a load of offers through the shell. The combo box value and the override
 * checkbox are bound both ways to properties, so the choice can be read through getNewTariffPcd
 * and isOverrideTemporarily. setupValidator adds a check that fails while no new tariff is chosen.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import net.synedra.validatorfx.Validator;

import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemComboBox;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListCell;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TariffSetupNewTariffController implements Initializable
{

    /**
     * Short date format used for the created-on label and for both ends of the sales range.
     */
    private final DateTimeFormatter formatter             = DateTimeFormatters.Date.SHORT_FORMATTER;

    @FXML
    public Label                    currentTariffIdLabel;

    @FXML
    public Label                    currentTariffNameLabel;

    @FXML
    public Label                    currentTariffTypeLabel;

    @FXML
    public Label                    currentTariffCreatedOnLabel;

    @FXML
    public Label                    currentTariffRatePlanLabel;

    @FXML
    public Label                    currentTariffSalesRangeLabel;

    @FXML
    private CheckBox                overrideCheckBox;

    @FXML
    private AdvancedItemComboBox<ElectricityTariffPCDInfo>  pcdSearchField;

    @Inject
    private ProductContractsService pcdService;

    @Inject
    private CrmShell                shell;

    /**
     * Customer whose offers are loaded; each change clears the offer list and, for a non-null
     * value, starts a new load.
     */
    private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");

    private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<>(this, "meter");

    private final ObjectProperty<ProductContractDefinition> currentTariffPcd = new SimpleObjectProperty<>(this,
            "currentTariffPcd");

    /**
     * Tariff chosen in the combo box, kept equal to the combo box value by the two-way binding in
     * initialize; it stays null until a choice is made, which the validator reports as an error.
     */
    private final ObjectProperty<ElectricityTariffPCDInfo>   newTariffPcd = new SimpleObjectProperty<>(this, "newTariffPcd");

    private final BooleanProperty   overrideTemporarily = new SimpleBooleanProperty(this, "overrideTemporarily", false);

    @Override
    public void initialize(final URL location, final ResourceBundle resources)
    {
        // set up tariff product combo box
        pcdSearchField.setMaxWidth(Double.MAX_VALUE);
        pcdSearchField.setItemViewFactory(comboBox -> new ElectricityTariffPCDInfoItemView());
        pcdSearchField.setSmallItems(true);
        // Minimum, preferred and maximum height are all 85, which pins the field to a fixed
        // height.
        pcdSearchField.setMinHeight(85);
        pcdSearchField.setPrefHeight(85);
        pcdSearchField.setMaxHeight(85);
        // Because the binding depends on valueProperty, a fresh item cell is built for the button
        // each time the value changes.
        pcdSearchField.buttonCellProperty()
                .bind(Bindings.createObjectBinding(() -> new AdvancedItemListCell<>(new ElectricityTariffPCDInfoItemView()),
                        pcdSearchField.valueProperty()));
        // Picking an item sets newTariffPcd, and setting the property from outside selects that
        // item in the field.
        pcdSearchField.valueProperty().bindBidirectional(newTariffPcdProperty());
        overrideCheckBox.selectedProperty().bindBidirectional(overrideTemporarilyProperty());

        // The listener reads the value back with getCurrentTariffPcd, which also revalidates the
        // property so that the next change fires the listener again.
        currentTariffPcd.addListener((InvalidationListener) it -> {

            var tariff = getCurrentTariffPcd();
            if(tariff!=null) {
                // The created date and both sales dates must be non-null, since
                // DateTimeFormatter.format rejects null; an id of 42 is shown as #42.
                currentTariffCreatedOnLabel.setText(formatter.format(tariff.getCreatedDate()));
                currentTariffIdLabel.setText("#"+tariff.getId());
                currentTariffNameLabel.setText(tariff.getName());
                currentTariffRatePlanLabel.setText("---");
                currentTariffSalesRangeLabel.setText(formatter.format(tariff.getProduct().getSalesStartDate())+" - "+ formatter.format(tariff.getProduct().getSalesEndDate()));
                currentTariffTypeLabel.setText("-- unknown --");
            }
            else {
                // A null tariff blanks every label rather than leaving the previous tariff's
                // details on screen.
                currentTariffCreatedOnLabel.setText("");
                currentTariffIdLabel.setText("");
                currentTariffNameLabel.setText("");
                currentTariffRatePlanLabel.setText("");
                currentTariffSalesRangeLabel.setText("");
                currentTariffTypeLabel.setText("");
            }

        });

        customerProperty().addListener((InvalidationListener) it -> {
            // Clearing first means the previous customer's offers are not left in the list while
            // the new list loads, or after the customer becomes null.
            pcdSearchField.getItems().clear();
            var customer = getCustomer();
            if (customer != null) {
                // The service request runs inside the invocation handed to the shell under a
                // progress message; the item list is changed only in the success callback.
                shell.execute(ServiceInvocation.create("Loading products for customer ...",
                                () -> pcdService.getElectricityTariffPCDsBySearchRequest(customer.getId()).execute())
                        .onSuccess(pcdList -> {
                            // the current tariff is not offered as a new tariff
                            var currentTariff = getCurrentTariffPcd();
                            if (currentTariff != null) {
                                // The current tariff is read when the results arrive, not when the
                                // request starts. Entries whose pcdId equals its id are dropped,
                                // with Objects.equals tolerating null ids. The returned list must
                                // be mutable for removeIf.
                                pcdList.removeIf(pcd -> Objects.equals(pcd.getPcdId(), currentTariff.getId()));
                            }
                            pcdSearchField.getItems().setAll(pcdList);
                            // A single remaining offer is preselected: for example, two results
                            // where one is the current tariff leave one, which becomes the value
                            // and so also newTariffPcd.
                            if (pcdList.size() == 1) {
                                pcdSearchField.setValue(pcdList.getFirst());
                            }
                        }));
            }

        });
    }

    public void setupValidator(final Validator validator)
    {
        // The check is keyed to newTariffPcd under the name newTariff, clears its error as soon as
        // that property changes, and draws its decoration on the combo box.
        validator.createCheck()
                .dependsOn("newTariff", newTariffPcdProperty())
                .immediateClear()
                .decorates(pcdSearchField)
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    if(ctx.get("newTariff")==null) {
                        ctx.error("New tariff selection is missing.");
                    }
                });
    }


    public CustomerLite getCustomer()
    {
        return customer.get();
    }

    public ObjectProperty<CustomerLite> customerProperty()
    {
        return customer;
    }

    /**
     * Fires the customer listener, so each call with a non-null customer starts a new offer load.
     */
    public void setCustomer(final CustomerLite customer)
    {
        this.customer.set(customer);
    }

    public ElectricityMeter getMeter()
    {
        return meter.get();
    }

    public ObjectProperty<ElectricityMeter> meterProperty()
    {
        return meter;
    }

    public void setMeter(final ElectricityMeter meter)
    {
        this.meter.set(meter);
    }

    public ProductContractDefinition getCurrentTariffPcd()
    {
        return currentTariffPcd.get();
    }

    public ObjectProperty<ProductContractDefinition> currentTariffPcdProperty()
    {
        return currentTariffPcd;
    }

    public void setCurrentTariffPcd(final ProductContractDefinition currentTariffPcd)
    {
        this.currentTariffPcd.set(currentTariffPcd);
    }

    public ElectricityTariffPCDInfo getNewTariffPcd()
    {
        return newTariffPcd.get();
    }

    public ObjectProperty<ElectricityTariffPCDInfo> newTariffPcdProperty()
    {
        return newTariffPcd;
    }

    public void setNewTariffPcd(ElectricityTariffPCDInfo newTariffPcd)
    {
        this.newTariffPcd.set(newTariffPcd);
    }

    public boolean isOverrideTemporarily()
    {
        return overrideTemporarily.get();
    }

    public BooleanProperty overrideTemporarilyProperty()
    {
        return overrideTemporarily;
    }

    public void setOverrideTemporarily(boolean overrideTemporarily)
    {
        this.overrideTemporarily.set(overrideTemporarily);
    }
}
