/*
 * A grid form of eleven search inputs, nine text fields and two enum combo boxes. One shared
 * listener rebuilds a fresh CustomerSearchRequest from every input whenever any of them changes,
 * and publishes it through the request property. Readers such as a search button can therefore
 * call getRequest at any time instead of collecting the field values themselves.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import uk.co.pelmedor.crm.contract.management.model.CustomerSearchRequest;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;

public class CustomerSearchSettingsView extends GridPane {


    private final ComboBox<CustomerType> typeBox = new ComboBox<>();
    private final ComboBox<CustomerStatus> statusBox = new ComboBox<>();
    private final TextField firstNameField = new TextField();
    private final TextField lastNameField = new TextField();
    private final TextField townField = new TextField();
    private final TextField postalCodeField = new TextField();
    private final TextField idField = new TextField();
    private final TextField emailAddressField = new TextField();
    private final TextField contractIdField = new TextField();
    private final TextField companyNameField = new TextField();
    private final TextField companyRegistrationNumberField = new TextField();


    public CustomerSearchSettingsView() {
        getStyleClass().add("customer-search-settings-view");

        // Caps the grid at its preferred size so it does not stretch to fill its parent, which
        // lets a parent's alignment centre it.
        setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);

        // The boxes start with no selection, so the status and type in the request stay null until
        // the user picks a value.
        this.statusBox.getItems().setAll(CustomerStatus.values());
        this.statusBox.setConverter(new EnumStringConverter<>());
        // A max width of Double.MAX_VALUE lets the combo boxes grow to their column width when
        // fill width is set below.
        this.statusBox.setMaxWidth(Double.MAX_VALUE);
        this.typeBox.getItems().setAll(CustomerType.values());
        this.typeBox.setConverter(new EnumStringConverter<>());
        this.typeBox.setMaxWidth(Double.MAX_VALUE);

        // One listener for every input. Because updateRequest reads each property again, each
        // property becomes valid once more, so the invalidation listener keeps firing on later
        // edits.
        final InvalidationListener updateRequestListener = it -> updateRequest();

        firstNameField.textProperty().addListener(updateRequestListener);
        lastNameField.textProperty().addListener(updateRequestListener);

        statusBox.valueProperty().addListener(updateRequestListener);
        typeBox.valueProperty().addListener(updateRequestListener);

        townField.textProperty().addListener(updateRequestListener);
        postalCodeField.textProperty().addListener(updateRequestListener);
        idField.textProperty().addListener(updateRequestListener);
        emailAddressField.textProperty().addListener(updateRequestListener);

        contractIdField.textProperty().addListener(updateRequestListener);
        companyNameField.textProperty().addListener(updateRequestListener);
        companyRegistrationNumberField.textProperty().addListener(updateRequestListener);


        final Label typeLabel = new Label("Type");
        final Label statusLabel = new Label("Status");
        final Label firstNameLabel = new Label("First name");
        final Label lastNameLabel = new Label("Last name");
        final Label townLabel = new Label("Town");
        final Label postalCodeLabel = new Label("Postal code");
        final Label idLabel = new Label("ID");
        final Label emailAddressLabel = new Label("EMail");
        final Label contractIdLabel = new Label("Contract ID");
        final Label companyNameLabel = new Label("Company name");
        final Label companyRegistrationNumberLabel = new Label("Company reg. number");

        // Labels sit in columns 0 and 2 and their inputs in columns 1 and 3, giving two pairs per
        // row; row 5 holds only the contract ID pair.
        add(firstNameLabel, 0, 0);
        add(lastNameLabel, 2, 0);
        add(idLabel, 0, 1);
        add(emailAddressLabel, 2, 1);
        add(typeLabel, 0, 2);
        add(statusLabel, 2, 2);
        add(postalCodeLabel, 0, 3);
        add(townLabel, 2, 3);
        add(companyRegistrationNumberLabel, 0, 4);
        add(companyNameLabel, 2, 4);
        add(contractIdLabel, 0, 5);

        add(firstNameField, 1, 0);
        add(lastNameField, 3, 0);
        add(idField, 1, 1);
        add(emailAddressField, 3, 1);
        add(typeBox, 1, 2);
        add(statusBox, 3, 2);
        add(postalCodeField, 1, 3);
        add(townField, 3, 3);
        add(companyRegistrationNumberField, 1, 4);
        add(companyNameField, 3, 4);
        add(contractIdField, 1, 5);


        // Makes each input fill its cell's width, so fields in the same column line up to the
        // widest one.
        GridPane.setFillWidth(firstNameField, true);
        GridPane.setFillWidth(lastNameField, true);
        GridPane.setFillWidth(idField, true);
        GridPane.setFillWidth(emailAddressField, true);
        GridPane.setFillWidth(typeBox, true);
        GridPane.setFillWidth(statusBox, true);
        GridPane.setFillWidth(postalCodeField, true);
        GridPane.setFillWidth(townField, true);
        GridPane.setFillWidth(companyRegistrationNumberField, true);
        GridPane.setFillWidth(companyNameField, true);
        GridPane.setFillWidth(contractIdField, true);

    }


    /**
     * Builds a new request object each time instead of changing the old one. Since the reference
     * changes, the property notifies its listeners on every edit. Empty text fields give empty
     * strings, and unselected combo boxes give null.
     */
    private void updateRequest() {

        CustomerSearchRequest request = new CustomerSearchRequest();

        request.setFirstName(firstNameField.getText());
        request.setLastName(lastNameField.getText());
        request.setTown(townField.getText());
        request.setPostalCode(postalCodeField.getText());
        request.setId(idField.getText());
        request.setEmailAddress(emailAddressField.getText());
        request.setContractId(contractIdField.getText());
        request.setCompanyName(companyNameField.getText());
        request.setCompanyRegistrationNumber(companyRegistrationNumberField.getText());
        request.setStatus(statusBox.getValue());
        request.setType(typeBox.getValue());

        this.requestProperty().set(request);

    }


    /**
     * Starts with an empty request, so getRequest returns a non-null value even before the user
     * edits anything. A value set through setRequest is replaced by the next edit.
     */
    private final ObjectProperty<CustomerSearchRequest> request = new SimpleObjectProperty<>(this, "request", new CustomerSearchRequest());

    public final CustomerSearchRequest getRequest() {
        return request.get();
    }

    public final ObjectProperty<CustomerSearchRequest> requestProperty() {
        return request;
    }

    public final void setRequest(
        final CustomerSearchRequest request) {
        this.request.set(request);
    }
}
