/*
 * Form for creating a broker instance. The user picks a broker from a list the caller fills, sees
 * its code read-only, chooses a connection type, and enters the contract start and end dates. Each
 * field is bound to a property of this view, and the caller reads the chosen values through the
 * getters once the form returns, as BrokerInstancesController does. Connection type defaults to
 * SHARED, and both dates default to today.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.time.LocalDate;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;

import net.synedra.validatorfx.Check;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerConnectionType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;

public class NewBrokerInstanceFormView extends FormView {

    /**
     * The form starts with this list empty; the caller fills it through getSupportedBrokers after
     * construction.
     */
    private final ObservableList<Broker> supportedBrokers = FXCollections.observableArrayList();
    private final ObjectProperty<BrokerConnectionType> connectionType = new SimpleObjectProperty<>( this, "connectionType", BrokerConnectionType.SHARED );
    private final ObjectProperty<Broker> broker = new SimpleObjectProperty<>( this, "selectedBroker" );
    /**
     * This property has no bean or name. It only feeds the read-only Broker Reference field, and
     * the broker listener keeps it in step.
     */
    private final StringProperty brokerCode = new SimpleStringProperty();
    /**
     * Both dates default to today, so the end-date check fails until the end date is moved past
     * the start.
     */
    private final ObjectProperty<LocalDate> startDate = new SimpleObjectProperty<>( this, "startDate", LocalDate.now());
    private final ObjectProperty<LocalDate> endDate = new SimpleObjectProperty<>( this, "endDate", LocalDate.now());

    @Inject
    public NewBrokerInstanceFormView(CrmShell shell, Provider<BrokerListCell> brokerListCellProvider) {
        super(shell);

        setFieldLabelPosition(Side.LEFT);

        // The form has one page with a 200-pixel label width, and one section with five fields in
        // display order.
        setForm( Form.create().withPages(
                Page.create().withLabelWidth(200).withSections(
                        Section.create().withFields(
                                SingleChoiceField.<Broker>create().withLabel("Broker:")
                                        .withId("broker")
                                        .withType(SingleChoiceField.Type.DROPDOWN)
                                        .withButtonCell( brokerListCellProvider.get() )
                                        .withCellFactory(it -> brokerListCellProvider.get())
                                        .withOptions( supportedBrokers )
                                        .withRequestingFocus(true)
                                        .withValueProperty( broker )
                                ,
                                TextField.create().withId("broker.reference")
                                        .withLabel( "Broker Reference:" )
                                        .withEditable(false)
                                        .withValueProperty(brokerCode),
                                SingleChoiceField.<BrokerConnectionType>create()
                                    .withLabel("Connection Type:")
                                    .withId("connection.type")
                                    .withRequired(true)
                                        .withType( SingleChoiceField.Type.BUTTONS)
                                    .withConverter( new SimpleStringConverter<BrokerConnectionType>( it -> {
                                        // TODO: not pretty: find another way to refer to the BrokerConnectionType enum labels
                                        return switch ( it ) {
                                            // CONNECTION_PER_PRODUCT is shown as "Multiple". A
                                            // switch expression with no default must cover every
                                            // constant, so adding a BrokerConnectionType constant
                                            // stops this from compiling until a label is added.
                                            case SHARED -> "Shared";
                                            case CONNECTION_PER_PRODUCT -> "Multiple";
                                        };
                                    }))
                                    .withOptions(
                                            BrokerConnectionType.SHARED,
                                            BrokerConnectionType.CONNECTION_PER_PRODUCT )
                                    .withValueProperty( connectionTypeProperty() ),
                                DateField.create()
                                    .withId("contract.start")
                                    .withLabel( "Contract Start:" )
                                        .withValueProperty(startDate)
                                    .withRequired(true, "A start date is required."),
                                DateField.create()
                                        .withId("contract.end")
                                        .withLabel( "Contract End:" )
                                        .withValueProperty(endDate)
                                        .withRequired(true, "An end date is required.")
                                        .withCheck(createEndDateValidator())
                        ))));


        // Whenever the selected broker changes, its code is copied into the read-only reference
        // field.
        broker.addListener(it -> brokerCode.set(getBroker().getBrokerCode()));
    }

    /**
     * Reports an error when both dates are set and the start is not strictly before the end. A
     * start and end on the same day fail, while an end one day later passes. When either date is
     * null this check adds nothing, and the required-field rules report the missing date.
     */
    private Consumer<Check.Context> createEndDateValidator() {
        return context -> {
            if (startDate.get() != null && endDate.get() != null && !startDate.get().isBefore(endDate.get())) {
                context.error("The end date must be after the start date.");
            }
        };
    }

    /**
     * This returns the list the dropdown was built from, so changes the caller makes to it change
     * the dropdown's options.
     */
    public final ObservableList<Broker> getSupportedBrokers() {
        return supportedBrokers;
    }

    /**
     * The controller reads this, the broker and both dates after submit to build the new instance.
     */
    public final BrokerConnectionType getConnectionType() {
        return connectionType.get();
    }

    public final ObjectProperty<BrokerConnectionType> connectionTypeProperty() {
        return connectionType;
    }

    public final void setConnectionType(BrokerConnectionType connectionType) {
        this.connectionType.set(connectionType);
    }

    public final Broker getBroker() {
        return broker.get();
    }

    public final ObjectProperty<Broker> brokerProperty() {
        return broker;
    }

    public final void setBroker(Broker broker) {
        this.broker.set(broker);
    }

    public final LocalDate getStartDate() {
        return startDate.get();
    }

    public final ObjectProperty<LocalDate> startDateProperty() {
        return startDate;
    }

    public final void setStartDate(LocalDate startDate) {
        this.startDate.set(startDate);
    }

    public final LocalDate getEndDate() {
        return endDate.get();
    }

    public final ObjectProperty<LocalDate> endDateProperty() {
        return endDate;
    }

    public final void setEndDate(LocalDate endDate) {
        this.endDate.set(endDate);
    }
}
