/*
 * Builds a wizard form for creating a gas supply contract, with pages for the address, meter
 * selection, contract choice, other details and, when needed, extra fields. JavaFX properties hold
 * the chosen meters, the cooling-off flag, the start date and the existing-customer flag, each
 * bound to a form field. Moving forward onto the contract step searches by customer and product
 * type. A new search is made only when the set of selected meter MPRNs differs from the last
 * searched set. The start-date validator requires the module's supply offset from today, plus 14
 * days with cooling off, unless the customer already exists.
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
import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.GasMeterSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

public class CreateGasCSCForm extends CSCFormBase {

    /**
     * Added to both the default start date and the validator's minimum when cooling off is chosen.
     */
    private static final int GAS_COOLING_OFF_PERIOD_IN_DAYS = 14;

    @Inject
    private ProductContractsService productContractsService;

    @Inject
    private CustomerManagementModule module;

    private final BooleanProperty coolingOff = new SimpleBooleanProperty(this, "coolingOff", false);

    /**
     * Null until the first search. A null snapshot never equals the current list, so the first
     * forward visit with meters always searches.
     */
    private List<GasMeter> lastMeterSelection; // used to check if the meter selection has changed
    /**
     * Starts empty and is filled by the gas meter selection field.
     */
    private final ObjectProperty<ObservableList<GasMeter>> meters = new SimpleObjectProperty<>(this, "meters", FXCollections.observableArrayList());
    private final ObjectProperty<LocalDate> startDate = new SimpleObjectProperty<>(this, "startDate");
    private final BooleanProperty existingCustomer = new SimpleBooleanProperty(this, "existingCustomer", false);

    @Inject
    public CreateGasCSCForm(CrmShell shell) {
        super(shell);
        // A provisional date only; init replaces it through updateSupplyStartDate.
        setStartDate(LocalDate.now().plusDays(18));
    }

    /**
     * Must run after injection, since it reads the module. No listener links cooling off to the
     * start date here, so toggling the flag changes only the validator's minimum, not the default
     * date.
     */
    public void init() {
        System.out.println("cooling off enabled for gas: " + module.isGasCoolingOffEnabled());

        updateSupplyStartDate();
        setForm(createForm());

        // Index 2 is the contract page in createForm's order, and searching happens only on
        // forward moves.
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
     * Uses the same rule as the validator: earliest date, plus cooling-off days when the flag is
     * set.
     */
    private void updateSupplyStartDate() {
        LocalDate supplyStartDate = computeEarliestStartDate();
        if (isCoolingOff()) {
            supplyStartDate = supplyStartDate.plusDays(GAS_COOLING_OFF_PERIOD_IN_DAYS);
        }
        setStartDate(supplyStartDate);
    }

    private LocalDate computeEarliestStartDate() {
        // Applies the module's gas offset to today and casts the Temporal result back to a
        // LocalDate.
        return (LocalDate) module.getGasContractSupplyStartOffset().addTo(LocalDate.now());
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

    /**
     * If the selection matches the snapshot, for example {A} against {A}, the existing list is
     * kept and no call is made. If it changes to {A,B}, the list is cleared, the snapshot is
     * updated and a search runs. An emptied selection clears the list but makes no call and leaves
     * the snapshot as it was.
     */
    private void loadPCDs() {
        PCDSearchRequest request = new PCDSearchRequest();

        // check to see if we need to reload the PCDs

        if (!isEqualList(getMeters(), lastMeterSelection)) {
            getPcdInfoList().clear();
        }

        if (!getMeters().isEmpty() && !isEqualList(getMeters(), lastMeterSelection)) {
            lastMeterSelection = new ArrayList<>(getMeters());
            request.setCustomerId(getCustomerId());
            request.setProductTypeId("GasSupply");

            // The snapshot is taken before this call is made. On success, the result replaces the
            // contract list.
            getShell().execute(ServiceInvocation.create("Loading available contracts ...", () -> productContractsService
                    .getPCDsBySearchRequest(request).execute()).onSuccess(contracts -> getPcdInfoList().setAll(contracts)));
        }
    }

    /**
     * Compares by MPRN as sets, ignoring order and duplicates. For example, [A,A,B] equals [B,A].
     * Two nulls count as equal, one null as unequal, and two empty lists as equal.
     */
    private boolean isEqualList(ObservableList<GasMeter> a, List<GasMeter> b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }

        for (GasMeter meterA : a) {
            if (b.stream().noneMatch(m -> m.getMprn().equals(meterA.getMprn()))) {
                return false;
            }
        }

        for (GasMeter meterB : b) {
            if (a.stream().noneMatch(m -> m.getMprn().equals(meterB.getMprn()))) {
                return false;
            }
        }

        return true;
    }

    public ObservableList<GasMeter> getMeters() {
        return meters.get();
    }

    public ObjectProperty<ObservableList<GasMeter>> metersProperty() {
        return meters;
    }

    public void setMeters(ObservableList<GasMeter> meters) {
        this.meters.set(meters);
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
     * Page order sets the step indexes used in init: 0 address, 1 meter, 2 contracts, 3 other, and
     * 4 extra when hasFields is true.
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

    /**
     * The meter field has only its required flag; no meter-type check is attached.
     */
    private Section createMeterSection() {
        return Section.create()
                .withId("meter.section")
                .withFields(
                        Lists.newArrayList(
                                GasMeterSelectionField
                                        .create()
                                        .withId("gas.meter")
                                        .withLabel("Meter")
                                        .withAddress(addressProperty())
                                        .withValueProperty(metersProperty())
                                        .withRequired(true)
                                        .withRequestingFocus(true)
                                        .withDescription("Select meter.")
                        )
                );
    }

    /**
     * Cooling off is shown only when the module enables it for gas. When hidden, the flag keeps
     * its false default.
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
                                        .withCheck(createStartDateValidator())
                                        .withRequestingFocus(true)
                                        .withValueProperty(startDate),

                                YesNoField
                                        .create()
                                        .withId("cooling.off")
                                        .withLabel("Cooling Off")
                                        .withRequired(true)
                                        .withVisible(module.isGasCoolingOffEnabled())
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
     * The minimum is recomputed at validation time. For example, if the earliest date is 5 Mar and
     * cooling off is on, the minimum is 19 Mar, and 10 Mar fails unless existing customer is set.
     * An empty date raises no error.
     */
    private Consumer<Check.Context> createStartDateValidator() {
        return context -> {
            LocalDate value = context.get("start.date");

            if (value != null) {
                LocalDate earliestDate = computeEarliestStartDate();
                if (isCoolingOff()) {
                    earliestDate = earliestDate.plusDays(GAS_COOLING_OFF_PERIOD_IN_DAYS);
                }

                if (!isExistingCustomer() && value.isBefore(earliestDate)) {
                    context.error("Date must be on or after earliest start date ("
                            + DateTimeFormatters.Date.SHORT_FORMATTER.format(earliestDate) + ").");
                }
            }
        };
    }
}
