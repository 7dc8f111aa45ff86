/*
 * Defines a wizard form for registering a new electricity meter against an address. The form has
 * an address page inherited from the base class, a meter selection page and two further field
 * pages. The meter selection field reads the inherited address property and writes its choice into
 * the meters property, so the address picked on the first page drives which meters are offered.
 * Each value the form holds is exposed through the usual JavaFX getter, property and setter trio.
 * The constructor builds and installs the form itself, so callers receive a ready form.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeterType;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.ElectricityMeterSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;

/**
 * Form view whose pages are built once, in the constructor, from the properties declared below.
 */
public class RegisterNewMeterForm extends FormViewWithAddressSection {
    /**
     * Starts as an empty observable list rather than null, so getMeters can be iterated before any
     * selection is made. The meter selection field uses this property as its value.
     */
    private final ObjectProperty<ObservableList<ElectricityMeter>> meters = new SimpleObjectProperty<>(this, "meters", FXCollections.observableArrayList());
    /**
     * These properties start null. createForm attaches none of them to a field, so their values
     * change only through the setters below.
     */
    private final ObjectProperty<ProfileClass> profileClass = new SimpleObjectProperty<>();
    private final ObjectProperty<ZonedDateTime> profileClassDate = new SimpleObjectProperty<>();
    private final StringProperty meterTimeSwitchClass = new SimpleStringProperty();
    private final ObjectProperty<ElectricityMeterType> meterType = new SimpleObjectProperty<>();
    private final ObjectProperty<ZonedDateTime> meterInstallDate = new SimpleObjectProperty<>();
    private final StringProperty stdSettlementConfig = new SimpleStringProperty();
    private final StringProperty lineLossfactor = new SimpleStringProperty();
    private final StringProperty dataCollector = new SimpleStringProperty();
    private final StringProperty meterOperator = new SimpleStringProperty();
    private final StringProperty dataAggregator = new SimpleStringProperty();

    @Inject
    public RegisterNewMeterForm(final CrmShell shell) {
        super(shell);

        // This runs after super(shell), so the inherited address property already exists when
        // createMeterSection binds the selection field to it.
        setForm(createForm());


        getWizard().currentStepIndexProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            switch (getWizard().getCurrentStepIndex()) {
                case 2: {
                    break;
                }
            }
        });
    }

    /* --- meters --- */

    public ObservableList<ElectricityMeter> getMeters() {
        // Returns whichever list object the property holds now. setMeters can swap that object, so
        // code that must follow later changes should listen on metersProperty rather than keep
        // this list.
        return meters.get();
    }

    public ObjectProperty<ObservableList<ElectricityMeter>> metersProperty() {
        return meters;
    }

    /**
     * Replaces the whole list object rather than its contents. Passing null is accepted, after
     * which getMeters returns null.
     */
    public void setMeters(final ObservableList<ElectricityMeter> meters) {
        this.meters.set(meters);
    }

    /* --- profileClass --- */

    public ProfileClass getProfileClass() {
        return profileClass.get();
    }

    public ObjectProperty<ProfileClass> profileClassProperty() {
        return profileClass;
    }

    public void setProfileClass(final ProfileClass profileClass) {
        this.profileClass.set(profileClass);
    }

    /* --- profileClassDate --- */

    public ZonedDateTime getProfileClassDate() {
        return profileClassDate.get();
    }

    public ObjectProperty<ZonedDateTime> profileClassDateProperty() {
        return profileClassDate;
    }

    public void setProfileClassDate(final ZonedDateTime profileClassDate) {
        this.profileClassDate.set(profileClassDate);
    }

    /* --- meterTimeSwitchClass --- */

    public String getMeterTimeSwitchClass() {
        return meterTimeSwitchClass.get();
    }

    public StringProperty meterTimeSwitchClassProperty() {
        return meterTimeSwitchClass;
    }

    public void setMeterTimeSwitchClass(final String meterTimeSwitchClass) {
        this.meterTimeSwitchClass.set(meterTimeSwitchClass);
    }

    /* --- meterType --- */

    public ElectricityMeterType getMeterType() {
        return meterType.get();
    }

    public ObjectProperty<ElectricityMeterType> meterTypeProperty() {
        return meterType;
    }

    public void setMeterType(final ElectricityMeterType meterType) {
        this.meterType.set(meterType);
    }

    /* --- meterInstallDate --- */

    public ZonedDateTime getMeterInstallDate() {
        return meterInstallDate.get();
    }

    public ObjectProperty<ZonedDateTime> meterInstallDateProperty() {
        return meterInstallDate;
    }

    public void setMeterInstallDate(final ZonedDateTime meterInstallDate) {
        this.meterInstallDate.set(meterInstallDate);
    }

    /* --- stdSettlementConfig --- */

    public String getStdSettlementConfig() {
        return stdSettlementConfig.get();
    }

    public StringProperty stdSettlementConfigProperty() {
        return stdSettlementConfig;
    }

    public void setStdSettlementConfig(final String stdSettlementConfig) {
        this.stdSettlementConfig.set(stdSettlementConfig);
    }

    /* --- lineLossfactor --- */

    public String getLineLossfactor() {
        return lineLossfactor.get();
    }

    public StringProperty lineLossfactorProperty() {
        return lineLossfactor;
    }

    public void setLineLossfactor(final String lineLossfactor) {
        this.lineLossfactor.set(lineLossfactor);
    }

    /* --- dataCollector --- */

    public String getDataCollector() {
        return dataCollector.get();
    }

    public StringProperty dataCollectorProperty() {
        return dataCollector;
    }

    public void setDataCollector(final String dataCollector) {
        this.dataCollector.set(dataCollector);
    }

    /* --- meterOperator --- */

    public String getMeterOperator() {
        return meterOperator.get();
    }

    public StringProperty meterOperatorProperty() {
        return meterOperator;
    }

    public void setMeterOperator(final String meterOperator) {
        this.meterOperator.set(meterOperator);
    }

    /* --- dataAggregator --- */

    public String getDataAggregator() {
        return dataAggregator.get();
    }

    public StringProperty dataAggregatorProperty() {
        return dataAggregator;
    }

    public void setDataAggregator(final String dataAggregator) {
        this.dataAggregator.set(dataAggregator);
    }

    /* --- component creation --- */

    public Form createForm() {
        // The order of this list is the order in which the pages appear: address, then meter, then
        // the two field pages.
        final List<Page> pages = new ArrayList<>();
        pages.add(createAddressPage("Supply address same as customer address."));
        pages.add(createMeterPage());
        pages.add(createFieldsPage1());
        pages.add(createFieldsPage2());
        // The form is built with a fixed id and is marked cancellable, so the user can leave the
        // wizard without finishing it.
        return Form.create()
                .withId("create.electricity.csc")
                .withCancellable(true)
                .withPages(pages);
    }

    /**
     * Create the page that presents the list of meters for selection.
     */
    private Page createMeterPage() {
        // Uses a label width of 0, unlike the 250 used by the two field pages.
        return Page.create()
                .withId("meter.page")
                .withTitle("Meter")
                .withLabelWidth(0)
                .withSections(createMeterSection());
    }

    private Section createMeterSection() {
        // The selection field follows addressProperty, so changing the address on the first page
        // changes its input. The missing-address error message is turned off. Because the field is
        // required, the page needs a selection before it can be completed.
        return Section.create()
                .withId("meter.section")
                .withFields(Lists.newArrayList(
                        ElectricityMeterSelectionField.create()
                                .withId("electricity.meter")
                                .withLabel("Meter")
                                .withAddress(addressProperty())
                                .withShowAddressMissingErrorMessage(false)
                                .withValueProperty(metersProperty())
                                .withRequired(true)
                                .withDescription("Select meter.")));
    }

    /**
     * Both field pages share the same 250 label width and each wraps exactly one section.
     */
    private Page createFieldsPage1() {
        return Page.create()
                .withId("fields.page1")
                .withTitle("Fields 1")
                .withLabelWidth(250)
                .withSections(createFieldsSection1());
    }

    private Section createFieldsSection1() {
        return Section.create()
                .withId("fields.section1")
                .withFields(Lists.newArrayList());
    }

    private Page createFieldsPage2() {
        return Page.create()
                .withId("fields.page2")
                .withTitle("Fields 2")
                .withLabelWidth(250)
                .withSections(createFieldsSection2());
    }

    private Section createFieldsSection2() {
        return Section.create()
                .withId("fields.section2")
                .withFields(Lists.newArrayList());
    }
}
