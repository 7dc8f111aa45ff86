/*
 * Builds a wizard form for creating an electricity supply contract, with pages for the address,
 * meter selection, contract choice, other details and, when needed, extra fields. The form's
 * fields are bound to JavaFX properties on this class: the chosen meters, the cooling-off flag,
 * the start date and the existing-customer flag. The constructor and init give the start date a
 * default: the module's supply start offset added to today, plus 14 days when cooling off is set.
 * The start-date validator enforces the same minimum. Moving forward onto the contract step
 * searches for contracts that match the first selected meter.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import net.synedra.validatorfx.Check;

import uk.co.pelmedor.crm.contract.management.model.PCDSearchRequest;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeterType;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.ElectricityMeterSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.desktop.crmshell.util.ElectricityMeterUtil;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

public class CreateElectricityCSCForm extends CSCFormBase {

    /**
     * Added both to the default start date and to the validator's minimum date when cooling off is
     * chosen.
     */
    private static final int ELECTRICITY_COOLING_OFF_PERIOD_IN_DAYS = 14;

    @Inject
    private ProductContractsService productContractsService;

    @Inject
    private ElectricityMeterUtil electricityMeterUtil;

    /**
     * Starts as an empty observable list and is filled by the meter selection field. loadPCDs
     * reads only its first entry.
     */
    private final ObjectProperty<ObservableList<ElectricityMeter>> meters = new SimpleObjectProperty<>(this, "meters", FXCollections.observableArrayList());
    private final BooleanProperty coolingOff = new SimpleBooleanProperty(this, "coolingOff", false);
    /**
     * Stays empty until updateSupplyStartDate runs. The date field writes the user's choice
     * straight into this property.
     */
    private final ObjectProperty<LocalDate> startDate = new SimpleObjectProperty<>(this, "startDate");
    /**
     * When true, the start date validator skips its minimum-date check entirely.
     */
    private final BooleanProperty existingCustomer = new SimpleBooleanProperty(this, "existingCustomer", false);

    @Inject
    private CustomerManagementModule module;

    @Inject
    public CreateElectricityCSCForm(CrmShell shell) {
        super(shell);
        // Each toggle of cooling off resets the start date to the recomputed default and
        // overwrites any date the user typed. For example, if the earliest date is 10 Mar,
        // switching it on gives 24 Mar and switching it off gives 10 Mar again.
        coolingOffProperty().addListener(it -> updateSupplyStartDate());
    }

    /**
     * Must run after injection, because the start date and the other page both read the module.
     * The start date is set before the form is built, so the date field opens with the default.
     */
    public void init() {
        updateSupplyStartDate();
        setForm(createForm());

        getWizard().setPrefWidth(900);

        // Step indexes follow the page order in createForm, so index 2 is the contract page. The
        // search runs only when moving forward onto it, so stepping back from index 3 keeps the
        // current list.
        getWizard().currentStepIndexProperty().addListener((ChangeListener<Number>) (obs, oldStepIndex, newStepIndex) -> {
            int index = getWizard().getCurrentStepIndex();
            switch (index) {
                case 2 -> {
                    if (newStepIndex.intValue() > oldStepIndex.intValue()) {
                        loadPCDs();
                    }
                }
                default -> {
                }
            }
        });
    }

    /**
     * Shares its rule with the validator: earliest date, plus the cooling-off days when the flag
     * is set.
     */
    private void updateSupplyStartDate() {
        LocalDate supplyStartDate = computeEarliestStartDate();
        if (isCoolingOff()) {
            supplyStartDate = supplyStartDate.plusDays(ELECTRICITY_COOLING_OFF_PERIOD_IN_DAYS);
        }
        setStartDate(supplyStartDate);
    }

    private LocalDate computeEarliestStartDate() {
        // The module's offset is applied to today and the Temporal result is cast back to a
        // LocalDate. For example, a five-day offset on 1 Mar gives 6 Mar.
        return (LocalDate) module.getElectricityContractSupplyStartOffset().addTo(LocalDate.now());
    }

    /**
     * The list is cleared first, so contracts from an earlier search don't stay visible while this
     * one runs. Only the first selected meter supplies the GSP group and profile class, which
     * means at least one meter must already be selected.
     */
    private void loadPCDs() {
        getPcdInfoList().clear();

        PCDSearchRequest request = new PCDSearchRequest();
        request.setGspGroupId(getMeters().getFirst().getCurrentGspGroupId());
        request.setCustomerId(getCustomerId());
        request.setProductTypeId("ElectricitySupply");

        ElectricityMeter electricityMeter = getMeters().getFirst();
        String profileClass = electricityMeter.getProfileClass();

        request.setProfileClass(profileClass);

        // The call runs through the shell with a progress message. A null result leaves the list
        // empty, as it was cleared above.
        getShell().execute(ServiceInvocation.create("Loading available contracts ...", () -> productContractsService.getPCDsBySearchRequest(request).execute()).onSuccess(contracts -> {
            if (contracts != null) {
                getPcdInfoList().setAll(contracts);
            }
        }));
    }

    public ObservableList<ElectricityMeter> getMeters() {
        return meters.get();
    }

    public ObjectProperty<ObservableList<ElectricityMeter>> metersProperty() {
        return meters;
    }

    public void setMeters(ObservableList<ElectricityMeter> meters) {
        this.meters.set(meters);
    }

    public boolean isCoolingOff() {
        return coolingOff.get();
    }

    public BooleanProperty coolingOffProperty() {
        return coolingOff;
    }

    public void setCoolingOff(boolean coolingOff) {
        this.coolingOff.set(coolingOff);
    }

    public LocalDate getStartDate() {
        return startDate.get();
    }

    public ObjectProperty<LocalDate> startDateProperty() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate.set(startDate);
    }

    public boolean isExistingCustomer() {
        return existingCustomer.get();
    }

    public BooleanProperty existingCustomerProperty() {
        return existingCustomer;
    }

    public void setExistingCustomer(boolean existingCustomer) {
        this.existingCustomer.set(existingCustomer);
    }

    /**
     * The page order sets the wizard step indexes used in init: 0 address, 1 meter, 2 contracts, 3
     * other, and 4 the extra page when hasFields is true.
     */
    public Form createForm() {
        List<Page> pages = new ArrayList<>();

        pages.add(createAddressPage("Supply address same as customer address."));
        pages.add(createMeterPage());
        pages.add(createPCDPage());
        pages.add(createOtherPage());

        if (hasFields()) {
            pages.add(createAdditionalAndOptionalFieldPage());
        }

        return Form.create()
                .withId("create.electricity.csc")
                .withCancellable(true)
                .withPages(pages);
    }

    private Page createMeterPage() {
        return Page.create()
                .withId("meter.page")
                .withTitle("Meter")
                .withLabelWidth(0)
                .withSections(createMeterSection());
    }

    private Page createOtherPage() {
        return Page.create()
                .withId("misc.page")
                .withTitle("Other")
                .withLabelWidth(200)
                .withSections(createOtherSection());
    }

    private Section createMeterSection() {
        return Section.create()
                .withId("meter.section")
                .withFields(
                        Lists.newArrayList(
                                ElectricityMeterSelectionField
                                        .create()
                                        .withId("electricity.meter")
                                        .withLabel("Meter")
                                        .withAddress(addressProperty())
                                        .withValueProperty(metersProperty())
                                        .withRequired(true)
                                        .withRequestingFocus(true)
                                        .withDescription("Select meter.")
                                        .withCheck(createMeterValidator())
                        )
                );
    }

    /**
     * Reads the meter field's value under its id and does nothing when it is null. Meter types T,
     * S and K are rejected, naming the code and description. Any meter failing the util check gets
     * a second error, so both errors can appear at once.
     */
    private Consumer<Check.Context> createMeterValidator() {
        return context -> {
            ElectricityMeter meter = context.get("electricity.meter");
            if (meter != null) {
                ElectricityMeterType meterType = meter.getMeterType();
                if (meterType.equals(ElectricityMeterType.T) || meterType.equals(ElectricityMeterType.S) || meterType.equals(ElectricityMeterType.K)) {
                    context.error("Unsupported meter type: " + meterType.name() + " (" + meterType.getDescription() + ")");
                }

                if (!electricityMeterUtil .isValid(meter)) {
                    context.error("At least one electricity meter requires further setup.");
                }
            }
        };
    }

    /**
     * The cooling-off field shows only when the module enables electricity cooling off. Otherwise
     * the flag keeps its current value, false by default.
     */
    private Section createOtherSection() {
        return Section.create()
                .withId("cooling.off.section")
                .withFields(
                        Lists.newArrayList(
                                DateField
                                        .create()
                                        .withId("start.date")
                                        .withLabel("Start Date")
                                        .withRequired(true)
                                        .withRequestingFocus(true)
                                        .withCheck(createStartDateValidator())
                                        .withValueProperty(startDate),

                                YesNoField
                                        .create()
                                        .withId("cooling.off")
                                        .withLabel("Cooling Off")
                                        .withRequired(true)
                                        .withVisible(module.isElectricityCoolingOffEnabled())
                                        .withValueProperty(coolingOffProperty()),

                                YesNoField
                                        .create()
                                        .withId("existing.customer")
                                        .withLabel("Existing Customer")
                                        .withRequired(true)
                                        .withValueProperty(existingCustomerProperty())
                        )
                );
    }

    /**
     * The minimum is recomputed from today and the current flag each time validation runs. For
     * example, an earliest date of 10 Mar with cooling off gives 24 Mar: 20 Mar is rejected for a
     * new customer but accepted for an existing one. An empty date raises no error here.
     */
    private Consumer<Check.Context> createStartDateValidator() {
        return context -> {
            LocalDate value = context.get("start.date");

            if (value != null) {
                LocalDate earliestDate = computeEarliestStartDate();
                if (isCoolingOff()) {
                    earliestDate = earliestDate.plusDays(ELECTRICITY_COOLING_OFF_PERIOD_IN_DAYS);
                }

                if (!isExistingCustomer() && value.isBefore(earliestDate)) {
                    context.error("Date must be on or after earliest start date ("
                            + DateTimeFormatters.Date.SHORT_FORMATTER.format(earliestDate) + ").");
                }
            }
        };
    }
}
